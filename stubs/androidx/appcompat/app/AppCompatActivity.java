// Stand-in for AndroidX AppCompatActivity (not served here): only what this app calls, done with the Android framework.
package androidx.appcompat.app;

import android.app.ActionBar;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /** The activity's own (framework) action bar; null when the theme has none. */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
