package pellerix.staar6th.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored state: the premium flag and the compare server's register token.
 */
public class OurPreferences {
    private static final String PREMIUM = "premium";
    private static final String REGISTER_TOKEN = "registerToken";
    private final SharedPreferences preferences;

    public OurPreferences(Context context) {
        preferences = context.getSharedPreferences("staar6th", Context.MODE_PRIVATE);
    }

    public boolean checkIfPremium() {
        return preferences.getBoolean(PREMIUM, false);
    }

    public void makeUserPremium() {
        preferences.edit().putBoolean(PREMIUM, true).apply();
    }

    /** The token the compare server gave this device, "" before it has registered. */
    public String getRegisterToken() {
        return preferences.getString(REGISTER_TOKEN, "");
    }

    public void setRegisterToken(String token) {
        preferences.edit().putString(REGISTER_TOKEN, token).apply();
    }
}
