/*
 * Exercises the result screen's billing callbacks, its navigation drawer and its back handling on
 * a test quiz. Purchases are simulated by calling the billing callbacks directly. Drawer state is
 * checked only after looper time has passed and frames have been drawn. Started screens are read
 * from Robolectric's record of the next started activity.
 */
package pellerix.staar6th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pellerix.staar6th.helpers.OurPreferences;

/** Buy premium and the billing callbacks, the navigation drawer, back. */
@RunWith(RobolectricTestRunner.class)
public class DrawerBackBillingTest {
    private long quizId;

    private ActivityController<StatsActivity> startTest() {
        // The quiz gets no synced value, so it starts unsynced by the column default.
        ResultScreen.insert("tests", "token", "test-1");
        quizId = ResultScreen.insert("quizzes", "origin", "test", "origin_token", "test-1");
        // The last three counts, 20, 18 and 2, add up to the 40 passed before them.
        return ResultScreen.start(quizId, 50, 40, 20, 18, 2);
    }

    /** Lets the drawer's animation run: time passes in frames, each drawn. */
    private static boolean drawerOpenAfterAnimation(StatsActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor's size so each frame can be drawn in full.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give just under a second of looper time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void buyStaysUnpaidUntilBillingDeliversAPurchase() {
        ActivityController<StatsActivity> screen = startTest();
        // Tapping buy and then compare must not make the user premium on its own.
        ResultScreen.tap(screen.get(), R.id.buyPremiumBtn);
        ResultScreen.tap(screen.get(), R.id.compareMyScoreBtn);
        assertFalse(new OurPreferences(ResultScreen.app()).checkIfPremium());

        // A billing error only shows a toast and leaves the premium flag false.
        screen.get().onBillingError(1, null);
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());

        // The product id matches Purchases.PREMIUM_PRODUCT_ID.
        screen.get().onProductPurchased("premium", null);
        ResultScreen.idle();
        assertEquals("This is a premium account now", ShadowToast.getTextOfLatestToast());
        assertTrue(new OurPreferences(ResultScreen.app()).checkIfPremium());
        // After the purchase, the premium content shows and the buy ad hides.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.pointLl).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.buyPremiumAds).getVisibility());
    }

    @Test
    public void menuButtonDrawerItemAndBackCloseTheDrawer() {
        StatsActivity activity = startTest().get();
        activity.findViewById(R.id.navigationDrawerBtn).performClick();
        // The same button opens the drawer and then closes it.
        assertTrue(drawerOpenAfterAnimation(activity));
        activity.findViewById(R.id.navigationDrawerBtn).performClick();
        assertFalse(drawerOpenAfterAnimation(activity));

        activity.findViewById(R.id.navigationDrawerBtn).performClick();
        drawerOpenAfterAnimation(activity);
        // Back while the drawer is open closes the drawer and shows no dialog.
        activity.onBackPressed();
        assertFalse(drawerOpenAfterAnimation(activity));
        assertEquals(null, ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.navigationDrawerBtn).performClick();
        drawerOpenAfterAnimation(activity);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        // The dashboard item closes the drawer and opens MainActivity, as NavigationDrawerHelper
        // does.
        assertFalse(drawerOpenAfterAnimation(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsReviewDialogDismissedOnPause() {
        ActivityController<StatsActivity> screen = startTest();
        StatsActivity activity = screen.get();
        // Back with the drawer closed shows a dialog asking whether to review the quiz.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ResultScreen.idle();
        // Yes opens the review with this quizId, and the dialog goes away.
        assertEquals(quizId, shadowOf(activity).getNextStartedActivity().getLongExtra("quizId", 0));
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ResultScreen.idle();
        // No opens the dashboard instead.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        // Pausing the screen dismisses a dialog that is still open.
        screen.pause();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Launched without a quizId: no quiz to review, and "yes" opens nothing.
        StatsActivity noQuiz = Robolectric.buildActivity(StatsActivity.class).setup().get();
        noQuiz.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ResultScreen.idle();
        // getNextStartedActivity is null when nothing was started.
        assertEquals(null, shadowOf(noQuiz).getNextStartedActivity());
    }
}
