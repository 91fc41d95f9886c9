/*
 * Reads tests rows on a background thread and delivers them as Test objects in id order, filtered
 * by whichever of the id and token keys are given.
 */
package pellerix.staar6th.asyncs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.util.ArrayList;

import pellerix.staar6th.interfaces.AsyncResponse;
import pellerix.staar6th.models.Test;

/**
 * Hands an ArrayList of the tests matching {id} and/or {token}.
 */
public class GetTests extends Request {
    public GetTests(Context context, AsyncResponse delegate, JSONObject parameters, boolean showProgress) {
        super(context, delegate, parameters);
    }

    @Override
    protected Object doInBackground(Void... voids) {
        ArrayList<Test> tests = new ArrayList<>();
        // With both keys the tests are joined by AND, so a row must match both; with neither key,
        // every test is returned.
        try (SQLiteDatabase db = openDatabase(); Cursor c = select(db, "tests", "id", "id = ?", "token", "token = ?")) {
            while (c.moveToNext()) {
                // Only the token column is kept, and the id used for filtering is dropped.
                tests.add(new Test(c.getString(c.getColumnIndexOrThrow("token"))));
            }
        }
        return tests;
    }
}
