/*
 * Paints a honeycomb of hexagons over its bounds. It draws three staggered rows once into an
 * offscreen bitmap, then tiles that bitmap vertically through a BitmapShader. Setters, state
 * changes and size changes only update colors, radius or bounds and set mDirty. On the next draw()
 * pass, a set mDirty makes it regenerate the tile before it fills the bounds with the shader.
 * onBoundsChange drops the bitmap and shader whenever width or height changes, so draw() relies on
 * mDirty being true whenever mBitmap is null.
 */
package com.tellalio.android.argus.drawable;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.tellalio.android.argus.utils.HexagonHelper;

import hell.views.Size;

/**
 * Hexagons Drawable<br><br>
 * <li>Hexagons can have rounded corner - you have to just set the <em>cornerRadius</em> accordingly</li>
 * <li>The hexagon size is fitted into the given size; the spacing between the hexagons
 * is given in the constructor.</li>
 */
public class HexagonsDrawable extends Drawable
{
	// /// CONSTANTS //////////////////////////////////////////////////////////

	public static final String TAG = "HexagonDrawable";
	
	/**
	 * Used to keep every hexagon at a width:height ratio of √3:2.
	 */
	private static final double SQRT_3 = Math.sqrt(3);
	private static final int DEFAULT_FOREGROUND_COLOR = Color.BLACK;
	private static final int DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;
	

	/**
	 * Color lists resolved against getState(). The resolved foreground lives in mForegroundPaint
	 * and the resolved background in mBackgroundUsedColor.
	 */
	private ColorStateList mForegroundColor = ColorStateList.valueOf(DEFAULT_FOREGROUND_COLOR);
	private ColorStateList mBackgroundColor = ColorStateList.valueOf(DEFAULT_BACKGROUND_COLOR);
	/**
	 * Last bounds the tile was sized for; only a change in width or height against these discards
	 * the bitmap.
	 */
	private final Rect mPreChangeBounds = new Rect();

	private float mCornerRadius = 0L;
	/**
	 * Radius the current mHexagonPath was built with; draw() compares it with mCornerRadius to
	 * decide whether to rebuild the path.
	 */
	private float mPreChangeCornerRadius = 0L;

	private final int mHexagonsSpacing;
	private final Size mHexagonSize;

	/**
	 * True when the tile bitmap no longer matches the colors, radius or bounds and must be redrawn
	 * in draw().
	 */
	private boolean mDirty = false;
	private int mBackgroundUsedColor;

	// /// FIELDS /////////////////////////////////////////////////////////////

	private Paint mPaint = new Paint();
	/**
	 * Shifts the tile to the bounds' top-left corner so the pattern starts at the drawable's
	 * origin wherever it is placed.
	 */
	private final Matrix mShaderMatrix = new Matrix();

	/**
	 * Offscreen tile, as wide as the bounds and getTileHeight() tall, with the canvas that draws
	 * into it.
	 */
	private Canvas mBitmapCanvas;
	private Bitmap mBitmap;

	private Path mHexagonPath;
	private final Paint mForegroundPaint;

	// /// CONSTRUCTOR ////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////////////////
	/**
	 * Drawer class. Get the parameters computed and then just draw the
	 * hexagons.
	 *
	 * @param size
	 *            Size the hexagon is fitted into.
	 * @param margin
	 *            Spacing between the hexagons.
	 */
	public HexagonsDrawable(Size size, int margin)
	{
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(false);

		mDirty = true;

		mForegroundPaint = new Paint();
		mForegroundPaint.setAntiAlias(true);
		mForegroundPaint.setColor(mForegroundColor.getColorForState(getState(), DEFAULT_FOREGROUND_COLOR));

		mBackgroundUsedColor = mBackgroundColor.getColorForState(getState(), DEFAULT_BACKGROUND_COLOR);
		
		// Two candidates with width:height = √3:2, one using the full width and one the full
		// height. E.g. size 100x200 gives rotated 100x115, which fits, so it is used; size 100x100
		// gives rotated 100x115 (too tall), so regular 87x100 is used.
		Size rotatedSize = new Size(size.getWidth(), (int) Math.round(size.getWidth() * 2.0 / SQRT_3));
		Size regularSize = new Size((int)Math.round(size.getHeight() / 2.0 * SQRT_3), size.getHeight());

		if (rotatedSize.getWidth() <= size.getWidth() 
				&& rotatedSize.getHeight() <= size.getHeight()) {
			mHexagonSize = rotatedSize;
		}
		else {
			mHexagonSize = regularSize;
		}
		// A negative or zero margin means no spacing.
		mHexagonsSpacing = margin <= 0 ? 0 : margin;
	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	public boolean isStateful()
	{
		// Stateful only when a color list varies by state, so state changes that cannot alter
		// colors are not routed here.
		return mForegroundColor.isStateful() || mBackgroundColor.isStateful();
	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	protected boolean onStateChange(int[] state)
	{
		boolean changed = super.onStateChange(state);

		// Both colors are re-resolved for the new state; any change marks the tile dirty and
		// returns true so the caller redraws.
		int color = mForegroundColor.getColorForState(state, DEFAULT_FOREGROUND_COLOR);
		if (mForegroundPaint.getColor() != color) {
			mForegroundPaint.setColor(color);
			mDirty = true;
			changed = true;
		}

		color = mBackgroundColor.getColorForState(state, DEFAULT_BACKGROUND_COLOR);
		if (mBackgroundUsedColor != color) {
			mBackgroundUsedColor = color;
			mDirty = true;
			changed = true;
		}
		return changed;
	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	protected void onBoundsChange(Rect bounds)
	{
		super.onBoundsChange(bounds);
		// Only a size change invalidates the tile; a pure move keeps it because draw() offsets the
		// shader by bounds.left and bounds.top.
		if (bounds.width() != mPreChangeBounds.width() 
			|| bounds.height() != mPreChangeBounds.height()) {
			
			// Mark as dirty.
			mDirty = true;

			// Since the bounds have been changed like the size, invalidate the
			// shader and the bitmap and then invalidate this drawable.
			mPaint.setShader(null);
			mBitmapCanvas = null;
			if (mBitmap != null && !mBitmap.isRecycled()) {
				// Frees the old tile's pixels now; since mDirty is set, draw() creates a new
				// bitmap at the new width.
				mBitmap.recycle();
			}
			mBitmap = null;
			mPreChangeBounds.set(bounds);
		}
		invalidateSelf();
	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void draw(Canvas canvas)
	{
		Rect bounds = getBounds();

		// If dirty regenerate.
		if (mDirty) {
			// Create the bitmap to tile with dimension of the bounds width
			// and the computed tile height (the tile repeats vertically).
			if (mBitmap == null) {
				// The bitmap is created lazily, so the first draw and the first draw after a
				// resize size it from the current bounds. The shader uses CLAMP horizontally
				// because the tile already spans the full width, and REPEAT vertically so the rows
				// continue down.
				mBitmap = Bitmap.createBitmap(bounds.width(), getTileHeight(), Bitmap.Config.ARGB_8888);
				mBitmapCanvas = new Canvas(mBitmap);
				mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT));
			}
			// Clear the bitmap to avoid previous patterns to appear again.
			else {
				// A reused bitmap is wiped to fully transparent first, so hexagons drawn with the
				// previous colors or radius do not remain.
				mBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}

			mBitmapCanvas.save();

			// The path depends only on hexagon size and corner radius, so it is rebuilt only on
			// first use or after the radius changed.
			if (mHexagonPath == null
				|| mPreChangeCornerRadius != mCornerRadius) {
				
				mHexagonPath = HexagonHelper.buildHexagonPath(mHexagonSize.getWidth(), mHexagonSize.getHeight(), mCornerRadius);
				mPreChangeCornerRadius = mCornerRadius;
			}
			
			// The background is filled only when its alpha byte is non-zero; a fully transparent
			// background leaves the cleared pixels as they are.
			if ((mBackgroundUsedColor & 0xff000000) != 0) {
				mBitmapCanvas.drawColor(mBackgroundUsedColor);
			}
			
			// Number of hexagons that fit in one row after the leading spacing. E.g. bounds width
			// 500, hexagon width 100, spacing 10: (500 − 10) / 110 = 4.
			int hexagons = (getBounds().width() - mHexagonsSpacing) / (mHexagonSize.getWidth() + mHexagonsSpacing);
			int leftOffset = mHexagonsSpacing;
			// Starts a full height minus a quarter height above the tile's top edge, so the first
			// row sits mostly above the tile. E.g. height 115: 28 − 115 = −87.
			int topOffset = mHexagonSize.getHeight() / 4;
			topOffset = topOffset - mHexagonSize.getHeight();
			
			mBitmapCanvas.translate(leftOffset, topOffset);
			// Rows 0 and 2 are both even rows, so with the row stride below, row 2 lands exactly
			// where row 0 of the next repeated tile begins. E.g. height 115, spacing 10: rows at
			// −87, 10 and 107, and −87 + 194 = 107, so the vertical repeat is seamless.
			for(int i = 0; i < 3; i++) {
				mBitmapCanvas.save();
				int rowHexagonsCount = hexagons;
				// Even rows get one extra hexagon and start half a step to the left, so they
				// interleave with the odd rows and are cut in half at the left edge. E.g. step
				// 110: shift ceil(55.0) = 55, so the first hexagon sits at 10 − 55 = −45.
				if (i % 2 == 0) {
					rowHexagonsCount++;
					float offset = mHexagonSize.getWidth() + mHexagonsSpacing;
					int xOffset = (int)Math.ceil(offset / 2);
					mBitmapCanvas.translate(-xOffset, 0);
				}
				
				for(int j = 0; j < rowHexagonsCount; j++) {
					mBitmapCanvas.drawPath(mHexagonPath, mForegroundPaint);
					mBitmapCanvas.translate(mHexagonsSpacing + mHexagonSize.getWidth(), 0);
				}
				// Undoes this row's horizontal moves so the next row starts from the same x.
				mBitmapCanvas.restore();
				// Row stride is height plus spacing minus a quarter height, letting each row nest
				// into the points of the one above.
				mBitmapCanvas.translate(0, mHexagonsSpacing + mHexagonSize.getHeight() - mHexagonSize.getHeight() / 4);
			}
			
			mBitmapCanvas.restore();

			mDirty = false;
		}

		// Draw the rect with the shader.
		mShaderMatrix.setTranslate(bounds.left, bounds.top);
		mPaint.getShader().setLocalMatrix(mShaderMatrix);
		// Fills the whole bounds; the shader supplies the tiled pattern, and mPaint applies any
		// alpha and color filter.
		canvas.drawRect(bounds, mPaint);
	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void setFilterBitmap(boolean filter)
	{
	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void setDither(boolean dither)
	{
	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void setAlpha(int alpha)
	{
		// Alpha and color filter are held by mPaint, so they take effect when the tile is painted
		// onto the target canvas.
		mPaint.setAlpha(alpha);
		mDirty = true;
		invalidateSelf();

	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void setColorFilter(ColorFilter cf)
	{
		mPaint.setColorFilter(cf);
		mDirty = true;
		invalidateSelf();
	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	public int getOpacity()
	{
		// Reported as translucent because the gaps between hexagons and the default transparent
		// background let what lies beneath show through.
		return PixelFormat.TRANSLUCENT;
	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	public int getIntrinsicWidth()
	{
		// -1 means no intrinsic size, so the drawable fills whatever bounds it is given.
		return -1;
	}

	// /////////////////////////////////////////////////////////////////////////
	@Override
	public int getIntrinsicHeight()
	{
		return -1;
	}

	// /////////////////////////////////////////////////////////////////////////
	/**
	 * @return The corner radius
	 */
	// /////////////////////////////////////////////////////////////////////////
	public float getCornerRadius()
	{
		return mCornerRadius;
	}

	// /////////////////////////////////////////////////////////////////////////
	/**
	 * <p>Set the cornerRadius. Use 0 for no corners</p>
	 *
	 * @param cornerRadius The new value
	 */
	// /////////////////////////////////////////////////////////////////////////
	public HexagonsDrawable setCornersRadius(final float cornerRadius)
	{
		// Takes effect on the next draw, where the changed radius causes the path to be rebuilt.
		mCornerRadius = cornerRadius;

		mDirty = true;
		invalidateSelf();

		return this;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * <p>Set the background color of the hexagons.</p>
	 *
	 * @param backgroundColorInt The new value
	 */
	// /////////////////////////////////////////////////////////////////////////
	public HexagonsDrawable setBackgroundColor(final int backgroundColorInt)
	{
		return setBackgroundColor(ColorStateList.valueOf(backgroundColorInt));
	}
	
	public HexagonsDrawable setBackgroundColor(ColorStateList backgroundColor)
	{
		// A null list becomes transparent, which the alpha test in draw() then skips.
		mBackgroundColor = backgroundColor == null
						   ? ColorStateList.valueOf(0)
						   : backgroundColor;

		// Resolved at once for the current state, so a drawable that is not stateful still picks
		// up the new color.
		mBackgroundUsedColor = mBackgroundColor.getColorForState(getState(), DEFAULT_BACKGROUND_COLOR);

		mDirty = true;
		invalidateSelf();

		return this;
	}

	public ColorStateList getBackgroundColor()
	{
		return mBackgroundColor;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	/**
	 * <p>Set the foreground color of the hexagons.</p>
	 *
	 * @param foregroundColorInt The new value
	 */
	// /////////////////////////////////////////////////////////////////////////
	public HexagonsDrawable setForegroundColor(final int foregroundColorInt)
	{
		return setForegroundColor(ColorStateList.valueOf(foregroundColorInt));
	}
	
	public HexagonsDrawable setForegroundColor(ColorStateList foregroundColor)
	{
		// A null list falls back to black, the same as the default.
		mForegroundColor = foregroundColor == null
						   ? ColorStateList.valueOf(Color.BLACK)
						   : foregroundColor;

		mForegroundPaint.setColor(mForegroundColor.getColorForState(getState(), DEFAULT_FOREGROUND_COLOR));

		mDirty = true;
		invalidateSelf();

		return this;
	}

	public ColorStateList getForegroundColor()
	{
		return mForegroundColor;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	private int getTileHeight()
	{
		// Height of two rows at the row stride used in draw(), which is the vertical period of the
		// pattern. E.g. height 115, spacing 10: 2 × (115 + 10 − 28) = 194.
		return 2 * (mHexagonSize.getHeight() + mHexagonsSpacing - mHexagonSize.getHeight() / 4);
	}
}
