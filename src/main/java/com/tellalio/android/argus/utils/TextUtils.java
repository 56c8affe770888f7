package com.tellalio.android.argus.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** String helpers: emptiness, capitalisation, styled two-part texts and asset typefaces. */
public final class TextUtils {

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private TextUtils() {
    }

    /** True for null or a zero-length text. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** The text with its first letter in upper case and the rest unchanged; null stays null. */
    public static String capitalise(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** Every line break (\r\n, \n or \r) becomes one space. */
    public static String replaceNewlineWithSpace(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("\\r\\n|\\n|\\r", " ");
    }

    /** Compares ignoring case; null sorts before any text. */
    public static int stringCompareIgnoreCase(String first, String second) {
        if (first == null) {
            return second == null ? 0 : -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareToIgnoreCase(second);
    }

    /** The text in bold. */
    public static CharSequence bold(CharSequence text) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The typeface of a font file in the assets (e.g. "fonts/x.ttf"), loaded once and cached; null
     * when it cannot be read.
     */
    public static Typeface loadTypefaceFromAssets(Context context, String assetPath) {
        if (context == null || assetPath == null) {
            return null;
        }
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
                    sTypefaces.put(assetPath, typeface);
                } catch (RuntimeException e) {
                    Log.w("TextUtils", "Cannot load typeface " + assetPath, e);
                }
            }
            return typeface;
        }
    }

    /**
     * first + separator + second, each part in its color; the second part is drawn at
     * secondSizeRatio of the text size and, when given, in the typeface's style.
     */
    public static CharSequence createSpannable(String first, int firstColor, String second, int secondColor,
                                               float secondSizeRatio, String separator, Typeface secondTypeface) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendColored(builder, first, firstColor);
        if (!isEmpty(second)) {
            if (separator != null) {
                builder.append(separator);
            }
            int start = builder.length();
            appendColored(builder, second, secondColor);
            builder.setSpan(new RelativeSizeSpan(secondSizeRatio), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (secondTypeface != null) {
                builder.setSpan(new StyleSpan(secondTypeface.getStyle()), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Two lines: the first in bold and its color, the second below it in its color at
     * secondLineRatio of the text size.
     */
    public static CharSequence createTwoLineSpannable(String boldText, int boldColor, String normalText, int normalColor,
                                                      float secondLineRatio) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = builder.length();
        appendColored(builder, boldText, boldColor);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!isEmpty(normalText)) {
            builder.append('\n');
            start = builder.length();
            appendColored(builder, normalText, normalColor);
            builder.setSpan(new RelativeSizeSpan(secondLineRatio), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Two lines, each in its color, the second at ratio of the first one's size.
     */
    public static CharSequence createCharSequenceRatio(CharSequence firstLine, int firstColor, CharSequence secondLine,
                                                       int secondColor, float ratio) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendColored(builder, firstLine, firstColor);
        if (!isEmpty(secondLine)) {
            builder.append('\n');
            int start = builder.length();
            appendColored(builder, secondLine, secondColor);
            builder.setSpan(new RelativeSizeSpan(ratio), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static void appendColored(SpannableStringBuilder builder, CharSequence text, int color) {
        if (isEmpty(text)) {
            return;
        }
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
