/*
 * A custom ViewGroup that shows a single right-aligned text display in a font loaded from assets.
 * init builds and adds the TextView with placeholder text. onLayout then sizes and positions it
 * from the group's own height on every layout pass. setDim switches its text colour between the on
 * and dim colours.
 */
package com.tellalio.android.instantheartrate.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.instantheartrate.utils.Utils;

public class MonitorViewLCD extends ViewGroup {

    public TextView lcd;
    TextView lcdBack;
    boolean isDim = false;
    Typeface lcdFont;
    int colorOn = Color.argb(255, 255, 255, 255);
    int colorDim = Color.argb(255, 255, 255, 255);
    int colorBack = Color.argb(25, 255, 255, 255);

    public TextView measurementLabel;

    public MonitorViewLCD(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public MonitorViewLCD(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MonitorViewLCD(Context context) {
        super(context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MonitorViewLCD(Context context, AttributeSet attributeSet, int i, int j) {
        super(context, attributeSet, i, j);
        init();
    }

    void init() {
        lcdFont = TextUtils.loadTypefaceFromAssets(
                getContext(), getResources().getString(R.string.font_path_textmeone_regular));

        lcd = new TextView(getContext());
        lcd.setTypeface(lcdFont);
        lcd.setText("00");
        // Utils.getInstance also caches the display density that dp2px reads; this size lasts only
        // until the first layout overrides it.
        lcd.setTextSize(Utils.getInstance(getContext()).dp2px(50));
        lcd.setTextColor(colorOn);
        lcd.setGravity(Gravity.RIGHT);
        lcd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(lcd);
    }

    public void blink(int maxCount) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // The text view is shifted up by 30% of the height and keeps its bottom at the group's
        // bottom, so the large glyphs fit. A 100 px tall group gives a span from -30 to 100 and
        // 128 px text.
        lcd.layout(0, -(int) ((bottom - top) * .3f), right - left, bottom - top);

        lcd.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (bottom - top) * 1.28f);
    }


    public void setDim(boolean dim) {
        // The colour changes only when the state flips, so repeated calls with the same value do
        // nothing.
        if (dim != isDim) {
            lcd.setTextColor(dim ? colorDim : colorOn);
            isDim = dim;
        }
    }
}
