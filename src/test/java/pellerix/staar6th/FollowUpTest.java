/*
 * Checks what the result screen offers after a quiz: premium ad texts built from the question
 * count and Config, the next topic of the same chapter, a practice after a chapter's last part,
 * and the retry, review and dashboard targets. Quizzes come from a part, a test or the test
 * builder, and each tap's started Intent is checked for its screen and its extra.
 */
package pellerix.staar6th;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The premium ad texts, the next topic, retry, review and dashboard. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {

    /** Starts the result of part-1 of chapter-1; partsAfter are triples of token, name and chapter. */
    private static StatsActivity startPart(int score, String... partsAfter) {
        // part-0 and part-1 get ids 1 and 2, so every part inserted afterwards has a larger id
        // than part-1.
        ResultScreen.insert("parts", "token", "part-0", "name", "Before", "chapter_token", "chapter-1");
        ResultScreen.insert("parts", "token", "part-1", "name", "Ratios", "chapter_token", "chapter-1");
        // Steps through the triples three values at a time.
        for (int i = 0; i < partsAfter.length; i += 3)
            ResultScreen.insert("parts", "token", partsAfter[i], "name", partsAfter[i + 1], "chapter_token", partsAfter[i + 2]);
        long quizId = ResultScreen.insert("quizzes", "origin", "part", "origin_token", "part-1");
        return ResultScreen.start(quizId, score, 10, score / 10, 10 - score / 10, 0).get();
    }

    /**
     * The extra is compared as a boxed object, so a long quiz id must be stored as a long.
     */
    private static void assertOpened(Class<?> screen, String extra, Object value, Intent opened) {
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        assertEquals(value, opened.getExtras().get(extra));
    }

    @Test
    public void premiumAdTextForPartAndTestBuilder() {
        // Two premium questions of part-1 are counted. The plain one and part-2's premium one are
        // not, which makes "Get 2 more".
        ResultScreen.insert("questions", "part_token", "part-1", "premium", "1");
        ResultScreen.insert("questions", "part_token", "part-1", "premium", "1");
        ResultScreen.insert("questions", "part_token", "part-1", "premium", "0");
        ResultScreen.insert("questions", "part_token", "part-2", "premium", "1");
        StatsActivity part = startPart(50);
        assertEquals("Get 2 more questions about Ratios", ((TextView) part.findViewById(R.id.buyPremiumPartTitleTv)).getText().toString());
        assertEquals(View.VISIBLE, part.findViewById(R.id.buyPremiumAds).getVisibility());

        long quizId = ResultScreen.insert("quizzes", "origin", "test_builder");
        StatsActivity builder = ResultScreen.start(quizId, 50, 10, 5, 5, 0).get();
        // 20 comes from Config.premiumQuestionCount.
        assertEquals("Get +20 more questions in your selection for next building",
                ((TextView) builder.findViewById(R.id.buyPremiumTestBuilderTitleTv)).getText().toString());
    }

    @Test
    public void perfectPartOffersNextPartOfItsChapter() {
        ResultScreen.insert("practices", "token", "practice-1");
        // part-x, part-2 and part-3 get ids 3, 4 and 5. part-x is in another chapter, so the first
        // later part of chapter-1 is part-2, Rates.
        StatsActivity activity = startPart(100, "part-x", "Other chapter", "chapter-2",
                "part-2", "Rates", "chapter-1", "part-3", "Later", "chapter-1");
        Button next = activity.findViewById(R.id.goToNextPartBtn);

        // A perfect score hides retry.
        assertEquals(View.GONE, activity.findViewById(R.id.retryTestBtn).getVisibility());
        assertEquals("Next Topic: Rates", next.getText().toString());
        assertOpened(QuizActivity.class, "partToken", "part-2", ResultScreen.tap(activity, R.id.goToNextPartBtn));
    }

    @Test
    public void perfectLastPartOffersPracticeOrNothing() {
        ResultScreen.insert("practices", "token", "practice-1");
        // No part follows part-1, so the button is relabelled and opens the first practice.
        StatsActivity activity = startPart(100);
        assertEquals("show chapters list", ((Button) activity.findViewById(R.id.goToNextPartBtn)).getText().toString());
        assertOpened(PracticeActivity.class, "token", "practice-1", ResultScreen.tap(activity, R.id.goToNextPartBtn));
    }

    @Test
    public void perfectLastPartWithoutPracticeHidesNextButton() {
        // With no later part and no practice, the button hides.
        assertEquals(View.GONE, startPart(100).findViewById(R.id.goToNextPartBtn).getVisibility());
    }

    @Test
    public void retryReviewAndDashboardOpenTheirScreens() {
        StatsActivity part = startPart(50);
        // Retry of a part quiz reopens the same part by its token.
        assertOpened(QuizActivity.class, "partToken", "part-1", ResultScreen.tap(part, R.id.retryTestBtn));

        ResultScreen.insert("tests", "token", "test-1");
        long testQuiz = ResultScreen.insert("quizzes", "origin", "test", "origin_token", "test-1");
        StatsActivity test = ResultScreen.start(testQuiz, 50, 10, 5, 5, 0).get();
        assertOpened(QuizActivity.class, "testToken", "test-1", ResultScreen.tap(test, R.id.retryTestBtn));
        // Review passes the quiz's own id.
        assertOpened(QuizActivity.class, "quizId", testQuiz, ResultScreen.tap(test, R.id.reviewTestTv));
        assertEquals(MainActivity.class.getName(), ResultScreen.tap(test, R.id.goToDashboard).getComponent().getClassName());

        long builderQuiz = ResultScreen.insert("quizzes", "origin", "test_builder");
        StatsActivity builder = ResultScreen.start(builderQuiz, 50, 10, 5, 5, 0).get();
        // Retry of a test builder quiz passes that quiz's id as testBuilderId.
        assertOpened(QuizActivity.class, "testBuilderId", builderQuiz, ResultScreen.tap(builder, R.id.retryTestBtn));
    }
}
