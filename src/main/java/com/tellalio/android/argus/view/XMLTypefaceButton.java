package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button whose font is an asset named in XML by the `typeface` attribute
 * (XMLCustomTypefaceTextView styleable).
 */
public class XMLTypefaceButton extends AppCompatButton {

    public XMLTypefaceButton(Context context) {
        this(context, null);
    }

    public XMLTypefaceButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public XMLTypefaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
}
