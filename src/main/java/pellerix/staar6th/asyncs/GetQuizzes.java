/*
 * Reads quizzes rows on a background thread and delivers them as Quiz objects. With an id key only
 * that quiz is read; without one, every quiz is read in id order.
 */
package pellerix.staar6th.asyncs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.util.ArrayList;

import pellerix.staar6th.interfaces.AsyncResponse;
import pellerix.staar6th.models.Quiz;

/**
 * Hands an ArrayList of the quizzes matching {id}.
 */
public class GetQuizzes extends Request {
    public GetQuizzes(Context context, AsyncResponse delegate, JSONObject parameters, boolean showProgress) {
        super(context, delegate, parameters);
    }

    @Override
    protected Object doInBackground(Void... voids) {
        ArrayList<Quiz> quizzes = new ArrayList<>();
        // select reads parameters, so they must not be null even when no filter is wanted.
        try (SQLiteDatabase db = openDatabase(); Cursor c = select(db, "quizzes", "id", "id = ?")) {
            while (c.moveToNext()) {
                // synced is an integer column, so only 1 becomes true, and 0 or any other value
                // reads as false.
                quizzes.add(new Quiz(c.getLong(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("origin")),
                        c.getString(c.getColumnIndexOrThrow("origin_token")), c.getInt(c.getColumnIndexOrThrow("synced")) == 1));
            }
        }
        return quizzes;
    }
}
