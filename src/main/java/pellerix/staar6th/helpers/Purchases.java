package pellerix.staar6th.helpers;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * Starts the purchase of premium through the billing library; the result comes back to the
 * activity's BillingProcessor.IBillingHandler callbacks.
 */
public class Purchases {
    public static final String PREMIUM_PRODUCT_ID = "premium";
    private final Activity activity;
    private final BillingProcessor bp;

    public Purchases(Activity activity, BillingProcessor bp) {
        this.activity = activity;
        this.bp = bp;
    }

    public void purchasePremiumProcess() {
        bp.purchase(activity, PREMIUM_PRODUCT_ID);
    }
}
