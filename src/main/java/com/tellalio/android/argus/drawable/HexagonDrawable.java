/*
 * Draws a filled hexagon in a foreground color over an optional solid background fill, with both
 * colors resolved from ColorStateLists against the drawable's current state. HexagonHelper builds
 * the hexagon path from the bounds' width, height and the corner radius. draw caches that path and
 * rebuilds it only when the bounds or radius differ from the snapshot taken at the last build.
 * Setters store the new value, invalidate so the host redraws, and return this so calls can be
 * chained. Alpha, color filter, dither and bitmap filtering are applied to the foreground paint
 * only, never to the background fill.
 */
package com.tellalio.android.argus.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

import com.tellalio.android.argus.utils.HexagonHelper;

public class HexagonDrawable extends Drawable {
    public static final String TAG = HexagonDrawable.class.getSimpleName();

    /**
     * Opaque black foreground and fully transparent background; these are also the fallbacks when
     * a ColorStateList has no entry for a state or a setter receives null.
     */
    private static final int DEFAULT_FOREGROUND_COLOR = 0xff000000;
    private static final int DEFAULT_BACKGROUND_COLOR = 0x00000000;

    private ColorStateList foregroundColor = ColorStateList.valueOf(DEFAULT_FOREGROUND_COLOR);
    private ColorStateList backgroundColor = ColorStateList.valueOf(DEFAULT_BACKGROUND_COLOR);

    /**
     * Bounds and radius as they were at the last path build; draw compares against them to decide
     * whether hexagonPath is stale. Starts as an empty Rect.
     */
    private final Rect preChangeBounds = new Rect();
    private float cornerRadius = 0;
    private float preChangeCornerRadius = 0;
    private final Paint foregroundPaint = new Paint();
    /**
     * Background color resolved for the current state, kept as a plain int because no Paint
     * carries it, whereas the resolved foreground lives in foregroundPaint's color.
     */
    private int backgroundUsedColor;

    /**
     * Null until the first draw builds it.
     */
    private Path hexagonPath;

    public HexagonDrawable() {
        super();
        foregroundPaint.setAntiAlias(true);
        foregroundPaint.setColor(foregroundColor.getColorForState(getState(), DEFAULT_FOREGROUND_COLOR));
        backgroundUsedColor = backgroundColor.getColorForState(getState(), DEFAULT_BACKGROUND_COLOR);
    }

    @Override
    public boolean isStateful() {
        // Reports stateful only when at least one color list varies by state, so the framework can
        // skip state dispatch otherwise.
        return foregroundColor.isStateful() || backgroundColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // Set to true when anything visible changed, which tells the framework a redraw is needed.
        boolean identity = false;

        if (super.onStateChange(stateSet))
            identity = true;

        int newForeground = foregroundColor.getColorForState(stateSet, DEFAULT_FOREGROUND_COLOR);
        // Compared against the paint's current color rather than a stored field, so the paint is
        // the single record of the resolved foreground.
        int prevForeground = foregroundPaint.getColor();
        if (prevForeground != newForeground) {
            foregroundPaint.setColor(newForeground);
            identity = true;
        }

        int newBackground = backgroundColor.getColorForState(stateSet, DEFAULT_BACKGROUND_COLOR);
        if (backgroundUsedColor != newBackground) {
            backgroundUsedColor = newBackground;
            identity = true;
        }
        return identity;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Only a size change requests a redraw here; a move that keeps the size does not. For
        // example, going from (0,0,100,100) to (10,10,110,110) skips invalidateSelf, yet the next
        // draw still rebuilds the path because it compares the full bounds with equals.
        if (bounds.width() != preChangeBounds.width() || bounds.height() != preChangeBounds.height())
            invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (hexagonPath == null ||
                !getBounds().equals(preChangeBounds) ||
                preChangeCornerRadius != cornerRadius) {
            // Only the width and height are passed, so the path is built from the size alone, not
            // from the bounds' left and top.
            hexagonPath = HexagonHelper.buildHexagonPath(getBounds().width(), getBounds().height(), cornerRadius);
            preChangeCornerRadius = cornerRadius;
            preChangeBounds.set(getBounds());
        }

        int backgroundColor = this.backgroundUsedColor;
        // Fills only when the alpha byte is nonzero; the default 0x00000000 masks to 0 and is
        // skipped, while 0x80ff0000 masks to 0x80000000 and fills the canvas's current clip.
        if ((backgroundColor & 0xff000000) != 0)
            canvas.drawColor(backgroundColor);

        canvas.drawPath(hexagonPath, foregroundPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size, so the drawable takes whatever bounds its host gives it.
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public void setAlpha(int alpha) {
        foregroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        foregroundPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        foregroundPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        foregroundPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, since the background may be transparent and the hexagon leaves parts
        // of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public HexagonDrawable setCornersRadius(float cornerRadius) {
        // The new value takes effect at the next draw, which sees that preChangeCornerRadius
        // differs and rebuilds the path.
        this.cornerRadius = cornerRadius;
        invalidateSelf();
        return this;
    }

    public HexagonDrawable setBackgroundColor(@ColorInt int color) {
        return setBackgroundColor(ColorStateList.valueOf(color));
    }

    public HexagonDrawable setBackgroundColor(ColorStateList colorState) {
        backgroundColor = colorState != null ?
                colorState :
                ColorStateList.valueOf(DEFAULT_BACKGROUND_COLOR);
        // Resolved immediately against the current state, so the change shows without waiting for
        // a state change.
        backgroundUsedColor = backgroundColor.getColorForState(getState(), DEFAULT_BACKGROUND_COLOR);
        invalidateSelf();
        return this;
    }

    public ColorStateList getBackgroundColor() {
        return backgroundColor;
    }

    public HexagonDrawable setForegroundColor(@ColorInt int color) {
        return setForegroundColor(ColorStateList.valueOf(color));
    }

    public HexagonDrawable setForegroundColor(ColorStateList colorState) {
        foregroundColor = colorState != null ?
                colorState :
                ColorStateList.valueOf(DEFAULT_FOREGROUND_COLOR);
        foregroundPaint.setColor(foregroundColor.getColorForState(getState(), DEFAULT_FOREGROUND_COLOR));
        invalidateSelf();
        return this;
    }

    public ColorStateList getForegroundColor() {
        return foregroundColor;
    }
}
