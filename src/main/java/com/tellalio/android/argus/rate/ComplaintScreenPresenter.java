/*
 * Supplies the title, labels and button listener for the complaint dialog in the rate-us flow. The
 * positive listener opens a bottom-anchored technical support dialog offering a knowledge base, a
 * suggestion form, a bug report and a cancel button. Each choice dismisses that dialog after
 * starting its target. The string label overloads return their input unchanged, and handleClick
 * does nothing here.
 */
package com.tellalio.android.argus.rate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.Map;

public class ComplaintScreenPresenter extends DialogPresenter {

    @Override
    public String getDialogTitle(Context context) {
        return context.getString(R.string.rater_screen_complaint_title);
    }



    @Override
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.complain_dialog_no);
    }

    @Override
    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.complain_dialog_yes);
    }

    @Override
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        // Returns a new listener on each call, bound to the given screen, whose activity is read
        // again at click time.
        return new PositiveButtonOnClickListener(screen);
    }

    @Override
    public void handleClick(Dialog dialog, Context context, Map<String, Object> registatrationResponse, TechnicalSupportPresenter.Screen screen, Button button, TextView msg) {

    }

    @Override
    public String getDialogNegativeLabel(String originalLabel) {
        return originalLabel;
    }

    @Override
    public String getDialogPositiveLabel(String originalLabel) {
        return originalLabel;
    }

    /**
     * Static, so it holds only the screen and no reference to the presenter.
     */
    private static class PositiveButtonOnClickListener implements DialogInterface.OnClickListener {

        private final TechnicalSupportPresenter.Screen screen;

        public PositiveButtonOnClickListener(TechnicalSupportPresenter.Screen screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The click is ignored when the screen's activity is gone or finishing, since a dialog
            // cannot be shown on it.
            if(ContextUtils.isGoneOrFinishing(screen.getActivity()))
                return;

            LayoutInflater layoutInflater = screen.getActivity().getLayoutInflater();
            // Inflated without a parent, so the root's layout parameters are dropped; the window
            // size is set explicitly below instead.
            View reportBugDialogView = layoutInflater.inflate(R.layout.custom_dialog_technical_support, null);

            final Dialog technicalSupportDialog = new Dialog(screen.getActivity(), R.style.MaterialDialogSheet);
            technicalSupportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            technicalSupportDialog.setContentView(reportBugDialogView);
            technicalSupportDialog.setCancelable(true);

            // Full width, content height and bottom gravity make the dialog sit as a sheet along
            // the bottom edge.
            technicalSupportDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            technicalSupportDialog.getWindow().setGravity(Gravity.BOTTOM);

            technicalSupportDialog.show();

            // Looked up from the dialog's content view. Each of these ids must exist in the
            // inflated layout, or the setText calls below throw.
            CenteredCustomFontView knowledgeBaseIcon = (CenteredCustomFontView)technicalSupportDialog.findViewById(R.id.knowledgeBaseIcon);

            CenteredCustomFontView suggestionIcon = (CenteredCustomFontView)technicalSupportDialog.findViewById(com.tellalio.android.caloriesbuddy.R.id.suggestionIcon);

            CenteredCustomFontView reportBugIcon = (CenteredCustomFontView)technicalSupportDialog.findViewById(R.id.reportBugIcon);

            CenteredCustomFontView exitIcon = (CenteredCustomFontView)technicalSupportDialog.findViewById(com.tellalio.android.caloriesbuddy.R.id.cancelIcon);



            // Each icon's text comes from ArgusIconMap by key.
            knowledgeBaseIcon.setText(ArgusIconMap.getInstance().get("knowledge_base"));
            suggestionIcon.setText(ArgusIconMap.getInstance().get("technical_suggestion"));
            reportBugIcon.setText(ArgusIconMap.getInstance().get("report_bug"));
            exitIcon.setText(ArgusIconMap.getInstance().get("cancel"));

            technicalSupportDialog.findViewById(R.id.knowledgeBase).setOnClickListener(view -> {
                Intent knowledgeBaseActivity = new Intent(screen.getActivity(), KnowledgeBaseActivity.class);
                screen.getActivity().startActivity(knowledgeBaseActivity);
                technicalSupportDialog.dismiss();
            });

            technicalSupportDialog.findViewById(R.id.giveSuggestion).setOnClickListener(view -> {
                Intent suggestionActivity = new Intent(screen.getActivity(), SuggestionActivity.class);
                screen.getActivity().startActivity(suggestionActivity);
                technicalSupportDialog.dismiss();
            });

            // Opens the bug report through a new TechnicalSupportPresenter, with null as its
            // second argument.
            technicalSupportDialog.findViewById(R.id.reportBug).setOnClickListener(view -> {
                TechnicalSupportPresenter technicalSupportPresenter = new TechnicalSupportPresenter();
                technicalSupportPresenter.open(screen, null);
                technicalSupportDialog.dismiss();
            });

            // Cancel only dismisses; setCancelable(true) also lets the back key close the dialog.
            technicalSupportDialog.findViewById(R.id.dialogButtonCancel).setOnClickListener(view -> {
                technicalSupportDialog.dismiss();
            });
        }
    }
}
