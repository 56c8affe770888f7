package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The app's toolbar. Besides its background it can paint a fill colour from the left edge over a
 * fraction of its width ({@link #setFillLevel}, 0 = nothing, 1 = the whole bar), drawn under the
 * toolbar's children. The fill colour is set with {@link #setColor}; with the default level 0 the
 * background shows as it is.
 */
public class FillingView extends Toolbar {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private float fillLevel;

    public FillingView(Context context) {
        this(context, null);
    }

    public FillingView(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public FillingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    /** The fill colour. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
        invalidate();
    }

    /** Fraction of the width that is filled, between 0 and 1. */
    public float getFillLevel() {
        return fillLevel;
    }

    public void setFillLevel(float fillLevel) {
        this.fillLevel = Math.max(0f, Math.min(1f, fillLevel));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fillLevel > 0f) {
            canvas.drawRect(0, 0, getWidth() * fillLevel, getHeight(), fillPaint);
        }
    }
}
