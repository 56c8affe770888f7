/*
 * Presents the complaint dialog whose positive button leads the user to an online feedback form.
 * Building the positive listener logs a feedback event to both the Facebook and CleverTap loggers.
 * Clicking that button starts a user profile request, and the form opens in a full-screen web view
 * only when onRetrieved receives a profile.
 */
package com.tellalio.android.argus.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.facebook.appevents.AppEventsLogger;

public class ComplainFormDialogPresenter extends ComplaintScreenPresenter implements
        UserProfileRetriever.UserRetrieveListener {

    private static final String FORM_TEMPLATE_URL =
            "https://docs.google.com/forms/d/e/FEEDBACK_FORM_ID_PLACEHOLDER/viewform?usp=sf_link";

    private Context context;
    private AppEventsLogger mEventsLogger;

    @Override
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        Context screenContext = screen.getActivity();
        // Falls back to the application context when the screen has no activity. The events are
        // logged when the listener is built, not when the button is clicked.
        mEventsLogger = AppEventsLogger.newLogger(screenContext != null ? screenContext :
                AppContextProvider.getContext());
        mEventsLogger.logEvent("Rater_Feedback");
        logCleverTapEvent("Rater - Leave Feedback");
        return (dialog, wchich)-> {
            requestUserProfile();
        };
    }

    private static void logCleverTapEvent(String eventName) {
        CleverTapEventsLogger logger = new CleverTapEventsLogger();
        logger.logEvent(eventName);
    }


    /**
     * This presenter registers itself as the listener, so the result comes back in onRetrieved.
     */
    private void requestUserProfile() {
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        userProfileRetriever.retrieveCurrentProfile();

    }

    /**
     * Uses the same string as the parent presenter; each label call also keeps the passed context.
     */
    @Override
    public String getDialogNegativeLabel(Context context) {
        this.context = context;
        return context.getString(R.string.complain_dialog_no);
    }

    @Override
    public String getDialogPositiveLabel(Context context) {
        this.context = context;
        return context.getString(R.string.complain_dialog_yes);
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // A null profile opens nothing; otherwise the form page opens with the boolean flag set to
        // false.
        if (userProfile != null) {
            FullScreenWebViewActivity.start(Uri.parse(String.format(FORM_TEMPLATE_URL,
                    userProfile.getEmail(),
                    userProfile.getId(),
                    "com.tellalio.android.caloriesbuddy"
                    )),
                    false);
        }
    }
}
