package pellerix.staar6th;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Placeholder for a screen outside this part of the app: the result screen only opens it.
 */
public class MainActivity extends AppCompatActivity {
}
