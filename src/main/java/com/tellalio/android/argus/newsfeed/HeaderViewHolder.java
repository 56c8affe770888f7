/*
 * Builds a header row; inflate must run first because it creates the view and finds its text view,
 * after which fill sets the header text, and getView returns null until inflate has run.
 */
package com.tellalio.android.argus.newsfeed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;

public class HeaderViewHolder {

    private View view;
    private TextView textView;

    public void inflate(LayoutInflater layoutInflater) {
        view = layoutInflater.inflate(R.layout.type_header, null);
        textView = (TextView)view.findViewById(R.id.type_header_textview);
    }

    public void fill(String header) {
        textView.setText(header);
    }

    public View getView() {
        return view;
    }

}
