package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A slot of the GPS screens that shows one measured value: the value, its unit and a short
 * description below. A layout may give the three text views as children (in that order);
 * otherwise the slot creates them. Decorators fill the texts; the whole slot (the container) can
 * be dimmed.
 */
public class DetailedValue extends LinearLayout {

    private TextView valueView;
    private TextView unitView;
    private TextView descriptionView;

    public DetailedValue(Context context) {
        this(context, null);
    }

    public DetailedValue(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailedValue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureViews();
    }

    private void ensureViews() {
        if (valueView != null) {
            return;
        }
        TextView[] found = new TextView[3];
        int count = 0;
        for (int i = 0; i < getChildCount() && count < 3; i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                found[count++] = (TextView) child;
            }
        }
        for (int i = count; i < 3; i++) {
            found[i] = new XMLTypefaceTextView(getContext());
            found[i].setGravity(Gravity.CENTER);
            addView(found[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        valueView = found[0];
        unitView = found[1];
        descriptionView = found[2];
    }

    public TextView getValueView() {
        ensureViews();
        return valueView;
    }

    public TextView getUnitView() {
        ensureViews();
        return unitView;
    }

    public TextView getDescriptionView() {
        ensureViews();
        return descriptionView;
    }

    public View getContainerView() {
        return this;
    }

    public void setValue(CharSequence value) {
        getValueView().setText(value);
    }

    public void setUnit(CharSequence unit) {
        getUnitView().setText(unit);
    }

    public void setDescription(CharSequence description) {
        getDescriptionView().setText(description);
    }
}
