package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;

import hell.layouts.CheckablesGroup;
import hell.views.Checkable;

/**
 * A ToggleButton whose font is an asset named in XML by the `typeface` attribute
 * (XMLCustomTypefaceTextView styleable). It is also a {@link Checkable} of the collection
 * library: its listeners hear every change of the checked state, and it can sit in a
 * {@link CheckablesGroup}.
 */
public class XMLTypefaceToggleButton extends AppCompatToggleButton implements Checkable {

    private hell.views.OnCheckedChangeListener onCheckedChangeListener;
    private CheckablesGroup.OnCheckedChangeCheckableGroupListener groupListener;
    private boolean broadcasting;

    public XMLTypefaceToggleButton(Context context) {
        this(context, null);
    }

    public XMLTypefaceToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyleToggle);
    }

    public XMLTypefaceToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypefaceFromAssets(context, TypefaceCache.readTypefaceAttr(context, attrs, defStyleAttr));
    }

    /** Uses the named asset font; a null or empty name keeps the current typeface. */
    public void setTypefaceFromAssets(Context context, String typefaceName) {
        if (typefaceName == null || typefaceName.isEmpty()) {
            return;
        }
        TypefaceCache.apply(this, context, typefaceName);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // The super constructor calls setChecked before the fields exist; a listener setting the
        // state again while being told is ignored.
        if (!changed || broadcasting) {
            return;
        }
        broadcasting = true;
        try {
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, checked);
            }
            if (groupListener != null) {
                groupListener.onCheckedChanged(this, checked);
            }
        } finally {
            broadcasting = false;
        }
    }

    @Override
    public void setOnCheckedChangeListener(hell.views.OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void setOnCheckedChangeGroupListener(CheckablesGroup.OnCheckedChangeCheckableGroupListener listener) {
        groupListener = listener;
    }
}
