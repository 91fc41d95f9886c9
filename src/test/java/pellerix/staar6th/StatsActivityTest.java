/*
 * Each test seeds rows with ResultScreen.insert, starts the screen through ResultScreen.start and
 * reads views straight from the activity. Robolectric gives each test a fresh application, so
 * database rows and preferences, premium included, do not carry over between tests. The cases
 * cover the three origins, the premium point block and the edges of the ability bands.
 */
package pellerix.staar6th;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pellerix.staar6th.helpers.OurPreferences;

/** The result screen of a test, a part and a test builder quiz, and premium points. */
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    /**
     * Fails with ClassCastException if the view is not a TextView.
     */
    private static String text(StatsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(StatsActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Always 40 questions with 2 unanswered, so wrong is what is left: 30 correct gives 8 wrong.
     * The score is passed on its own and is not derived from correct.
     */
    private static StatsActivity startTest(int score, int correct) {
        ResultScreen.insert("tests", "token", "test-1");
        long quizId = ResultScreen.insert("quizzes", "origin", "test", "origin_token", "test-1");
        return ResultScreen.start(quizId, score, 40, correct, 40 - correct - 2, 2).get();
    }

    @Test
    public void testQuizShowsScoreCirclesStarsAndCompare() {
        StatsActivity activity = startTest(75, 30);

        assertEquals("Your score: 75%", text(activity, R.id.reviewScoreTv));
        // A circle's content description holds the count over all, with the label on a second
        // line.
        assertEquals("30/40\ncorrect", activity.findViewById(R.id.reviewCorrectAnsweredCountCircle).getContentDescription());
        assertEquals("8/40\nwrong", activity.findViewById(R.id.reviewWrongAnsweredCountCircle).getContentDescription());
        assertEquals("2/40\nnot answered", activity.findViewById(R.id.reviewNotAnsweredCountCircle).getContentDescription());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.animatedStarsContainer)).getChildCount());
        assertEquals(View.VISIBLE, visibility(activity, R.id.compareLl));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.compareAnimationContainer)).getChildCount());
        // The point block stays hidden because this user is not premium.
        assertEquals(View.GONE, visibility(activity, R.id.pointLl));
    }

    @Test
    public void partQuizLinksBackToItsChapter() {
        // The part row's chapter_token is what the chapter link carries, and the part's own token
        // is where the chapter scrolls to.
        ResultScreen.insert("parts", "token", "part-1", "name", "Ratios", "chapter_token", "chapter-1");
        long quizId = ResultScreen.insert("quizzes", "origin", "part", "origin_token", "part-1");
        StatsActivity activity = ResultScreen.start(quizId, 50, 10, 5, 5, 0).get();

        assertEquals("Your score: 50%", text(activity, R.id.reviewScoreTv));
        assertEquals(View.GONE, visibility(activity, R.id.compareLl));
        assertEquals("go to chapter", text(activity, R.id.goToDashboard));
        // tap returns null when the click starts nothing, and the next line would then throw
        // NullPointerException.
        Intent next = ResultScreen.tap(activity, R.id.goToDashboard);
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chapter-1", next.getStringExtra("token"));
        assertEquals("part-1", next.getStringExtra("scrollTo"));
    }

    @Test
    public void testBuilderQuizHasNoCompareAndGoesToDashboard() {
        // A test_builder quiz has no origin_token and no source row.
        long quizId = ResultScreen.insert("quizzes", "origin", "test_builder");
        StatsActivity activity = ResultScreen.start(quizId, 10, 20, 2, 10, 8).get();

        assertEquals("Your score: 10%", text(activity, R.id.reviewScoreTv));
        assertEquals("2/20\ncorrect", activity.findViewById(R.id.reviewCorrectAnsweredCountCircle).getContentDescription());
        // At least one star, even below 20%.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.animatedStarsContainer)).getChildCount());
        assertEquals(View.GONE, visibility(activity, R.id.compareLl));
        assertEquals("go to dashboard", text(activity, R.id.goToDashboard));
    }

    @Test
    public void premiumTestShowsPointsFromCorrectCount() {
        // Premium is stored before the start, so the screen reads it while it is being created.
        new OurPreferences(ResultScreen.app()).makeUserPremium();
        StatsActivity activity = startTest(50, 20);

        assertEquals(View.VISIBLE, visibility(activity, R.id.pointLl));
        // These are the values expected for 20 correct of 40 when the user is premium.
        assertEquals("1608", text(activity, R.id.currentPoint));
        assertEquals("/2145", text(activity, R.id.allPoints));
        assertEquals("Percentile: 50", text(activity, R.id.pointPercentileTv));
        assertEquals("Quantile: 785Q", text(activity, R.id.pointQuantileTv));
        assertEquals("Approaches Grade Level", text(activity, R.id.pointAbility));
        assertEquals(View.GONE, visibility(activity, R.id.buyPremiumAds));
    }

    @Test
    public void abilityBandEdges() {
        new OurPreferences(ResultScreen.app()).makeUserPremium();
        // Each pair brackets one band boundary: 13 and 14 split Did Not Meet from Approaches, 22
        // and 23 split Approaches from Meets, and 30 and 31 split Meets from Masters. The score
        // stays at 50 throughout.
        int[] correct = {13, 14, 22, 23, 30, 31};
        String[] band = {"Did Not Meet Grade Level", "Approaches Grade Level", "Approaches Grade Level",
                "Meets Grade Level", "Meets Grade Level", "Masters Grade Level"};
        for (int i = 0; i < correct.length; i++) {
            // Each case starts a new screen within the same test and inserts its rows again; the
            // message names the correct count of a failing case.
            assertEquals(correct[i] + " correct", band[i], text(startTest(50, correct[i]), R.id.pointAbility));
        }
    }
}
