// Stand-in for AndroidX FragmentManager (not served here): only what this app calls, done with the Android framework.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final FragmentActivity activity;
    /** Fragments currently shown, in the order they were added. */
    private final List<Fragment> shown = new ArrayList<>();

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Runs a committed replace: the old fragment of the container goes, the new one comes in. */
    void replace(int containerViewId, Fragment fragment) {
        if (activity.isDestroyed()) {
            return;
        }
        if (shown.contains(fragment) && fragment.containerId == containerViewId) {
            return; // already shown there
        }
        ViewGroup container = activity.findViewById(containerViewId);
        if (container == null) {
            throw new IllegalArgumentException("No view found for id 0x"
                    + Integer.toHexString(containerViewId) + " for fragment " + fragment);
        }
        for (Fragment old : new ArrayList<>(shown)) {
            if (old.containerId == containerViewId || old == fragment) {
                remove(old);
            }
        }
        fragment.activity = activity;
        fragment.containerId = containerViewId;
        shown.add(fragment);
        // Of the AndroidX lifecycle only onCreateView, onResume, onPause and onDestroy are called
        // here, with no saved state; onCreate, onViewCreated, onStart, onStop, onDestroyView and
        // onDetach never run.
        View view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        fragment.view = view;
        if (view != null) {
            container.addView(view);
        }
        if (activity.fragmentHostResumed) {
            fragment.resumed = true;
            fragment.onResume();
        }
    }

    private void remove(Fragment fragment) {
        if (fragment.resumed) {
            fragment.resumed = false;
            fragment.onPause();
        }
        fragment.onDestroy();
        View view = fragment.view;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        fragment.view = null;
        fragment.activity = null;
        shown.remove(fragment);
    }

    void dispatchResume() {
        for (Fragment fragment : new ArrayList<>(shown)) {
            if (!fragment.resumed) {
                fragment.resumed = true;
                fragment.onResume();
            }
        }
    }

    void dispatchPause() {
        for (Fragment fragment : new ArrayList<>(shown)) {
            if (fragment.resumed) {
                fragment.resumed = false;
                fragment.onPause();
            }
        }
    }

    void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<>(shown)) {
            remove(fragment);
        }
    }
}
