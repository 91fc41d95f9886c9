/*
 * Writes a Quiz's origin, origin token and synced flag back to the row with its id, on a
 * background thread, and delivers the number of updated rows as an Integer.
 */
package pellerix.staar6th.asyncs;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pellerix.staar6th.interfaces.AsyncResponse;
import pellerix.staar6th.models.Quiz;

/**
 * Writes the quiz back to its row of the quizzes table; hands the number of rows updated.
 */
public class UpdateQuiz extends Request {
    private final Quiz quiz;

    public UpdateQuiz(Context context, Quiz quiz, AsyncResponse delegate, boolean showProgress) {
        super(context, delegate, null);
        this.quiz = quiz;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        ContentValues values = new ContentValues();
        values.put("origin", quiz.getOrigin());
        values.put("origin_token", quiz.getOrigin_token());
        // Stored as 1 or 0, the encoding GetQuizzes reads back.
        values.put("synced", quiz.getSynced() ? 1 : 0);
        try (SQLiteDatabase db = openDatabase()) {
            // id is the primary key, so the result is 1 when the row exists and 0 when it doesn't;
            // a missing row is reported by that 0 and raises nothing.
            return db.update("quizzes", values, "id = ?", new String[]{String.valueOf(quiz.getId())});
        }
    }
}
