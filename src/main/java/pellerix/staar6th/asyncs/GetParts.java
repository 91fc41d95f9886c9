package pellerix.staar6th.asyncs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.util.ArrayList;

import pellerix.staar6th.interfaces.AsyncResponse;
import pellerix.staar6th.models.Part;

/**
 * Hands an ArrayList of parts: the one matching {id} or {token}, or, for {nextPart: part id,
 * chapterToCheck: chapter token}, the parts of that chapter that come after that part, in order.
 */
public class GetParts extends Request {
    public GetParts(Context context, AsyncResponse delegate, JSONObject parameters, boolean showProgress) {
        super(context, delegate, parameters);
    }

    @Override
    protected Object doInBackground(Void... voids) {
        ArrayList<Part> parts = new ArrayList<>();
        try (SQLiteDatabase db = openDatabase(); Cursor c = select(db, "parts", "id", "id = ?", "token", "token = ?",
                "nextPart", "id > ?", "chapterToCheck", "chapter_token = ?")) {
            while (c.moveToNext()) {
                parts.add(new Part(c.getLong(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("token")),
                        c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("chapter_token"))));
            }
        }
        return parts;
    }
}
