/*
 * Reacts to a drawer menu choice: the dashboard item opens the main screen, and after any choice
 * the drawer closes.
 */
package pellerix.staar6th.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import pellerix.staar6th.MainActivity;
import pellerix.staar6th.R;

/**
 * Opens the screen of a drawer menu item and closes the drawer.
 */
public class NavigationDrawerHelper {
    public void onNavigationItemSelected(Activity activity, Context context, MenuItem item) {
        // Other items open nothing but still close the drawer.
        if (item.getItemId() == R.id.nav_dashboard) {
            context.startActivity(new Intent(context, MainActivity.class));
        }
        // The activity must contain a DrawerLayout with id drawer_layout; without one findViewById
        // gives null and the close call throws.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }
}
