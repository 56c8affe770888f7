/*
 * Wraps an inflated bubble view, binding its group text view through ButterKnife and switching
 * that view's background drawable between the selected and normal bubble shapes.
 */
package com.tellalio.android.argus.food.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;

public class BubbleViewHolder {

    @BindView(R.id.group_text)
    public TextView bubbleName;


    public BubbleViewHolder(View  view) {
        ButterKnife.bind(this, view);
    }

    public void setSelected(boolean selected) {
        bubbleName.setBackgroundResource(selected ?
                R.drawable.group_bubble_selected : R.drawable.group_bubble_normal);

    }
}
