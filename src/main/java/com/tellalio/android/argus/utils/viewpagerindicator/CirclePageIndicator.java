/*
 * Custom view that draws one outlined dot per page of the attached pager's adapter, plus a filled
 * dot at the current position. The filled dot moves with the scroll offset, so it slides between
 * the outlines. The view registers itself as the pager's page-change listener, and the scroll
 * callbacks update the current page and offset, then redraw. Dot sizes are given in dp and
 * converted once from the display density.
 */
package com.tellalio.android.argus.utils.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled, the others are
 * outlined. It follows the pager as it scrolls.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final float RADIUS_DP = 3.5f;
    private static final float GAP_DP = 8f;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private ViewPager mViewPager;
    /**
     * The page the filled dot starts from, and the fraction (0 up to 1) it has moved toward the
     * next page.
     */
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mGap = GAP_DP * density;
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // The outline is 1 dp wide.
        mStrokePaint.setStrokeWidth(density);
        mStrokePaint.setColor(Color.WHITE);
    }

    /** Follows the pager: one dot per page of its adapter. */
    public void setViewPager(ViewPager viewPager) {
        // For the same pager, returning early keeps this listener from being added twice. A
        // different pager first has the listener removed from the old one, so that one stops
        // moving the dots.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            mCurrentPage = viewPager.getCurrentItem();
        }
        // The dot count can change with the pager, so the view is measured again as well as
        // redrawn.
        requestLayout();
        invalidate();
    }

    /** Shows the page as the current one and moves the pager to it. */
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        // These are set after the pager call, so the filled dot lands on the item at once; any
        // scroll callbacks the pager sends afterwards move it again.
        mCurrentPage = item;
        mPageOffset = 0f;
        invalidate();
    }

    private int pageCount() {
        if (mViewPager == null) {
            // With no pager or no adapter there are no dots: onDraw draws nothing, and the
            // measured width is padding plus one pixel.
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Example at density 2 with 3 pages: radius 7 and gap 16 give 42 + 32 + 1 = 75 px plus
        // padding; resolveSize lets the parent's spec cap or fix it.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mGap + 1);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float step = 2 * mRadius + mGap;
        float total = count * 2 * mRadius + (count - 1) * mGap;
        // The row is centred in the view's full width; left is the first dot's centre.
        float left = (getWidth() - total) / 2f + mRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mStrokePaint);
        }
        // Example: position 1 with offset 0.5 puts the filled dot halfway between the second and
        // third outlines.
        canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, mRadius, mFillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a scroll, position is the page at the left of the viewport, and the offset grows
        // toward 1 as the next page comes in.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // the dots follow the scroll positions only
    }
}
