/*
 * Binds one keyboard tile view to a GpsTextViewHolderElement. fill copies the caption and mirrors
 * the element's selected flag in both the text style and the root view's selected state.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;

/**
 * A tile of the GPS customize keyboard: the figure's caption, bold while it is selected.
 */
public class GpgViewHolder {

    private final View mRootView;
    private final TextView mTextView;

    public GpgViewHolder(View rootView) {
        mRootView = rootView;
        mTextView = rootView.findViewById(R.id.gps_keyboard_element_text);
    }

    public void fill(GpsTextViewHolderElement element) {
        mTextView.setText(element.getDescription());
        // A null typeface keeps the default font family and changes only its style.
        mTextView.setTypeface(null, element.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        mRootView.setSelected(element.isSelected());
    }

    public void attachOnClickListener(View.OnClickListener listener) {
        mRootView.setOnClickListener(listener);
    }
}
