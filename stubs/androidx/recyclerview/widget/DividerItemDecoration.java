// Stand-in for AndroidX DividerItemDecoration (not served here): only what this app calls, done with the Android framework.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** Draws its drawable below each item (VERTICAL) or to the right of each item (HORIZONTAL). */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final int orientation;
    private Drawable divider;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * AndroidX throws IllegalArgumentException for a null drawable; this stub takes it, after
     * which no space is kept and nothing is drawn.
     */
    public void setDrawable(Drawable drawable) {
        divider = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        if (divider == null) {
            outRect.setEmpty();
        } else if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, Math.max(0, divider.getIntrinsicHeight()));
        } else {
            outRect.set(0, 0, Math.max(0, divider.getIntrinsicWidth()), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                int top = child.getBottom() + lp.bottomMargin;
                // AndroidX spans a vertical divider across the parent's width inside its padding;
                // here it spans only the child's own left and right.
                divider.setBounds(child.getLeft(), top, child.getRight(),
                        top + Math.max(0, divider.getIntrinsicHeight()));
            } else {
                int left = child.getRight() + lp.rightMargin;
                divider.setBounds(left, child.getTop(),
                        left + Math.max(0, divider.getIntrinsicWidth()), child.getBottom());
            }
            divider.draw(canvas);
        }
    }
}
