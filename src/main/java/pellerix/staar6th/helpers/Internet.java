/*
 * Checks for a connected active network and shows one-button alert dialogs; the two dialogs share
 * one builder and differ only in their string resource.
 */
package pellerix.staar6th.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import pellerix.staar6th.R;

/**
 * Network state and the dialogs shown when the compare server can't be used.
 */
public class Internet {
    private final Context context;

    public Internet(Context context) {
        // Dialogs are built on this context, so it must be one that can host a window, such as an
        // activity.
        this.context = context;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network comes back as null and reads as offline; a network that exists but
        // isn't connected is offline too.
        return network != null && network.isConnected();
    }

    public void showNoInternetDialog() {
        showDialog(R.string.no_internet_connection);
    }

    public void showConnectionProblemDialog() {
        showDialog(R.string.connection_problem);
    }

    private void showDialog(int message) {
        // OK has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
