/*
 * Drives the result screen from system properties. Source and quiz rows go in through
 * ResultScreen.insert, and the activity starts through ResultScreen.start. An optional purchase
 * and the listed taps follow in order, each followed by an idle of the main looper. The end state
 * is then read back as visible texts, any dialog still showing, the next started activity and a
 * PNG of the decor view.
 */
package pellerix.staar6th;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the host's part of showing the result screen after a quiz. Input from -D
 * properties (see README); writes the quiz and its test or part, starts StatsActivity with quizId
 * and stats, taps the views named in -Dtap, prints the texts it shows and what it opened, and saves
 * target/stats-ORIGIN.png. Not in the default run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1100dp-xhdpi")
public class StartExample {

    /**
     * Falls back to otherwise when the property is unset, so with no -Dscore, stat("score", 75)
     * gives 75; a value that is not a number throws NumberFormatException and ends the run.
     */
    private static int stat(String name, int otherwise) {
        return Integer.parseInt(System.getProperty(name, String.valueOf(otherwise)));
    }

    @Test
    public void start() throws Exception {
        String origin = System.getProperty("origin", "test");
        // By default the token is the origin plus "-1", so "part-1" for origin part; it ties the
        // quiz row to its source row.
        String token = System.getProperty("token", origin + "-1");
        if (origin.equals("test"))
            ResultScreen.insert("tests", "token", token);
        if (origin.equals("part"))
            ResultScreen.insert("parts", "token", token, "name", System.getProperty("partName", "Ratios"),
                    "chapter_token", System.getProperty("chapterToken", "chapter-1"));
        // A test_builder quiz gets a null origin_token; any other origin stores the token, even an
        // origin for which no source row was written above.
        long quizId = ResultScreen.insert("quizzes", "origin", origin, "origin_token", origin.equals("test_builder") ? null : token);

        // The counts go in as given, so nothing checks that correct, wrong and not answered add up
        // to all.
        ActivityController<StatsActivity> screen = ResultScreen.start(quizId, stat("score", 75), stat("allQuestionsCount", 40),
                stat("countCorrectAnswered", 30), stat("countWrongAnswered", 8), stat("countNotAnswered", 2));
        if (System.getProperty("premium", "no").equals("yes")) {
            // What the billing library does after a purchase: the screen stores premium and recreates.
            screen.get().onProductPurchased("premium", null);
            ResultScreen.idle();
        }

        StatsActivity activity = screen.get();
        // An empty -Dtap splits into one empty name, which clicks nothing but still idles;
        // getIdentifier gives 0 for a name that is not an id of the app's package.
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (tap.equals("back"))
                activity.onBackPressed();
            else if (!tap.isEmpty())
                activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
            ResultScreen.idle();
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("Result screen of a " + origin + " quiz shows:");
        print(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may have been closed by a later tap, so it is printed only while it is
        // still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        if (opened != null)
            System.out.println("Opened " + opened.getComponent().getShortClassName() + " with " + opened.getExtras());
        // NATIVE graphics mode makes draw put real pixels into the bitmap, which takes the decor's
        // laid-out size from the 360 by 1100 dp screen set in the qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes
        // FileOutputStream throw FileNotFoundException.
        File png = new File("target/stats-" + origin + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order. A view that is not VISIBLE is skipped with all
     * its children, and an empty text prints nothing. Newlines become spaces so that each view
     * prints on one line.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof CircularProgressIndicator)
            System.out.println("  (circle) " + view.getContentDescription().toString().replace("\n", " "));
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " "));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
