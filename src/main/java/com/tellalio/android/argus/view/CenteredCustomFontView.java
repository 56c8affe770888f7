package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;

/**
 * A font-icon view: its text is one glyph of the bundled icon font, drawn centred in the view.
 * The glyph is set as text (a value of {@link ArgusIconMap} or {@link MaterialDesignIconMap}), or
 * by name with {@link #setArgusIconMapKey} / the `argusIconMapKey` and `materialIconMapKey` XML
 * attributes. The `typeface` attribute may name another font asset; by default the Argus icon
 * font is used, or the Material Design one when the glyph came from that map.
 */
public class CenteredCustomFontView extends AppCompatTextView {

    public CenteredCustomFontView(Context context) {
        this(context, null);
    }

    public CenteredCustomFontView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CenteredCustomFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);

        String typefaceName = TypefaceCache.readTypefaceAttr(context, attrs, defStyleAttr);
        String argusKey = null;
        String materialKey = null;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CenteredCustomFontView, defStyleAttr, 0);
            try {
                argusKey = array.getString(R.styleable.CenteredCustomFontView_argusIconMapKey);
                materialKey = array.getString(R.styleable.CenteredCustomFontView_materialIconMapKey);
            } finally {
                array.recycle();
            }
        }

        if (typefaceName == null || typefaceName.isEmpty()) {
            typefaceName = materialKey != null ? MaterialDesignIconMap.FONT_ASSET : ArgusIconMap.FONT_ASSET;
        }
        TypefaceCache.apply(this, context, typefaceName);

        if (argusKey != null) {
            setArgusIconMapKey(argusKey);
        } else if (materialKey != null) {
            setText(MaterialDesignIconMap.getInstance().get(materialKey));
        }
    }

    /** Shows the Argus icon font glyph stored under the given name (nothing for an unknown name). */
    public void setArgusIconMapKey(String key) {
        setText(ArgusIconMap.getInstance().get(key));
    }

    /**
     * Sets the glyph size in pixels (for example a dimension read from resources). The float
     * overload keeps the platform's scaled-pixel meaning.
     */
    public void setTextSize(int sizePx) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    /** Uses the named asset font for the glyphs. */
    public void setTypefaceFromAssets(Context context, String typefaceName) {
        TypefaceCache.apply(this, context, typefaceName);
    }
}
