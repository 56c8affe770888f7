/*
 * Draws a scrolling line chart of the latest samples, which are kept in two fixed arrays with the
 * newest sample at index 0. addPoint shifts both arrays one slot, stores x divided by 1000 and
 * requests a redraw; clear zeroes them. onDraw first calls calcMinMax to fit y between the
 * smallest and largest recent values. It then maps x so the newest point sits at the right edge
 * and xrange x units span the full width, using the size recorded in onLayout.
 */
package com.tellalio.android.instantheartrate.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.tellalio.android.instantheartrate.utils.Utils;

public class GraphTwo extends View {
    static final int maxPoints = 200;
    /**
     * Integer division: 200 / 50 = 4. So 4 x units (x after dividing by 1000) fill the view's
     * width.
     */
    public double xrange = maxPoints / 50;
    /**
     * Sets the x window, counted back from the newest sample, over which calcMinMax searches for
     * min and max.
     */
    public double xMinMaxRange = xrange;
    // Paint used to stroke the chart line.
    private Paint paint;
    /**
     * Width and height start at 1 and hold the real size only after onLayout has run.
     */
    private double width = 1;
    private double height = 1;
    Path chartPath = new Path();
    public double xm = 0;
    public double xM = 100;
    public double ym = 0;
    public double yM = 100;
    double max;
    double min;
    private Paint red;

    public GraphTwo(Context context) {
        super(context);

        init();
    }

    public GraphTwo(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public GraphTwo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GraphTwo(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init();
    }

    public double[] xpoints = new double[maxPoints];
    public double[] ypoints = new double[maxPoints];
    public int pos = maxPoints - 1;
    /**
     * Counts the samples added since the last clear. It can grow past maxPoints; it marks which
     * slots hold real data.
     */
    private long pointCounter = 0;

    private void init() {
        // init() is an auxiliary function. Let's do all the setup work in here
        // so
        // our application code is not so crowded.
        paint = new Paint(); // First of all, create a paint.
        paint.setARGB(200, 255, 255, 255); // Now set its ARGB values.
        paint.setAntiAlias(false); // Very smooth lines? Nope!
        paint.setStyle(Paint.Style.STROKE); // And I want a stroke.
        paint.setStrokeWidth(Utils.getInstance(getContext()).dp2px(2)); // 2dp.
    }

    public void setLineWidthDPI(int dpi) {
        paint.setStrokeWidth(Utils.getInstance(getContext()).dp2px(dpi));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The newest x is the reference point; each other point is placed by its distance back
        // from it.
        double maxx = xpoints[0];
        calcMinMax();

        chartPath.reset();
        // The newest point is drawn 2 px from the right edge. Its y is inverted, so min maps to
        // the bottom (height) and max to the top (0).
        double px = width - 2;
        double py = height - (ypoints[0] - min) / (max - min) * height;
        chartPath.moveTo((float) px, (float) py);
        for (int i = 1; i < maxPoints; i++) {
            // starting from most recent
            double diff = maxx - xpoints[i];
            // Example: width 400, xrange 4, diff 1 gives px = 400 - 1 * 400 / 4 = 300.
            px = width - diff * width / (xrange);
            py = height - (ypoints[i] - min) / (max - min) * height;
            // A segment is added only for slots that hold real samples. The range check comes
            // after lineTo, so the first point older than xrange is still drawn, off the left
            // edge, and the line reaches the border.
            if (i < pointCounter)
                chartPath.lineTo((float) px, (float) py);
            diff = maxx - xpoints[i];
            if (diff > xrange)
                break;
        }
        canvas.drawPath(chartPath, paint);
    }

    private void drawRed(Canvas canvas) {
        if (red == null) {
            red = new Paint();
            red.setColor(Color.RED);
        }
        Rect rectSrc = new Rect();
        rectSrc.set(0, 0, (int) width, (int) height);
        canvas.drawRect(rectSrc, red);
    }

    void calcMinMax() {

        // Min and max start from the newest value, so with no samples they are 0.
        min = ypoints[0];
        max = ypoints[0];
        double maxx = xpoints[0];
        for (int i = 0; i < maxPoints && i < pointCounter; i++) {
            if (ypoints[i] < min)
                min = ypoints[i];
            if (ypoints[i] > max)
                max = ypoints[i];
            double diff = maxx - xpoints[i];
            if (diff > xMinMaxRange)
                break;
        }
        // Equal min and max would make onDraw divide by zero. Example: all values 72 become the
        // range 71..73.
        if (max == min) {
            max += 1;
            min -= 1;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // The drawing depends on this size, which is updated on every layout pass.
        width = (double) (right - left);
        height = (double) (bottom - top);
    }

    long lastInvalidation = 0;
    final int repaintPeriode = 200;

    public void addPoint(long x, double y) {
        pointCounter++;
        // Multi point version. We move each value one slot towards the end.
        // This is pretty efficient when we have small array sizes
        System.arraycopy(xpoints, 0, xpoints, 1, xpoints.length - 1);
        System.arraycopy(ypoints, 0, ypoints, 1, ypoints.length - 1);
        ypoints[0] = y;
        xpoints[0] = x / 1000.0;
        // Invalidate the whole view with each call
        invalidate();
    }

    public void clear() {
        // Zeroing the values is not enough on its own; resetting pointCounter also stops onDraw
        // from connecting the old slots.
        for (int i = 0; i < maxPoints; i++) {
            ypoints[i] = 0;
            xpoints[i] = 0;
        }
        pointCounter = 0;
        invalidate();
    }
}
