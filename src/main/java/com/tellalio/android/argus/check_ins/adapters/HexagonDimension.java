package com.tellalio.android.argus.check_ins.adapters;

import hell.views.Size;

/**
 *  {@link HexagonDimension} class encapsulates dimension related logic for Hexagon layout.
 */
public class HexagonDimension {
    /**
     * DEFAULT_MARGIN_PERCENT stands for default margins between hexagons
     * as part of overall hexagon layout width.
     * For example, if hexagon layout width is 100, then
     * margins will be 100 * 0.02 = 2
     */
    private static final float DEFAULT_MARGIN_PERCENT = 0.02f;

    /**
     * DEFAULT_CORNERS_SCALE stands for hexagons corners radius relative sizes.
     */
    private static final float DEFAULT_CORNERS_SCALE = 0.125f;


    private static final double SQRT_3 = Math.sqrt(3);

    private final int mItemMargin;
    private final Size mHexagonSize;
    private final int mHexagonCornersRadius;

    public HexagonDimension(int layoutWidth) {
        this.mItemMargin = (int) (layoutWidth * DEFAULT_MARGIN_PERCENT);
        // Three hexagons per row with four margins (two outer, two between). Example: layoutWidth
        // 1000 gives margin 20 and width (1000 - 80) / 3 = 306.
        final int width = (layoutWidth - mItemMargin * 4) / 3;
        // Height is width * 2 / sqrt(3), the point-to-point height of a hexagon whose flat sides
        // are width apart. Example: 306 gives round(353.3) = 353.
        this.mHexagonSize = new Size(width, (int) Math.round(width * 2 / SQRT_3));
        // Radius truncates to int. Example: 306 * 0.125 = 38.25 gives 38.
        this.mHexagonCornersRadius = (int) (width * DEFAULT_CORNERS_SCALE);
    }

    public Size getHexagonSize() {
        return mHexagonSize;
    }

    public int getHexagonCornersRadius() {
        return mHexagonCornersRadius;
    }

    public int getItemMargin() {
        return mItemMargin;
    }
}
