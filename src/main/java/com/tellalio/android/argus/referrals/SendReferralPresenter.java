/*
 * Drives the send-referral screen. In onCreate it hides the invite button, starts fetching the
 * user's profile, and loads invite content from AZB.getReferralSettings() inside a Maybe, falling
 * back to built-in defaults when that returns null or fails. The resulting map fills the view's
 * image, title, subtitle and background colour. Once the profile arrives the invite button
 * appears. A tap then either prompts a signed-out user to log in or builds a referral link once,
 * caches it and hands it to ReferralsManager to share. onDestroy disposes the load, drops the
 * context and swaps in the no-op View.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

public class SendReferralPresenter implements SendReferralContract.Presenter,
        UserProfileRetriever.UserRetrieveListener {

    private static final String TAG = "SendReferralPresenter";

    /**
     * Holds the settings subscription so that onDestroy can dispose of it.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    private final UserProfileRetriever retriever;

    private Context context;
    private SendReferralContract.View view;
    private UserProfile userProfile;
    /**
     * Cached link. It stays null until a creation succeeds, so each tap tries again while it is
     * null.
     */
    private Uri generatedLink;

    public SendReferralPresenter(@NonNull Context context, @NonNull SendReferralContract.View view) {
        this.context = context;
        this.view = view;
        retriever = new UserProfileRetriever();
    }

    @Override
    public void onCreate() {
        // Stays hidden until onRetrieved supplies the profile that onSendInvitation needs to build
        // a link.
        view.setInviteButtonVisible(false);
        retriever.setRetrieveListener(this);
        retriever.retrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        loadAzbReferralData();
    }

    private void loadAzbReferralData() {

        view.showProgress(true);
        // A present map and a null map both end in onSuccess, so the subscriber receives a map
        // unless getReferralSettings throws.
        disposable.add(Maybe.create((MaybeEmitter<Map<String, Object>> emitter) -> {
            HashMap<String, Object> referral = AZB.getReferralSettings();

            if (referral != null) {
                emitter.onSuccess(referral);
            } else {
                emitter.onSuccess(createDefaultReferralData());
            }
            emitter.onComplete();
        })
                .compose(SchedulersHelper.<Map<String, Object>>ioMaybe())
                .subscribe(this::presentAzbData, error -> {
                    // A failure still reaches presentAzbData with the defaults, so the progress
                    // indicator is hidden on this path too.
                    Log.e(TAG, "Failed to get AZB settings", error);
                    presentAzbData(createDefaultReferralData());
                }));

    }

    /**
     * These keys match the ones read in presentAzbData and parseBackgroundColor. The colour is
     * stored as hex without a leading #.
     */
    private Map<String, Object> createDefaultReferralData() {
        Map<String, Object> data = new HashMap<>();
        data.put("backGroundColor", DefaultAzbData.BACKGROUND_COLOR);
        data.put("imageUrl", DefaultAzbData.IMAGE_URL);
        data.put("subtitle", DefaultAzbData.SUBTITLE);
        data.put("title", DefaultAzbData.TITLE);
        return data;
    }

    private void presentAzbData(Map<String, Object> data) {
        view.showProgress(false);
        // Expects the imageUrl, title and subtitle keys to be present, and turns each value into
        // text with toString.
        view.showInviteData(data.get("imageUrl").toString(),
                data.get("title").toString(),
                data.get("subtitle").toString());
        parseBackgroundColor(data);
    }

    private void parseBackgroundColor(Map<String, Object> data) {
        int parsedColor;
        try {
            // The stored colour has no #, so one is added: "4794be" becomes "#4794be", which
            // Color.parseColor turns into the opaque int 0xFF4794BE.
            String backgroundColor = String.format("#%s", data.get("backGroundColor").toString());
            parsedColor = Color.parseColor(backgroundColor);
        } catch (Throwable e) {
            // On a bad value the background is made transparent and the error is logged.
            view.setBackgroundColor(Color.TRANSPARENT);
            Log.e(TAG, "Failed to parse background color", e);
            return;
        }
        view.setBackgroundColor(parsedColor);
    }

    @Override
    public void onDestroy() {
        // clear disposes of the pending settings load and leaves the container usable.
        disposable.clear();
        context = null;
        // Later calls from the retriever or the subscription land on the no-op view instead of the
        // destroyed activity.
        view = SendReferralContract.View.NULL;
    }

    @Override
    public void onSendInvitation() {
        // With no session the user is signed out. A dialog that cannot be cancelled offers to open
        // login as an overlay, or to dismiss.
        if (SessionController.getDefaultSession() == null) {
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.invite_activate_title)
                    .setMessage(R.string.invite_activate_text)
                    .setPositiveButton(R.string.action_log_in, (dialog, whichButton) -> {
                        AuthenticationActivity.start(context, AuthenticationActivity.Params.SHOW_OVERLAY);
                    })
                    .setNegativeButton(R.string.action_cancel, (dialog, which) ->
                            dialog.cancel())
                    .create()
                    .show();
        } else {
            // The button is shown only after onRetrieved, and this also guards any tap that comes
            // before a profile is set.
            if (userProfile == null) {
                return;
            }
            ReferralsManager.shareReferralLink(getInvitationLink(), context);
        }
    }

    @Nullable
    private Uri getInvitationLink() {
        // Creation is skipped once a link is cached, or after onDestroy has nulled the context. A
        // null result is passed on, and ReferralsManager then shares its message with its fallback
        // address.
        if (generatedLink == null &&
                context != null) {
            generatedLink = ReferralsManager.createReferralLink(userProfile, context);
        }

        return generatedLink;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        this.userProfile = userProfile;
        view.setInviteButtonVisible(true);
    }

    /**
     * Built-in invite content, used when the settings are missing or fail to load.
     */
    static class DefaultAzbData {
        public static final String IMAGE_URL = "http://static.example/assets/invite.jpg";
        public static final String SUBTITLE = "When three friends use your link to sign up, they will each get one month of Premium.";
        public static final String TITLE = "INVITE 3 FRIENDS\nGET 1 MONTH PREMIUM";
        public static final String BACKGROUND_COLOR = "4794be";
    }
}
