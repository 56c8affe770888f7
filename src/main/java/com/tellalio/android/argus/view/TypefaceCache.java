package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.tellalio.android.argus.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets once and keeps them, so that the many XML typeface views
 * do not read the same font file again. A name may be given as a full asset path
 * ("fonts/roboto_medium.ttf") or as a bare font name ("roboto_medium"), which is looked up under
 * "fonts/" with a ".ttf" ending.
 */
final class TypefaceCache {

    private static final String LOG_TAG = "TypefaceCache";
    private static final String FONTS_DIR = "fonts/";
    private static final String FONT_EXTENSION = ".ttf";

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private TypefaceCache() {
    }

    static String toAssetPath(String name) {
        String path = name.trim();
        if (!path.contains("/")) {
            path = FONTS_DIR + path;
        }
        if (!path.endsWith(".ttf") && !path.endsWith(".otf")) {
            path = path + FONT_EXTENSION;
        }
        return path;
    }

    /**
     * The typeface of the named asset, or null when the name is empty or the asset cannot be
     * read.
     */
    static Typeface get(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        String path = toAssetPath(name);
        synchronized (CACHE) {
            if (CACHE.containsKey(path)) {
                return CACHE.get(path);
            }
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext() != null
                        ? context.getApplicationContext().getAssets() : context.getAssets(), path);
            } catch (RuntimeException e) {
                Log.w(LOG_TAG, "Cannot load font " + path, e);
            }
            CACHE.put(path, typeface);
            return typeface;
        }
    }

    /** Reads the `typeface` attribute of XMLCustomTypefaceTextView, or null when absent. */
    static String readTypefaceAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return null;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XMLCustomTypefaceTextView, defStyleAttr, 0);
        try {
            return array.getString(R.styleable.XMLCustomTypefaceTextView_typeface);
        } finally {
            array.recycle();
        }
    }

    /**
     * Sets the named asset font on the view, keeping the view's style (bold, italic). Does nothing
     * when the name is empty or the font is missing, so the view keeps its current typeface.
     */
    static void apply(TextView view, Context context, String name) {
        if (view.isInEditMode()) {
            return;
        }
        Typeface typeface = get(context, name);
        if (typeface != null) {
            Typeface current = view.getTypeface();
            int style = current != null ? current.getStyle() : Typeface.NORMAL;
            view.setTypeface(typeface, style);
        }
    }
}
