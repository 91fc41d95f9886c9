package pellerix.staar6th.asyncs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import pellerix.staar6th.helpers.DatabaseHelper;
import pellerix.staar6th.interfaces.AsyncResponse;

/**
 * Runs one request off the main thread and hands its result to processFinish on the main thread.
 * No progress dialog is shown: every caller passes false for it.
 */
abstract class Request extends AsyncTask<Void, Void, Object> {
    protected final Context context;
    protected final JSONObject parameters;
    private final AsyncResponse delegate;

    Request(Context context, AsyncResponse delegate, JSONObject parameters) {
        this.context = context.getApplicationContext();
        this.delegate = delegate;
        this.parameters = parameters;
    }

    protected SQLiteDatabase openDatabase() {
        return new DatabaseHelper(context).getWritableDatabase();
    }

    /**
     * Selects the rows of table in id order. conditions are pairs of a parameter name and its SQL
     * test; a test applies only when its parameter is given.
     */
    protected Cursor select(SQLiteDatabase db, String table, String... conditions) {
        ArrayList<String> tests = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        for (int i = 0; i < conditions.length; i += 2) {
            if (parameters.has(conditions[i])) {
                tests.add(conditions[i + 1]);
                args.add(parameters.optString(conditions[i]));
            }
        }
        String where = tests.isEmpty() ? null : TextUtils.join(" AND ", tests);
        return db.query(table, null, where, args.toArray(new String[0]), null, null, "id");
    }

    @Override
    protected void onPostExecute(Object output) {
        delegate.processFinish(output);
    }
}
