/* Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the members this app calls, drawing simple charts on a Canvas. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * A chart with an x axis and a left and right y axis. Points map linearly from the axis ranges
 * into the content area; line data sets are drawn as lines with circles, scatter data sets as
 * icons or dots. Touching the chart selects the nearest point (by x) and tells the listener;
 * touching outside any data clears the selection.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean highlightPerDrag = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Only stored in this stub, which never zooms; in MPAndroidChart, enabling pinch zoom scales
     * both axes together.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    /**
     * Only stored here, since this stub has no zooming, while MPAndroidChart zooms in on a double
     * tap when this is enabled.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoom;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return highlightPerDrag;
    }

    @Override
    public void notifyDataSetChanged() {
        float xMin = 0f, xMax = 1f, yMin = 0f, yMax = 1f;
        if (!isEmpty()) {
            xMin = data.getXMin();
            xMax = data.getXMax();
            yMin = data.getYMin();
            yMax = data.getYMax();
        }
        xAxis.calculate(xMin, xMax);
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
    }

    private float px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private void computeContent() {
        float labelSpace = px(24);
        float left = getPaddingLeft() + (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? px(36) : px(8));
        float right = getWidth() - getPaddingRight() - (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? px(36) : px(8));
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP || xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM || xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        float t = getPaddingTop() + (xLabels && top ? labelSpace : px(8));
        float b = getHeight() - getPaddingBottom() - (xLabels && bottom ? labelSpace : px(8));
        content.set(left, t, Math.max(left + 1, right), Math.max(t + 1, b));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pixel positions are valid from the first layout on, before anything is drawn.
        computeContent();
    }

    /** Pixel x of a value on the x axis. */
    public float xToPixel(float x) {
        float range = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        return content.left + (range == 0 ? 0 : (x - xAxis.getAxisMinimum()) / range * content.width());
    }

    /** Pixel y of a value on the given y axis. */
    public float yToPixel(float y, YAxis axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return content.bottom - (range == 0 ? 0 : (y - axis.getAxisMinimum()) / range * content.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeContent();
        if (isEmpty()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(sp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(getNoDataText(), getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawData(canvas);
        drawHighlight(canvas);
        // This stub never draws the legend kept by Chart, whereas MPAndroidChart draws it below
        // the chart when it is enabled.
        if (getDescription().isEnabled()) {
            textPaint.setColor(getDescription().getTextColor());
            textPaint.setTextSize(sp(getDescription().getTextSize()));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(getDescription().getText(), content.right, getHeight() - getPaddingBottom() - px(4), textPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(px(1));
        float[] values = xAxis.getLabelValues();
        boolean bottom = xAxis.getPosition() != XAxis.XAxisPosition.TOP && xAxis.getPosition() != XAxis.XAxisPosition.TOP_INSIDE;
        float axisY = bottom ? content.bottom : content.top;
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            for (float v : values) {
                float x = xToPixel(v);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        }
        if (xAxis.isDrawLabelsEnabled()) {
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextSize(sp(xAxis.getTextSize()));
            textPaint.setTextAlign(Paint.Align.CENTER);
            float y = bottom ? content.bottom + px(4) - textPaint.ascent() : content.top - px(4);
            for (float v : values) {
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(v, xAxis), xToPixel(v), y, textPaint);
            }
        }
        // Limit line labels are never drawn in this stub, unlike MPAndroidChart, which draws the
        // label next to the line.
        for (LimitLine line : xAxis.getLimitLines()) {
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(px(line.getLineWidth()));
            float x = xToPixel(line.getLimit());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(px(1));
        float[] values = axis.getLabelValues();
        if (axis.isDrawGridLinesEnabled()) {
            paint.setColor(axis.getGridColor());
            for (float v : values) {
                float y = yToPixel(v, axis);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() < 0 && axis.getAxisMaximum() > 0) {
            paint.setColor(axis.getZeroLineColor());
            float y = yToPixel(0, axis);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        for (LimitLine line : axis.getLimitLines()) {
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(px(line.getLineWidth()));
            float y = yToPixel(line.getLimit(), axis);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        paint.setStrokeWidth(px(1));
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getAxisLineColor());
            float x = left ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        if (axis.isDrawLabelsEnabled()) {
            textPaint.setColor(axis.getTextColor());
            textPaint.setTextSize(sp(axis.getTextSize()));
            textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? content.left - px(4) : content.right + px(4);
            for (float v : values) {
                float y = yToPixel(v, axis) - (textPaint.ascent() + textPaint.descent()) / 2f;
                canvas.drawText(axis.getValueFormatter().getAxisLabel(v, axis), x, y, textPaint);
            }
        }
    }

    private void drawData(Canvas canvas) {
        canvas.save();
        canvas.clipRect(content.left - px(12), content.top - px(12), content.right + px(12), content.bottom + px(12));
        // Every set is placed using the left axis range here, whatever its axis dependency, while
        // MPAndroidChart maps each set to the left or right axis it depends on.
        List<DataSet<? extends Entry>> sets = data.getAllDataSets();
        for (DataSet<? extends Entry> set : sets) {
            if (set instanceof LineDataSet) {
                drawLineSet(canvas, (LineDataSet) set);
            } else {
                // Any set that is not a line set, bar sets included, is drawn here as icons or
                // dots, unlike MPAndroidChart, which draws each kind of set in its own way.
                drawScatterSet(canvas, set);
            }
            if (set.isDrawValuesEnabled() && set.getValueTextSize() > 0) {
                textPaint.setColor(set.getValueTextColor());
                textPaint.setTextSize(sp(set.getValueTextSize()));
                textPaint.setTextAlign(Paint.Align.CENTER);
                for (Entry e : set.getValues()) {
                    // Value labels use the x axis formatter in this stub, while MPAndroidChart
                    // formats them with the data set's own value formatter.
                    canvas.drawText(getXAxis().getValueFormatter().getFormattedValue(e.getY()),
                            xToPixel(e.getX()), yToPixel(e.getY(), axisLeft) - px(6), textPaint);
                }
            }
        }
        canvas.restore();
    }

    private void drawLineSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getValues();
        if (entries.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = xToPixel(e.getX());
            float y = yToPixel(e.getY(), axisLeft);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(px(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            for (Entry e : entries) {
                canvas.drawCircle(xToPixel(e.getX()), yToPixel(e.getY(), axisLeft), px(set.getCircleRadius()), paint);
            }
        }
    }

    private void drawScatterSet(Canvas canvas, DataSet<? extends Entry> set) {
        float size = set instanceof ScatterDataSet ? px(((ScatterDataSet) set).getScatterShapeSize()) : px(15);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getColor());
        for (Entry e : set.getValues()) {
            float x = xToPixel(e.getX());
            float y = yToPixel(e.getY(), axisLeft);
            Drawable icon = e.getIcon();
            if (icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) size;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) size;
                icon.setBounds((int) (x - w / 2f), (int) (y - h / 2f), (int) (x + w / 2f), (int) (y + h / 2f));
                icon.draw(canvas);
            } else {
                canvas.drawCircle(x, y, size / 2f, paint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlighted == null || data == null) {
            return;
        }
        List<DataSet<? extends Entry>> sets = data.getAllDataSets();
        if (highlighted.getDataSetIndex() < 0 || highlighted.getDataSetIndex() >= sets.size()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(px(1));
        paint.setColor(sets.get(highlighted.getDataSetIndex()).getHighLightColor());
        canvas.drawLine(highlighted.getXPx(), content.top, highlighted.getXPx(), content.bottom, paint);
        canvas.drawLine(content.left, highlighted.getYPx(), content.right, highlighted.getYPx(), paint);
    }

    /** The point nearest (in x) to the touch, or null when there is no data. */
    public Highlight getHighlightByTouchPoint(float touchX, float touchY) {
        if (isEmpty()) {
            return null;
        }
        computeContent();
        List<DataSet<? extends Entry>> sets = data.getAllDataSets();
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < sets.size(); i++) {
            DataSet<? extends Entry> set = sets.get(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (Entry e : set.getValues()) {
                float x = xToPixel(e.getX());
                float y = yToPixel(e.getY(), axisLeft);
                float distance = Math.abs(x - touchX) + Math.abs(y - touchY) * 0.01f;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), x, y, i);
                }
            }
        }
        return best;
    }

    private Entry entryFor(Highlight h) {
        DataSet<? extends Entry> set = data.getAllDataSets().get(h.getDataSetIndex());
        for (Entry e : set.getValues()) {
            if (e.getX() == h.getX() && e.getY() == h.getY()) {
                return e;
            }
        }
        return null;
    }

    /** Selects the point (null clears the selection) and tells the listener. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry entry = h != null && data != null ? entryFor(h) : null;
        highlighted = entry != null ? h : null;
        if (callListener && selectionListener != null) {
            if (highlighted == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(entry, highlighted);
            }
        }
        invalidate();
    }

    /**
     * Touch in this stub only selects points; there is no dragging, scaling or fling as
     * MPAndroidChart offers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag over the chart.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                selectAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (highlightPerDrag) {
                    selectAt(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void selectAt(float x, float y) {
        computeContent();
        if (!content.contains(x, y)) {
            highlightValue(null, true);
            return;
        }
        Highlight h = getHighlightByTouchPoint(x, y);
        if (h == null) {
            highlightValue(null, true);
        } else if (highlighted == null || highlighted.getX() != h.getX() || highlighted.getY() != h.getY()
                || highlighted.getDataSetIndex() != h.getDataSetIndex()) {
            highlightValue(h, true);
        }
    }
}
