/*
 * Draws a circular progress meter as a pie cut out of a full image. setProgress rebuilds an
 * offscreen bitmap: it copies the full image in, then erases a wedge for the missing share using a
 * DST_OUT transfer mode. onDraw paints a white disc, then that bitmap, then the background image
 * on top. The view always requests the background bitmap's pixel size. animate hands the target
 * value to a ProgressAnimator built with this view, which uses the Handler exposed here for its
 * steps.
 */
package com.tellalio.android.instantheartrate.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.instantheartrate.animations.ProgressAnimator;
import com.tellalio.android.instantheartrate.animations.ProgressMeter;

public class MeasuringProgress extends View implements ProgressMeter {

    public static final int MAX_PROGRESS = 100;

    private int progress;

    private Bitmap progressBitmap;
    private Bitmap progressFull;
    private Bitmap progressBg;

    private Paint paintClear;
    private Paint paintEmpty;
    private Canvas progressMaskCanvas;
    int progressMaskCanvasInitial = 0;
    private PorterDuffXfermode progressMaskPorter;
    private Paint progressMaskPaint;
    private RectF progressMaskArea;
    private Path progressMask;
    private int height;
    private int width;
    private ProgressAnimator progressAnimator;
    private Handler animationHandler;
    private boolean changed = true;


    public MeasuringProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MeasuringProgress(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MeasuringProgress(Context context) {
        super(context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MeasuringProgress(Context context, AttributeSet attributeSet, int i, int j) {
        super(context, attributeSet, i, j);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored; the view is always exactly the size of the background
        // bitmap loaded in init.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawWhite(canvas);
        // At the measured size, the view and bitmap sizes match and both offsets are 0. The white
        // disc goes under the bitmap and the background goes over it, so this order decides what
        // shows through.
        canvas.drawBitmap(progressBitmap, (int) (getWidth() / 2.5) - (int) (progressBitmap.getWidth() / 2.5), (int) (getHeight() / 2.5) - (int) (progressBitmap.getHeight() / 2.5), paintEmpty);
        canvas.drawBitmap(progressBg, 0, 0, paintEmpty);

        // The drawing cache is turned back on after each draw and turned off again in setProgress.
        setDrawingCacheEnabled(true);
    }


    public void init() {
        animationHandler = new Handler();

        progressAnimator = new ProgressAnimator(this);

        progressFull = BitmapFactory.decodeResource(getResources(),
                R.drawable.monitor_bg_full);
        progressBg = BitmapFactory.decodeResource(getResources(),
                R.drawable.monitor_bg_white);

        progressFull.prepareToDraw();
        progressBg.prepareToDraw();
        width = progressBg.getWidth();
        height = progressBg.getHeight();
        progressMask = new Path();
        progressMaskArea = new RectF(0, 0, width, height);
        progressMaskPaint = new Paint();
        progressMaskPaint.setAntiAlias(true);
        progressBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        progressMaskCanvas = new Canvas(progressBitmap);
        // The save count of the fresh canvas is kept so that setProgress can restore to this base
        // state each time.
        progressMaskCanvasInitial = progressMaskCanvas.save();
        progressMaskPorter = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        paintClear = new Paint();
        paintEmpty = new Paint();

        // Makes sure the static app settings are loaded before this view is used; later calls
        // return at once.
        AppParams.initInstance(getContext());

    }

    private void drawWhite(Bitmap bitmap){
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        int r = (int)(progressFull.getWidth()/2 * 0.8);
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, r, p);
    }

    private Paint whitePaint;

    private void drawWhite(Canvas canvas){
        if(whitePaint == null) {
            whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
        }
        // The radius is 0.8 of half the background width, so a 300 px wide background gives
        // (int)(150 * 0.8) = 120.
        int r = (int)(progressBg.getWidth()/2 * 0.8);
        canvas.drawCircle(getWidth()/2, getHeight()/2, r, whitePaint);
    }

    private void generateProgressMask() {
        progressMask.reset();
        progressMask.moveTo(width / 2, height / 2);
        progressMask.lineTo(width / 2, 0);
        // The wedge starts at the centre, goes up to 12 o'clock and sweeps clockwise by the
        // missing share in integer degrees. Progress 25 gives 75 * 360 / 100 = 270 degrees,
        // leaving a quarter; progress 33 gives 241 degrees; progress 100 gives 0, leaving the full
        // image.
        progressMask.addArc(progressMaskArea, -90, (MAX_PROGRESS - progress) * 360
                / MAX_PROGRESS);
        progressMask.lineTo(width / 2, height / 2);
    }
    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        
        setDrawingCacheEnabled(false);
        this.progress = progress;
        generateProgressMask();
        progressMaskCanvas.restoreToCount(progressMaskCanvasInitial);
        progressBitmap.eraseColor(Color.TRANSPARENT);
        progressMaskCanvas.drawBitmap(progressFull, width / 2 - progressFull.getWidth() / 2,
                height / 2 - progressFull.getHeight() / 2, progressMaskPaint);
        // The full image must be drawn first with the plain paint, and the wedge then erases it
        // where they overlap. The transfer mode is removed again because the same paint draws the
        // image on the next call.
        progressMaskPaint.setXfermode(progressMaskPorter);
        progressMaskCanvas.drawPath(progressMask, progressMaskPaint);
        progressMaskPaint.setXfermode(null);
        // invalidate schedules onDraw so the new bitmap is shown.
        invalidate();
    }

    @Override
    public int getProgressMax() {
        return MAX_PROGRESS;
    }

    @Override
    public int getProgressMin() {
        return 0;
    }

    @Override
    public void increaseProgress(int progress) {
    }

    @Override
    public void animateIncreasingly(int progress) {
    }

    @Override
    public void animate(int newProgress, boolean isStartingOrResuming) {
        // A start or resume drops the meter to 0 at once, before the animation begins.
        if(isStartingOrResuming) {
            setProgress(0);
        }
        progressAnimator.setDesiredProgress(newProgress);
        progressAnimator.setAnimationStepDelay(50);
        // A running animation is aborted so that only one steps toward the newest target, using a
        // step delay of 50.
        if (progressAnimator.isRunning()) {
            progressAnimator.abort();
        }

        progressAnimator.start();
    }

    @Override
    public Handler getAnimationHandler() {
        return animationHandler;
    }

    @Override
    public void setAnimationHandler(Handler handler) {
        this.animationHandler = handler;
    }
}
