package com.peldato.swipeitem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row that OnSwipeItemTouchListener can swipe left: its itemView holds the row's content at full
 * width with the added views (delete, rename, ...) laid out past its right edge, and swiping
 * scrolls the itemView by up to getAddWidth() to reveal them.
 */
public class SwipeViewHolder extends RecyclerView.ViewHolder {

    private final SwipeHelper swipeHelper;

    public SwipeViewHolder(SwipeHelper swipeHelper) {
        super(swipeHelper.layout);
        this.swipeHelper = swipeHelper;
    }

    /**
     * The total width of the added views: how far the row scrolls when open.
     */
    public int getAddWidth() {
        int width = 0;
        for (View view : swipeHelper.addViews) {
            width += view.getMeasuredWidth();
        }
        return width;
    }

    /**
     * Whether a long press opens the row by itself.
     */
    public boolean isAutoLongPressSwipe() {
        return swipeHelper.autoLongPressSwipe;
    }

    /**
     * Closes the row at once.
     */
    public void reset() {
        itemView.setScrollX(0);
    }

    /**
     * Builds the itemView of a SwipeViewHolder from the row's content and the views to reveal.
     * The content keeps its height; the itemView takes over its layout parameters.
     */
    public static class SwipeHelper {
        final SwipeLayout layout;
        final boolean autoLongPressSwipe;
        final View[] addViews;

        public SwipeHelper(View content, boolean autoLongPressSwipe, View[] addViews) {
            this.autoLongPressSwipe = autoLongPressSwipe;
            this.addViews = addViews;
            layout = new SwipeLayout(content.getContext());
            ViewGroup.LayoutParams params = content.getLayoutParams();
            if (params != null) layout.setLayoutParams(params);
            layout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT));
            for (View view : addViews) {
                ViewGroup.LayoutParams addParams = view.getLayoutParams();
                layout.addView(view, new ViewGroup.LayoutParams(
                        addParams != null ? addParams.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * First child: the content, as wide as this layout. The others follow it to the right, outside
     * the layout's bounds, each as tall as the content.
     */
    static class SwipeLayout extends ViewGroup {

        SwipeLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View content = getChildAt(0);
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int height = content.getMeasuredHeight();
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getLayoutParams().width;
                child.measure(width >= 0
                                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            getChildAt(0).layout(0, 0, width, height);
            int left = width;
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(left, 0, left + child.getMeasuredWidth(), height);
                left += child.getMeasuredWidth();
            }
        }
    }
}
