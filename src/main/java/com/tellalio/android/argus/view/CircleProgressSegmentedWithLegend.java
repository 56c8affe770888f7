/*
 * Builds a vertical stack in code: a FrameLayout holding the ring view with the two text views
 * centred over it, and a horizontal legend row beneath. The segment list and the three colours
 * live in fields that the inner RingView reads when it draws. Each setter updates a field and
 * calls refresh, which rebuilds every legend entry and invalidates the ring so that onDraw picks
 * up the new values. A segment's colour comes from colorOfSegment by its index, so each legend
 * entry has the same colour as its arc.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.calories.fragment.CircleProgressSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A ring of progress segments (one per meal) over a blank track, with two lines of text in the
 * middle and a legend of the segments below. Segments follow each other clockwise from the top,
 * each as many degrees as its angle, with a small gap between them. Segment colours run from the
 * "from" colour for the first segment to the "to" colour for the last.
 */
public class CircleProgressSegmentedWithLegend extends LinearLayout {

    /**
     * Degrees left blank at the end of each segment when there are two or more segments, so that
     * neighbouring segments are visibly apart.
     */
    private static final float GAP_DEGREES = 2f;

    private final RingView ringView;
    private final XMLTypefaceTextView upperText;
    private final XMLTypefaceTextView lowerText;
    private final LinearLayout legend;

    private final List<CircleProgressSegment> segments = new ArrayList<>();
    /**
     * These defaults draw every segment white on a light grey track until the setters are called.
     */
    private int colorFrom = Color.WHITE;
    private int colorTo = Color.WHITE;
    private int blankProgressColor = Color.LTGRAY;

    public CircleProgressSegmentedWithLegend(Context context) {
        this(context, null);
    }

    public CircleProgressSegmentedWithLegend(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressSegmentedWithLegend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout circle = new FrameLayout(context);
        ringView = new RingView(context);
        circle.addView(ringView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        upperText = new XMLTypefaceTextView(context);
        upperText.setGravity(Gravity.CENTER);
        upperText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        lowerText = new XMLTypefaceTextView(context);
        lowerText.setGravity(Gravity.CENTER);
        texts.addView(upperText);
        texts.addView(lowerText);
        circle.addView(texts, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Height 0 with weight 1 gives the circle whatever height is left after the legend has
        // been measured.
        addView(circle, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        legend = new LinearLayout(context);
        legend.setOrientation(HORIZONTAL);
        legend.setGravity(Gravity.CENTER);
        addView(legend, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getUpperText() {
        return upperText;
    }

    public TextView getLowerText() {
        return lowerText;
    }

    public void setColorFrom(int color) {
        colorFrom = color;
        refresh();
    }

    public void setColorTo(int color) {
        colorTo = color;
        refresh();
    }

    /** The track colour, given as a colour resource id (or, failing that, as a colour). */
    public void setBlankProgressColor(int colorResOrColor) {
        // getColor throws NotFoundException for a value that is not a colour resource id, and in
        // that case the value itself is used as the colour.
        try {
            blankProgressColor = ContextCompat.getColor(getContext(), colorResOrColor);
        } catch (Resources.NotFoundException e) {
            blankProgressColor = colorResOrColor;
        }
        refresh();
    }

    public void setSegments(List<CircleProgressSegment> newSegments) {
        segments.clear();
        if (newSegments != null) {
            segments.addAll(newSegments);
        }
        refresh();
    }

    public List<CircleProgressSegment> getSegments() {
        // Returns a copy, so changes a caller makes to it do not alter what is drawn.
        return new ArrayList<>(segments);
    }

    /**
     * Blends each ARGB channel linearly from colorFrom to colorTo by index and truncates toward
     * zero. With three segments the fractions are 0, 0.5 and 1, so a red channel going from 0 to
     * 255 gives 0, 127 and 255. With zero or one segment the method returns colorFrom, which also
     * avoids dividing by zero.
     */
    int colorOfSegment(int index) {
        if (segments.size() <= 1) {
            return colorFrom;
        }
        float fraction = index / (float) (segments.size() - 1);
        int a = (int) (Color.alpha(colorFrom) + (Color.alpha(colorTo) - Color.alpha(colorFrom)) * fraction);
        int r = (int) (Color.red(colorFrom) + (Color.red(colorTo) - Color.red(colorFrom)) * fraction);
        int g = (int) (Color.green(colorFrom) + (Color.green(colorTo) - Color.green(colorFrom)) * fraction);
        int b = (int) (Color.blue(colorFrom) + (Color.blue(colorTo) - Color.blue(colorFrom)) * fraction);
        return Color.argb(a, r, g, b);
    }

    private void refresh() {
        legend.removeAllViews();
        for (int i = 0; i < segments.size(); i++) {
            CircleProgressSegment segment = segments.get(i);
            XMLTypefaceTextView item = new XMLTypefaceTextView(getContext());
            // The first letter is upper-cased in the default locale. An empty meal type gives an
            // empty name, so that entry shows only a space before the calories; "lunch" with 450
            // becomes "Lunch 450".
            String name = segment.mealType.isEmpty() ? "" :
                    segment.mealType.substring(0, 1).toUpperCase(Locale.getDefault()) + segment.mealType.substring(1);
            item.setText(name + " " + segment.calories);
            item.setTextColor(colorOfSegment(i));
            // 6 dp converted to pixels with the display density, used as padding on every side of
            // each legend entry.
            int padding = (int) (6 * getResources().getDisplayMetrics().density);
            item.setPadding(padding, padding, padding, padding);
            legend.addView(item);
        }
        // The ring holds no copy of the data, so invalidating it is enough to make it redraw from
        // the current segments and colours.
        ringView.invalidate();
        invalidate();
    }

    /** Draws the track and the segments. */
    private final class RingView extends android.view.View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();

        RingView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.BUTT);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The stroke is 8% of the smaller side, and the square is inset by that much so the
            // half-stroke on each edge stays inside the view. For example, a 400 by 300 view gives
            // a stroke of 24, a size of 276, a left of 62 and a top of 12.
            float stroke = Math.min(getWidth(), getHeight()) * 0.08f;
            paint.setStrokeWidth(stroke);
            float size = Math.min(getWidth(), getHeight()) - stroke;
            float left = (getWidth() - size) / 2f;
            float top = (getHeight() - size) / 2f;
            bounds.set(left, top, left + size, top + size);

            // The track is a full oval in the blank colour, and the segments are painted over it.
            paint.setColor(blankProgressColor);
            canvas.drawOval(bounds, paint);

            // -90 degrees is twelve o'clock, and positive sweeps run clockwise from there.
            float start = -90f;
            for (int i = 0; i < segments.size(); i++) {
                float sweep = segments.get(i).angle;
                // A segment with a zero or negative angle is skipped without moving the start
                // point, so it takes no room on the ring.
                if (sweep <= 0) {
                    continue;
                }
                paint.setColor(colorOfSegment(i));
                // The gap is taken only from the drawn length, and start still advances by the
                // full sweep, so later segments keep their positions. A drawn arc is never shorter
                // than 0.5 degrees. For example, sweeps of 90 and 1 draw 88 degrees from -90, then
                // 0.5 degrees from 0.
                float drawn = segments.size() > 1 ? Math.max(sweep - GAP_DEGREES, 0.5f) : sweep;
                canvas.drawArc(bounds, start, drawn, false, paint);
                start += sweep;
            }
        }
    }
}
