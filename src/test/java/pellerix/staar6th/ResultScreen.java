package pellerix.staar6th;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.airbnb.lottie.LottieTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;

import pellerix.staar6th.helpers.DatabaseHelper;

/**
 * Test helper: writes rows through the app's own DatabaseHelper and starts StatsActivity as the
 * quiz screen does, with quizId and stats, then lets its loads finish.
 */
final class ResultScreen {
    private ResultScreen() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Inserts a row; columnsAndValues are pairs of a column and its value. Returns its id. */
    static long insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        try (SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase()) {
            return db.insert(table, null, values);
        }
    }

    static ActivityController<StatsActivity> start(long quizId, int score, int all, int correct, int wrong, int notAnswered) {
        HashMap<String, Integer> stats = new HashMap<>();
        stats.put("score", score);
        stats.put("allQuestionsCount", all);
        stats.put("countCorrectAnswered", correct);
        stats.put("countWrongAnswered", wrong);
        stats.put("countNotAnswered", notAnswered);
        Intent intent = new Intent(app(), StatsActivity.class).putExtra("quizId", quizId).putExtra("stats", stats);
        // AsyncTask and Lottie work runs in line, and its results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LottieTask.EXECUTOR = Runnable::run;
        ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Clicks the view and returns the intent of the activity it started, null when none. */
    static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
