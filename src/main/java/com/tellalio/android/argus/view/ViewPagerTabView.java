/*
 * Builds a strip of tabs from a ViewPager's adapter and draws a sliding underline below them.
 * setViewPager builds the tabs and subscribes this view to page changes. onPageScrolled moves only
 * the underline, through the position and offset fields that onDraw reads. onPageSelected and
 * setViewPager also move the selected and dimmed state through updateSelection.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of equal-width tabs, one per page of a ViewPager, labelled with the adapter's page
 * titles. Tapping a tab shows its page; the tab of the shown page is selected and underlined,
 * and the underline follows the pager while it scrolls.
 */
public class ViewPagerTabView extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Its colour also becomes the text colour of tabs when setViewPager builds them, so tabs built
     * before a setIndicatorColor call keep the old text colour.
     */
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager viewPager;
    /**
     * Page to the left of the underline, and how far (0 to 1) the underline has moved towards the
     * next page.
     */
    private int position;
    private float positionOffset;

    public ViewPagerTabView(Context context) {
        this(context, null);
    }

    public ViewPagerTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        indicatorPaint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Builds one tab per page of the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager first, so an old pager no longer moves this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        removeAllViews();
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(this);
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            XMLTypefaceTextView tab = new XMLTypefaceTextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(indicatorPaint.getColor());
            final int page = i;
            // Reads the field at click time, so a click always goes to the pager this view
            // currently follows.
            tab.setOnClickListener(v -> this.viewPager.setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        position = viewPager.getCurrentItem();
        positionOffset = 0f;
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            // Tabs of pages that are not selected are drawn at 60% opacity.
            getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        // For example, 3 tabs in 900 px give 300 px each; position 1 with offset 0.5 puts the
        // underline at 450 to 750 px.
        float left = (position + positionOffset) * tabWidth;
        canvas.drawRect(left, getHeight() - indicatorHeight, left + tabWidth, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the underline follows a drag; selection and opacity change when a page is selected.
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.positionOffset = 0f;
        updateSelection();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
