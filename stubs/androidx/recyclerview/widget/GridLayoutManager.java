// Stand-in for AndroidX GridLayoutManager (not served here): only what this app calls, done with the Android framework.
package androidx.recyclerview.widget;

import android.content.Context;

/** Rows of spanCount equal columns, filled left to right. */
public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    int spanCount() {
        return spanCount;
    }
}
