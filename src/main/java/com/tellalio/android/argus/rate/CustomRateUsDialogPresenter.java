/*
 * Rate-us dialog presenter whose negative button hands off to ComplainFormDialogPresenter,
 * optionally with texts read from a rater configuration map.
 */
package com.tellalio.android.argus.rate;

import android.content.Context;
import android.content.DialogInterface;

import com.tellalio.android.argus.R;

import java.util.HashMap;
import java.util.Map;

public class CustomRateUsDialogPresenter extends RateUsDialogPresenter {

    private String title;
    private String leftbtn;
    private String rightbtn;
    private Map<String, Object> cmRater;

    public CustomRateUsDialogPresenter() {
    }

    /**
     * Reads "text", "leftButtonText" and "rightButtonText" from
     * cmRater["two_step_rater"]["rater2"]. Both nested values must be HashMaps and each text must
     * be non-null, since they are cast and toString is called. When either key is missing, the
     * texts stay null.
     */
    public CustomRateUsDialogPresenter(Map<String, Object> cmRater) {
        this.cmRater = cmRater;
        if (this.cmRater.containsKey("two_step_rater")) {
            HashMap<String, Object> tworatermap = (HashMap<String, Object>) this.cmRater.get("two_step_rater");
            if (tworatermap.containsKey("rater2")) {
                HashMap<String, Object> rater2map = (HashMap<String, Object>) tworatermap.get("rater2");
                this.title = rater2map.get("text").toString();
                this.leftbtn = rater2map.get("leftButtonText").toString();
                this.rightbtn = rater2map.get("rightButtonText").toString();
            }

        }
    }

    @Override
    public String getDialogTitle(Context context) {
        return context.getString(R.string.rate_us_dialog_title_format);
    }

    @Override
    public DialogInterface.OnClickListener getNegativeListener(TechnicalSupportPresenter.Screen screen) {
        // With a map, the complaint dialog gets these texts, null if the map lacked them; without
        // one, its single-argument showDialog is used. The rate-us dialog is dismissed after the
        // complaint dialog is shown.
        return (dialog, which) -> {
            ComplainFormDialogPresenter complainFormDialogPresenter = new ComplainFormDialogPresenter();
            if (cmRater != null) {
                complainFormDialogPresenter.showDialog(screen, this.title, this.leftbtn, this.rightbtn, cmRater);
            } else {
                complainFormDialogPresenter.showDialog(screen);
            }
            dialog.dismiss();
        };
    }

}
