// Stand-in for AndroidX RecyclerView (not served here): only what this app calls, done with the Android framework.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one bound view per adapter item (child i = item i), laid out in rows of the layout
 * manager's span count (one column without a layout manager). No scrolling, no recycling:
 * each data change makes and binds fresh holders.
 */
public class RecyclerView extends ViewGroup {

    private LayoutManager layoutManager;
    private Adapter<?> adapter;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final Rect offsets = new Rect();

    public RecyclerView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        requestLayout();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
        }
        // AndroidX binds items on its next layout pass; here holders are made and bound at once,
        // inside this call.
        rebuild();
    }

    /** Adds an item decoration. */
    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        requestLayout();
        invalidate();
    }

    void rebuild() {
        for (ViewHolder holder : holders) {
            holder.position = -1;
        }
        holders.clear();
        removeAllViews();
        if (adapter != null) {
            bindAll(adapter);
        }
        requestLayout();
        invalidate();
    }

    private <VH extends ViewHolder> void bindAll(Adapter<VH> a) {
        int count = a.getItemCount();
        for (int i = 0; i < count; i++) {
            // Every holder is made with view type 0, since this Adapter has no getItemViewType.
            VH holder = a.onCreateViewHolder(this, 0);
            holder.position = i;
            a.onBindViewHolder(holder, i);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    private int spanCount() {
        // AndroidX lays out and shows no items when no layout manager is set; this stub shows them
        // in one column.
        return layoutManager == null ? 1 : Math.max(1, layoutManager.spanCount());
    }

    private void itemOffsets(View child) {
        Rect sum = new Rect();
        for (ItemDecoration decor : decorations) {
            offsets.setEmpty();
            decor.getItemOffsets(offsets, child, this);
            sum.left += offsets.left;
            sum.top += offsets.top;
            sum.right += offsets.right;
            sum.bottom += offsets.bottom;
        }
        offsets.set(sum);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int span = spanCount();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int padH = getPaddingLeft() + getPaddingRight();
        int columnSpec;
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            columnSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            int column = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - padH) / span;
            columnSpec = MeasureSpec.makeMeasureSpec(column, MeasureSpec.EXACTLY);
        }
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int total = 0;
        int rowHeight = 0;
        int widest = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            itemOffsets(child);
            int usedW = lp.leftMargin + lp.rightMargin + offsets.left + offsets.right;
            int usedH = lp.topMargin + lp.bottomMargin + offsets.top + offsets.bottom;
            child.measure(getChildMeasureSpec(columnSpec, usedW, lp.width),
                    getChildMeasureSpec(heightSpec, usedH, lp.height));
            widest = Math.max(widest, child.getMeasuredWidth() + usedW);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + usedH);
            if (i % span == span - 1 || i == count - 1) {
                total += rowHeight;
                rowHeight = 0;
            }
        }
        int width = widthMode == MeasureSpec.UNSPECIFIED
                ? widest * span + padH : MeasureSpec.getSize(widthMeasureSpec);
        int height = total + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int span = spanCount();
        int column = Math.max(0, r - l - getPaddingLeft() - getPaddingRight()) / span;
        int top = getPaddingTop();
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            itemOffsets(child);
            int left = getPaddingLeft() + (i % span) * column + offsets.left + lp.leftMargin;
            int childTop = top + offsets.top + lp.topMargin;
            child.layout(left, childTop, left + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin + offsets.top + offsets.bottom);
            if (i % span == span - 1 || i == count - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decor : decorations) {
            decor.onDraw(canvas, this);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams
                ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> recyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * AndroidX marks the items stale and rebinds them on the next layout, reusing holders;
         * here each attached view drops all its holders and makes and binds new ones at once.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) {
                recyclerView.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position this holder is bound to, -1 when none. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {

        /** Columns per row. */
        int spanCount() {
            return 1;
        }
    }

    public abstract static class ItemDecoration {

        /** Space to keep around the item's view (added to its cell). */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
            outRect.setEmpty();
        }

        /** Drawn under the item views. */
        public void onDraw(Canvas canvas, RecyclerView parent) {
        }
    }
}
