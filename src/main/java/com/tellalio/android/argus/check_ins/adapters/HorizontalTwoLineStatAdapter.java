/*
 * The adapter is built with resource id 0 and makes its own TextView for each row rather than
 * inflating a layout. It reuses convertView only when that is already a TextView. Every row is
 * disabled, so the strip only displays figures.
 */
package com.tellalio.android.argus.check_ins.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tellalio.android.argus.check_ins.details.sections.fragments.StatDisplayElement;

import java.util.List;

/**
 * Shows each figure as a centered value with its caption below, smaller.
 */
public class HorizontalTwoLineStatAdapter extends ArrayAdapter<StatDisplayElement> {

    /**
     * The caption is drawn at 60% of the view's text size; for example, 20sp text gives a 12sp
     * caption.
     */
    private static final float SECOND_LINE_RATIO = 0.6f;

    public HorizontalTwoLineStatAdapter(Context context, List<StatDisplayElement> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is dropped and a new TextView is made.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        StatDisplayElement item = getItem(position);
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (item != null) {
            // A null value gives an empty first line, and a caption still goes on its own line
            // below it.
            text.append(item.getFirstLine() != null ? item.getFirstLine() : "");
            if (item.getSecondLine() != null) {
                text.append('\n');
                int start = text.length();
                text.append(item.getSecondLine());
                // The span covers only the caption, from just after the line break to the end.
                text.setSpan(new RelativeSizeSpan(SECOND_LINE_RATIO), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        return textView;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row can be clicked or selected.
        return false;
    }
}
