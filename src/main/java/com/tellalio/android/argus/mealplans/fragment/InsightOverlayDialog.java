/*
 * Shows a full-window overlay dialog that the user cannot cancel. It inflates
 * fragment_insight_overlay, binds its views and recolors the backgrounds of five of them. When
 * nextBtnView is tapped, it shows InsightDetailsOverlayDialog and then dismisses itself after half
 * a second.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.UiUtils;

public class InsightOverlayDialog extends Dialog {

    @BindView(R.id.arrow1)
    protected AppCompatImageView arrow1;
    @BindView(R.id.upArrow)
    protected AppCompatImageView upArrow;
    @BindView(com.tellalio.android.caloriesbuddy.R.id.learnMore)
    protected LinearLayout learnMore;
    @BindView(R.id.learnMorehint)
    protected RelativeLayout learnMorehint;
    @BindView(R.id.mealplanTestHint)
    protected RelativeLayout mealplanTestHint;
    @BindView(R.id.nextBtnView)
    protected RelativeLayout nextBtnView;
    @BindView(R.id.measurementTooltipView)
    protected RelativeLayout measurementTooltipView;
    @BindView(R.id.measurementView)
    protected LinearLayout measurementView;
    @BindView(R.id.arrow)
    protected AppCompatImageView arrow;
    @BindView(R.id.generateReport)
    protected Button insightButton;

    public InsightOverlayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the content, so touches outside and the back key do not close the overlay.
        setCancelable(false);
        setContentView(R.layout.fragment_insight_overlay);
        // Binding must follow setContentView because the views are looked up in the window's
        // content.
        ButterKnife.bind(this);
        // Each panel's background drawable is recolored through UiUtils, using the dialog's
        // context for color lookup.
        UiUtils.changeDrawableBackground(measurementView, getContext(), R.color.food_details_tag_text_color);
        UiUtils.changeDrawableBackground(nextBtnView, getContext(), R.color.blue);
        UiUtils.changeDrawableBackground(measurementTooltipView, getContext(), R.color.white);
        UiUtils.changeDrawableBackground(mealplanTestHint, getContext(), R.color.white);
        UiUtils.changeDrawableBackground(learnMorehint, getContext(), R.color.white);
        // The next dialog is shown first and this one is dismissed 500 ms later, so the two
        // overlap briefly instead of leaving a gap between them.
        nextBtnView.setOnClickListener(view -> {
            (new InsightDetailsOverlayDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)).show();
            // A new Handler created in the click handler posts to the thread that runs the click.
            new Handler().postDelayed(() -> {
                dismiss();
            },500);

        });
    }


    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so super does not close it; back keeps it open.
        super.onBackPressed();
        // Only requests a garbage collection; the runtime may ignore it.
        System.gc();
    }

}
