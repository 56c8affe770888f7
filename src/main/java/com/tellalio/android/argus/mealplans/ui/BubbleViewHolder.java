/*
 * Holds the bound bubble label and swaps its background between the selected and normal drawables,
 * keeping isSelected in step with the change.
 */
package com.tellalio.android.argus.mealplans.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;

public class BubbleViewHolder {
    @BindView(R.id.group_text)
    public TextView bubbleName;

    public boolean isSelected = false;

    public BubbleViewHolder(View view) {
        // Fills bubbleName, so this must run before setSelected, which dereferences it.
        ButterKnife.bind(this, view);
    }

    public void setSelected(boolean value) {
        bubbleName.setBackgroundResource(value ? R.drawable.group_bubble_selected : R.drawable.group_bubble_normal);
        this.isSelected = value;
    }
}
