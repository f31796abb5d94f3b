// Stand-in for AndroidX LinearLayoutManager (not served here): only what this app calls, done with the Android framework.
package androidx.recyclerview.widget;

import android.content.Context;

/** One column of items, top to bottom. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
