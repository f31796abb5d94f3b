// Stand-in for AndroidX FragmentTransaction (not served here): only what this app calls, done with the Android framework.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager manager;
    private final List<Integer> containerIds = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        containerIds.add(containerViewId);
        fragments.add(fragment);
        return this;
    }

    /** Runs the operations on the main looper's next pass; returns -1 (no back stack here). */
    public int commit() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 0; i < fragments.size(); i++) {
                manager.replace(containerIds.get(i), fragments.get(i));
            }
        });
        return -1;
    }
}
