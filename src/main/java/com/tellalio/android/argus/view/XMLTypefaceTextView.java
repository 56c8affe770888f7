package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose font is an asset named in XML by the `typeface` attribute
 * (XMLCustomTypefaceTextView styleable) or set later with {@link #setTypefaceFromAssets}.
 */
public class XMLTypefaceTextView extends AppCompatTextView {

    private String typefaceName;

    public XMLTypefaceTextView(Context context) {
        this(context, null);
    }

    public XMLTypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public XMLTypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypefaceFromAssets(context, TypefaceCache.readTypefaceAttr(context, attrs, defStyleAttr));
    }

    /**
     * Uses the named asset font. A null or empty name, or a font that cannot be read, keeps the
     * current typeface.
     */
    public void setTypefaceFromAssets(Context context, String typefaceName) {
        if (typefaceName == null || typefaceName.isEmpty()) {
            return;
        }
        this.typefaceName = typefaceName;
        TypefaceCache.apply(this, context, typefaceName);
    }

    /** The asset font name last applied, or null. */
    public String getTypefaceName() {
        return typefaceName;
    }
}
