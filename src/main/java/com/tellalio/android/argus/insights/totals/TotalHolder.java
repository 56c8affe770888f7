/*
 * Holds one row of the totals list: it looks up the caption, value and separator views once when
 * created, and the adapter then sets their text and separator visibility on each bind.
 */
package com.tellalio.android.argus.insights.totals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;

public class TotalHolder extends RecyclerView.ViewHolder {
    private final TextView caption;
    private final TextView value;
    private final View separator;

    public TotalHolder(View itemView) {
        super(itemView);
        caption = itemView.findViewById(R.id.txt_caption);
        value = itemView.findViewById(R.id.txt_total_value);
        separator = itemView.findViewById(com.tellalio.android.caloriesbuddy.R.id.separator);
    }

    public void setCaption(String caption) {
        this.caption.setText(caption);
    }

    public void setValue(String value) {
        this.value.setText(value);
    }

    public void setSeparatorVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden separator takes no space in the row.
        separator.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
