/*
 * Upper-cases the text with the default locale. When the input is Spanned and its length does not
 * change, each span is set again at its old offsets on the upper-cased copy.
 */
package com.tellalio.android.argus.check_ins.timeline.decorators;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Locale;

/**
 * Upper-cases a text, keeping its spans.
 */
public class UpperCaseDecorator implements TextDecorator {
    private static final long serialVersionUID = 1L;

    @Override
    public CharSequence decorate(CharSequence text) {
        if (text == null) {
            return null;
        }
        String upper = text.toString().toUpperCase(Locale.getDefault());
        // Case mapping can change the length, for example "ß" becomes "SS", so the old offsets
        // would no longer fit; then the spans are dropped and a plain String is returned.
        if (!(text instanceof Spanned) || upper.length() != text.length()) {
            return upper;
        }
        Spanned spanned = (Spanned) text;
        SpannableStringBuilder builder = new SpannableStringBuilder(upper);
        for (Object span : spanned.getSpans(0, spanned.length(), Object.class)) {
            builder.setSpan(span, spanned.getSpanStart(span), spanned.getSpanEnd(span), spanned.getSpanFlags(span));
        }
        return builder;
    }
}
