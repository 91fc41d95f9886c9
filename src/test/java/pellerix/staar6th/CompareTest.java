/*
 * Drives the result screen's compare-my-score flow against a local compare server and checks the
 * rank text, registration, quiz syncing and both failure dialogs. Before each test, Config's
 * server address is pointed at the started server, the user is made premium and a test row is
 * stored. Each test then seeds other users' scores and taps compare. Results are read from the
 * last view in the compare layout, from the latest dialog and from the quizzes table.
 */
package pellerix.staar6th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import compareserver.CompareServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pellerix.staar6th.helpers.DatabaseHelper;
import pellerix.staar6th.helpers.OurPreferences;

/** Compare my score against the compare server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompareTest {
    private final CompareServer server = new CompareServer();
    private OurPreferences preferences;

    @Before
    public void startServer() throws Exception {
        // server.start returns the port, which goes into the property that Config.getUrl reads.
        System.setProperty("compare.server.url", "http://127.0.0.1:" + server.start(0));
        preferences = new OurPreferences(ResultScreen.app());
        preferences.makeUserPremium();
        ResultScreen.insert("tests", "token", "test-1");
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing it sends getUrl back to its default for later tests.
        System.clearProperty("compare.server.url");
    }

    private String register() throws Exception {
        // Registers a fresh user directly at the server and returns the token from its JSON
        // answer.
        return new JSONObject(server.handle("/api/public/add-app-user/a:r/a")).getString("userToken");
    }

    /** Tries of other users at the server for test-1. */
    private void seed(int... scores) throws Exception {
        for (int score : scores) {
            // Each score gets its own newly registered user. Tokens go Base64-encoded with
            // NO_WRAP, so no line break lands in the path.
            server.handle("/api/public/add-user-score/" + Base64.encodeToString(register().getBytes(), Base64.NO_WRAP)
                    + "/" + Base64.encodeToString("test-1".getBytes(), Base64.NO_WRAP) + "/" + score);
        }
    }

    /** Starts the result of a test quiz with this score, taps compare and returns the text shown. */
    private String compare(String synced, int score) {
        // synced is passed as text, "0" or "1", into the integer column.
        long quizId = ResultScreen.insert("quizzes", "origin", "test", "origin_token", "test-1", "synced", synced);
        // score / 10 and 10 - score / 10 split the 10 questions, so a score of 70 gives 7 and 3.
        StatsActivity activity = ResultScreen.start(quizId, score, 10, score / 10, 10 - score / 10, 0).get();
        activity.findViewById(R.id.compareMyScoreBtn).performClick();
        ResultScreen.idle();
        ViewGroup compareLl = activity.findViewById(R.id.compareLl);
        // The rank text is taken from the last child the screen added to compareLl.
        return ((TextView) compareLl.getChildAt(compareLl.getChildCount() - 1)).getText().toString();
    }

    private static String dialogMessage() {
        // Internet builds its dialogs with setMessage, so the text sits in android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registersSubmitsAndShowsRank() throws Exception {
        seed(90, 80, 40);
        String shown = compare("0", 70);

        // Seeds 90, 80 and 40 plus the submitted 70 make 4 takers with 70 third.
        assertEquals("Your ranking is 3 from 4 test takers.\n\nYou are better than 25% of test takers.", shown);
        // The register token starts as "", so the flow had to register this device.
        assertFalse(preferences.getRegisterToken().isEmpty());
        try (SQLiteDatabase db = new DatabaseHelper(ResultScreen.app()).getReadableDatabase()) {
            // This test has a single quiz row, and submitting the score marks it synced.
            assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT synced FROM quizzes", null));
        }
    }

    @Test
    public void syncedQuizOnlyComparesAndLastPlaceIsZeroPercent() throws Exception {
        // With a registered device and a quiz already synced, the score isn't submitted. Only 90
        // and 80 are counted, 2 takers, and 80 is expected as 2 from 2 and 0%.
        preferences.setRegisterToken(register());
        seed(90, 80);
        assertEquals("Your ranking is 2 from 2 test takers.\n\nYou are better than 0% of test takers.", compare("1", 80));
    }

    @Test
    public void rankOneIsHundredPercent() throws Exception {
        preferences.setRegisterToken(register());
        seed(40);
        // Only the seeded 40 is counted, so 70 is expected as 1 from 1 and 100%.
        assertEquals("Your ranking is 1 from 1 test takers.\n\nYou are better than 100% of test takers.", compare("1", 70));
    }

    @Test
    public void noNetworkShowsNoInternetDialog() {
        ConnectivityManager cm = (ConnectivityManager) ResultScreen.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isNetworkConnected false before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        compare("0", 70);
        assertEquals(ResultScreen.app().getString(R.string.no_internet_connection), dialogMessage());
    }

    @Test
    public void failAnswerShowsConnectionProblemDialogAndLeavesQuizUnsynced() {
        // The server doesn't know this token, so the request fails and the quiz must stay
        // unsynced.
        preferences.setRegisterToken("unknown-user");
        compare("0", 70);
        assertEquals(ResultScreen.app().getString(R.string.connection_problem), dialogMessage());
        try (SQLiteDatabase db = new DatabaseHelper(ResultScreen.app()).getReadableDatabase()) {
            assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT synced FROM quizzes", null));
        }
    }
}
