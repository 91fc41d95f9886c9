/*
 * Counts one part's premium questions on a background thread and delivers the count as an Integer.
 */
package pellerix.staar6th.asyncs;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import pellerix.staar6th.interfaces.AsyncResponse;

/**
 * For {getPartPremiumCount: part token}, hands an Integer: the number of premium questions of that
 * part.
 */
public class GetQuestions extends Request {
    public GetQuestions(Context context, AsyncResponse delegate, JSONObject parameters, boolean showProgress) {
        super(context, delegate, parameters);
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try (SQLiteDatabase db = openDatabase()) {
            // parameters must not be null here. Rows with the default premium 0 are left out, so a
            // part with two premium questions and one plain question counts 2.
            return (int) DatabaseUtils.queryNumEntries(db, "questions", "part_token = ? AND premium = 1",
                    new String[]{parameters.optString("getPartPremiumCount")});
        }
    }
}
