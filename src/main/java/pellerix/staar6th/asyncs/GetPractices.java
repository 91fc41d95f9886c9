/*
 * Loads every row of the practices table in id order on a background thread and delivers them as
 * Practice objects, each keeping only its token.
 */
package pellerix.staar6th.asyncs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.util.ArrayList;

import pellerix.staar6th.interfaces.AsyncResponse;
import pellerix.staar6th.models.Practice;

/**
 * Hands an ArrayList of all practices, in order.
 */
public class GetPractices extends Request {
    /**
     * select gets no conditions and so never reads parameters, which makes null parameters
     * harmless here; showProgress is ignored.
     */
    public GetPractices(Context context, AsyncResponse delegate, JSONObject parameters, boolean showProgress) {
        super(context, delegate, parameters);
    }

    @Override
    protected Object doInBackground(Void... voids) {
        ArrayList<Practice> practices = new ArrayList<>();
        // The database and the cursor both close when the block ends, after each row has been
        // copied into the list.
        try (SQLiteDatabase db = openDatabase(); Cursor c = select(db, "practices")) {
            while (c.moveToNext()) {
                practices.add(new Practice(c.getString(c.getColumnIndexOrThrow("token"))));
            }
        }
        return practices;
    }
}
