/*
 * Non-cancelable, two-step hint overlay shown as a dialog. onCreate sets the layout, binds the
 * views through ButterKnife and recolours four panels, then one button drives the flow. The first
 * tap swaps the meal-plan hint and its arrow for the learn-more hint and its arrow, and relabels
 * the button. A tap while the button already shows the got-it text dismisses the dialog. The
 * button's text is the only record of which step the overlay is on.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class OverlayDialog extends Dialog {

    @BindView(com.tellalio.android.caloriesbuddy.R.id.nextbtn)
    protected XMLTypefaceTextView nextBtn;

    @BindView(R.id.takeMealPlan)
    protected RelativeLayout takeMealPlan;

    @BindView(R.id.arrow)
    protected AppCompatImageView arrow;

    @BindView(R.id.arrow1)
    protected AppCompatImageView arrow1;

    @BindView(com.tellalio.android.caloriesbuddy.R.id.learnMore)
    protected LinearLayout learnMore;

    @BindView(R.id.learnMorehint)
    protected RelativeLayout learnMorehint;

    @BindView(R.id.mealplanTestHint)
    protected RelativeLayout mealplanTestHint;

    @BindView(R.id.nextBtnView)
    protected RelativeLayout nextBtnView;

    public OverlayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setContentView(R.layout.fragment_tranparent);

        // Binding must follow setContentView, because the generated binder searches the window's
        // decor view and throws when a required view is missing; the background calls below rely
        // on the bound fields.
        ButterKnife.bind(this);
        UiUtils.changeDrawableBackground(nextBtnView, getContext(), R.color.blue);
        UiUtils.changeDrawableBackground(takeMealPlan, getContext(), R.color.green_color);
        UiUtils.changeDrawableBackground(mealplanTestHint, getContext(), R.color.white);
        UiUtils.changeDrawableBackground(learnMorehint, getContext(), R.color.white);


        nextBtnView.setOnClickListener(e -> {
            // The comparison with the localized got-it string ignores case, so if the layout
            // already starts with that text the first tap dismisses.
            if (nextBtn.getText().toString().equalsIgnoreCase(getContext().getString(R.string.gotit))) {
                dismiss();
            } else {
                nextBtn.setText(R.string.gotit);
                learnMore.setVisibility(View.VISIBLE);
                learnMorehint.setVisibility(View.VISIBLE);
                arrow1.setVisibility(View.VISIBLE);
                mealplanTestHint.setVisibility(View.INVISIBLE);
                takeMealPlan.setVisibility(View.INVISIBLE);
                arrow.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With setCancelable(false) the base Dialog back handling does not cancel, so the back key
        // does not close the overlay.
        super.onBackPressed();
        System.gc();
    }
}
