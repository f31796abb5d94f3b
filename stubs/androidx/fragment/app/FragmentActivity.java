// Stand-in for AndroidX FragmentActivity (not served here): only what this app calls, done with the Android framework.
package androidx.fragment.app;

import android.app.Activity;

/**
 * Unlike AndroidX, fragments are not saved or restored when the activity is recreated.
 */
public class FragmentActivity extends Activity {

    private FragmentManager fragmentManager;
    boolean fragmentHostResumed;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentHostResumed = true;
        getSupportFragmentManager().dispatchResume();
    }

    @Override
    protected void onPause() {
        getSupportFragmentManager().dispatchPause();
        fragmentHostResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().dispatchDestroy();
        super.onDestroy();
    }
}
