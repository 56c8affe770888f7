/*
 * Shows a dialog that cannot be cancelled, binds its views from the layout, tints the next button
 * blue and the hint box white, and closes only when the next button is tapped.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.UiUtils;

/**
 * The second step of the meal plan intro overlay: points at the meal plan test; tapping next
 * closes it.
 */
public class InsightDetailsOverlayDialog extends Dialog {

    @BindView(R.id.arrow)
    protected AppCompatImageView arrow;
    @BindView(R.id.mealplanTestHint)
    protected RelativeLayout mealplanTestHint;
    @BindView(R.id.nextBtnView)
    protected RelativeLayout nextBtnView;

    public InsightDetailsOverlayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside do not close the dialog, so the next button is the only
        // way out.
        setCancelable(false);
        setContentView(R.layout.fragment_insight_details_overlay);
        // Binding must come after setContentView, because the views are looked up in the content
        // just set. The tinting and the click listener below use the bound fields, so they must
        // follow it.
        ButterKnife.bind(this);
        UiUtils.changeDrawableBackground(nextBtnView, getContext(), R.color.blue);
        UiUtils.changeDrawableBackground(mealplanTestHint, getContext(), R.color.white);
        nextBtnView.setOnClickListener(view -> dismiss());
    }
}
