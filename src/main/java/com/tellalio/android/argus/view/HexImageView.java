package com.tellalio.android.argus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tellalio.android.argus.utils.HexagonHelper;

/**
 * An ImageView (used for avatars) whose image is cut to a hexagon with rounded corners that
 * fills the view. The image is scaled to cover the view.
 */
public class HexImageView extends AppCompatImageView {

    /** Corner radius as a part of the view's width. */
    private static final float CORNERS_SCALE = 0.125f;

    private Path hexagonPath;
    private int pathWidth;
    private int pathHeight;

    public HexImageView(Context context) {
        this(context, null);
    }

    public HexImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        if (hexagonPath == null || pathWidth != width || pathHeight != height) {
            hexagonPath = HexagonHelper.buildHexagonPath(width, height, width * CORNERS_SCALE);
            pathWidth = width;
            pathHeight = height;
        }
        int save = canvas.save();
        canvas.clipPath(hexagonPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
