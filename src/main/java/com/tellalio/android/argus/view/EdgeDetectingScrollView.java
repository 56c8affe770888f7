package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * A scroll view that tells a listener when the user has scrolled to the bottom of the content
 * (for example to load older items). The listener is told once per arrival at the bottom.
 */
public class EdgeDetectingScrollView extends NestedScrollView {

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    private OnBottomReachedListener onBottomReachedListener;
    private boolean atBottom;

    public EdgeDetectingScrollView(Context context) {
        super(context);
    }

    public EdgeDetectingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EdgeDetectingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        onBottomReachedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() == 0) {
            return;
        }
        View content = getChildAt(getChildCount() - 1);
        boolean bottom = content.getBottom() - (getHeight() + getScrollY()) <= 0;
        if (bottom && !atBottom && onBottomReachedListener != null) {
            onBottomReachedListener.onBottomReached();
        }
        atBottom = bottom;
    }
}
