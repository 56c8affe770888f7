package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of small avatar images (for example the people who liked a post). Each child gets a
 * square cell of the row's height, side by side from the start. It also keeps which post the
 * row belongs to, and how many avatars are shown out of the full count.
 */
public class ImageContainer extends LinearLayout {

    private int shownElements;
    private int allElements;
    private String postId;
    private String type;

    public ImageContainer(Context context) {
        this(context, null);
    }

    public ImageContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /** How many avatars are shown, and the full count they are part of. */
    public void setAllElements(int shownElements, int allElements) {
        this.shownElements = shownElements;
        this.allElements = allElements;
    }

    public int getShownElements() {
        return shownElements;
    }

    public int getAllElements() {
        return allElements;
    }

    /** The post (and its type) the avatars belong to. */
    public void setData(String postId, String type) {
        this.postId = postId;
        this.type = type;
    }

    public String getPostId() {
        return postId;
    }

    public String getType() {
        return type;
    }

    @Override
    public void addView(View child) {
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        super.addView(child, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int gap = (int) (getResources().getDisplayMetrics().density * 4);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.width == 0 && height > 0) {
                params.width = height;
                params.setMarginEnd(gap);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
