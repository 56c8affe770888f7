/*
 * Holds the views of one check-in form row, which ButterKnife finds in the row view and exposes as
 * public fields for adapters to fill. The checkmark view is given a fixed icon glyph as soon as
 * the holder is created.
 */
package com.tellalio.android.argus.addmulticheckin.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.caloriesbuddy.R;

import javax.annotation.Nullable;

public class RowViewHolder extends RecyclerView.ViewHolder {
    public final View view;
    @BindView(com.tellalio.android.argus.R.id.item_checkin_form_text)
    public TextView itemName;
    @BindView(com.tellalio.android.argus.R.id.item_checkin_form_value)
    public EditText itemValue;
    @BindView(R.id.item_checkin_form_action_label)
    public TextView actionLabel;
    @BindView(com.tellalio.android.argus.R.id.item_unit_type)
    public TextView unitType;
    @BindView(com.tellalio.android.argus.R.id.background)
    public ViewGroup background;
    @BindView(com.tellalio.android.argus.R.id.checkmark_icon)
    public CenteredCustomFontView checkmark;
    /**
     * Optional binding: the row layout may omit this view and the icon below, leaving the field
     * null, so callers must check before using it.
     */
    @BindView(com.tellalio.android.argus.R.id.bottomDivider)
    @Nullable
    public RelativeLayout bottomDivider;
    @BindView(com.tellalio.android.argus.R.id.item_checkin_form_icon)
    @Deprecated
    @Nullable
    public CenteredCustomFontView icon;

    public RowViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        // Binding must come before the checkmark line below, which would otherwise see a null
        // field.
        ButterKnife.bind(this, itemView);
        // The glyph is looked up by key in the shared icon map.
        checkmark.setText(ArgusIconMap.getInstance().get("argus-close2"));
    }
}
