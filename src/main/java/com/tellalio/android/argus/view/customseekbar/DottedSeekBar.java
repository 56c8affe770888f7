/*
 * Draws extra marks on top of the standard seek bar. Dots, captions and numbers are each a list of
 * elements, and every element's position is a progress value. xForProgress turns that value into
 * an x coordinate, and onDraw paints dots on the track, captions in the top padding and numbers in
 * the bottom padding. Each setter swaps in a list and redraws. The knob is hidden by removing the
 * thumb drawable and shown again by putting back the one saved.
 */
package com.tellalio.android.argus.view.customseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.tellalio.android.argus.goals.DottedSeekBarElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar with dots on the track at chosen progress values, a caption above and a number
 * below chosen values. The knob can be hidden until the user picks a value. When opened from the
 * IHR screens, captions and numbers are drawn in white on the darker background.
 */
public class DottedSeekBar extends AppCompatSeekBar {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint captionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Three density-independent pixels turned into screen pixels: at density 2.0 the dot radius is
     * 6 px.
     */
    private final float dotRadius;

    /**
     * These lists are never null, because each setter swaps a null argument for an empty list, so
     * onDraw can loop over them without checks. A list is kept as given, so later edits to it show
     * up on the next redraw.
     */
    private List<DottedSeekBarElement<Integer>> dots = new ArrayList<>();
    private List<DottedSeekBarElement<String>> captions = new ArrayList<>();
    private List<DottedSeekBarElement<String>> numbers = new ArrayList<>();
    /**
     * Picks the text colour in applyTextColors: white when true, dark grey when false.
     */
    private boolean openedFromIHR;
    /**
     * The thumb saved by hideKnob so that showKnob can put it back.
     */
    private Drawable knob;
    private boolean knobHidden;

    public DottedSeekBar(Context context) {
        this(context, null);
    }

    public DottedSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public DottedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotPaint.setColor(Color.GRAY);
        // Captions and numbers share one 12 sp size, so one padding value below fits both rows.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        captionPaint.setTextSize(textSize);
        captionPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(textSize);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        // The flag is still false when the constructor runs, so the text starts dark grey until
        // openedFrom is called.
        applyTextColors();
        // Room for the caption row above and the number row below the track.
        int extra = (int) (textSize * 1.6f);
        // The extra space is added on top of any padding from XML or style. For a 36 px text size
        // it is 57 px (36 × 1.6 = 57.6, cut to an int) at the top and at the bottom. A later
        // setPadding call would remove this space.
        setPadding(getPaddingLeft(), getPaddingTop() + extra, getPaddingRight(), getPaddingBottom() + extra);
    }

    private void applyTextColors() {
        int color = openedFromIHR ? Color.WHITE : Color.DKGRAY;
        captionPaint.setColor(color);
        numberPaint.setColor(color);
        invalidate();
    }

    /** True when shown inside the IHR screens. */
    public void openedFrom(boolean openedFromIHR) {
        this.openedFromIHR = openedFromIHR;
        // Redraws straight away, because applyTextColors invalidates the view.
        applyTextColors();
    }

    public void setDotsPosition(List<DottedSeekBarElement<Integer>> dots) {
        this.dots = dots != null ? dots : new ArrayList<DottedSeekBarElement<Integer>>();
        invalidate();
    }

    public void setCaptions(List<DottedSeekBarElement<String>> captions) {
        this.captions = captions != null ? captions : new ArrayList<DottedSeekBarElement<String>>();
        invalidate();
    }

    /**
     * Sets the colour first and then the list, and each step asks for a redraw.
     */
    public void setCaptions(List<DottedSeekBarElement<String>> captions, boolean openedFromIHR) {
        openedFrom(openedFromIHR);
        setCaptions(captions);
    }

    public void setNumbers(List<DottedSeekBarElement<String>> numbers) {
        this.numbers = numbers != null ? numbers : new ArrayList<DottedSeekBarElement<String>>();
        invalidate();
    }

    public void setNumbers(List<DottedSeekBarElement<String>> numbers, boolean openedFromIHR) {
        openedFrom(openedFromIHR);
        setNumbers(numbers);
    }

    /** Hides the knob (no value chosen yet); the bar still takes touches. */
    public void hideKnob() {
        // Without this guard, a second hide would save the already-null thumb over the real one,
        // and showKnob could never bring it back.
        if (!knobHidden) {
            // Saved before setThumb(null), while getThumb still returns the drawable.
            knob = getThumb();
            knobHidden = true;
            setThumb(null);
        }
    }

    public void showKnob() {
        // Does nothing unless the knob was hidden, so a stray call cannot set the thumb to a stale
        // or null drawable.
        if (knobHidden) {
            knobHidden = false;
            setThumb(knob);
        }
    }

    public boolean isKnobHidden() {
        return knobHidden;
    }

    /**
     * Maps progress onto the space between the left and right padding. With a width of 400,
     * padding of 20 on each side, max 100 and progress 25, the track is 360 wide and x = 20 + 360
     * × 0.25 = 110. When max is 0 or less, every mark sits at the left padding.
     */
    private float xForProgress(int progress) {
        int max = getMax();
        float trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float fraction = max > 0 ? progress / (float) max : 0f;
        return getPaddingLeft() + trackWidth * fraction;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The vertical middle of the content area, where the track is drawn, so the dots sit on
        // it.
        float trackY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (DottedSeekBarElement<Integer> dot : dots) {
            canvas.drawCircle(xForProgress(dot.getPosition()), trackY, dotRadius, dotPaint);
        }
        for (DottedSeekBarElement<String> caption : captions) {
            // The caption baseline sits above the content area by the font's descent, so the text
            // ends just above the track inside the extra top padding.
            canvas.drawText(String.valueOf(caption.getValue()), xForProgress(caption.getPosition()),
                    getPaddingTop() - captionPaint.descent(), captionPaint);
        }
        for (DottedSeekBarElement<String> number : numbers) {
            // ascent is negative, so this puts the baseline below the content area by the text
            // height, and the number starts just under the track.
            canvas.drawText(String.valueOf(number.getValue()), xForProgress(number.getPosition()),
                    getHeight() - getPaddingBottom() - numberPaint.ascent(), numberPaint);
        }
    }
}
