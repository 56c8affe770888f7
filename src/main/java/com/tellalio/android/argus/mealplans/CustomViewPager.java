/*
 * A ViewPager that can ignore touch input, so that while swiping is off the user cannot drag
 * between pages; the page can still be changed from code.
 */
package com.tellalio.android.argus.mealplans;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, so only the code moves between pages.
 */
public class CustomViewPager extends ViewPager {

    private boolean swipeable = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public boolean isSwipeable() {
        return swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swipeable is false, super is never called: the pager neither takes touches away
        // from its pages, so taps on page content still work, nor handles drags itself.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }
}
