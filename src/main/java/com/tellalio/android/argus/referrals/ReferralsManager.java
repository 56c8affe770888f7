package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ShareIntentBuilder;
import com.tellalio.android.instantheartrate.IhrPreferencesManager;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which represents and handles all referral's related actions.
 */
public class ReferralsManager {

    /**
     * Key name for referring user id in json object.
     */
    public static final String USER_ID = "user_id";
    /**
     * Key name for referring user name.
     */
    public static final String USER_NAME = "user_name";

    /**
     * Action name that onUserSignedUp reports to Branch when a referred user registers.
     */
    private final static String ACTION_REGISTERED = "register";

    /**
     * Keys of the metadata sent with the register action. They are separate from USER_ID, which
     * keys the referral link's own metadata.
     */
    private static final String REFERRING_USER_ID = "referringUserId";
    private static final String REFERRED_USER_ID = "referredUserId";
    private static final String REFERRAL_TITLE = "Referral";


    /**
     * Specify an identity for the user so that it is uniquely identified by a non-Branch unique identifier.
     * An example of a use of this is to track user behavior across multiple devices. E.g. credits earned on one device can be seen from another.
     *
     * @param userId user identity
     * @see Branch#setIdentity(String)
     */
    public static void logIn(String userId) {
        logIn(userId, null);
    }

    /**
     * Specify an identity for the user so that it is uniquely identified by a non-Branch unique identifier.
     * An example of a use of this is to track user behavior across multiple devices. E.g. credits earned on one device can be seen from another.
     *
     * @param userId user identity
     * @param callback callback for event processing {@link Branch.BranchReferralInitListener}
     * @see Branch#setIdentity(String, Branch.BranchReferralInitListener)
     */
    public static void logIn(String userId, Branch.BranchReferralInitListener callback) {
        if (!isBranchEnabled()) {
            return;
        }
        Branch.getInstance(AppContextProvider.getContext())
                .setIdentity(userId, callback);
    }

    /**
     * This method should be called if you know that a different person will be using the app from that point onwards.
     * A common example is a single device used by multiple users.
     *
     * @see Branch#logout()
     */
    public static void logout() {
        if (!isBranchEnabled()) {
            return;
        }
        Branch.getInstance(AppContextProvider.getContext()).logout();
    }

    /**
     * Builds a short Branch link whose metadata carries the referring user's id under USER_ID and
     * display name under USER_NAME. A new install later reads these back. Returns null when Branch
     * produces no URL.
     */
    @Nullable
    public static Uri createReferralLink(UserProfile referringUser, Context context) {
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setTitle(REFERRAL_TITLE)
                .setContentMetadata(
                        new ContentMetadata()
                                .addCustomMetadata(USER_ID, referringUser.getId())
                                .addCustomMetadata(USER_NAME, getUserName(referringUser)));
        branchUniversalObject.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);

        // Returns the URL directly rather than through a callback; a null result becomes a null
        // Uri below.
        String link = branchUniversalObject.getShortUrl(context, new LinkProperties());

        return link != null ? Uri.parse(link) : null;
    }

    /**
     * Joins first and last name with one space. A null part is printed as the text "null".
     */
    private static String getUserName(UserProfile profile) {
        return String.format("%s %s", profile.getFirstName(), profile.getLastName());
    }

    /**
     * Opens a system chooser with the invitation text. A null link still shares a message, filled
     * with the fixed invite URL from formatShareMessage.
     */
    public static void shareReferralLink(@Nullable Uri referralLink, Context context) {
        if (!isBranchEnabled()) {
            return;
        }
        String message = formatShareMessage(referralLink, context);

        Intent intent = new ShareIntentBuilder()
                .setMessage(message)
                .build();
        context.startActivity(Intent.createChooser(intent,
                context.getString(R.string.sharing_share_via_caption)));
    }

    private static String formatShareMessage(@Nullable Uri referralLink, Context context) {
        if (referralLink != null) {
            return context.getString(R.string.referral_invitation_text_format,
                    context.getString(R.string.app_name),
                    referralLink.toString());
        }
        // With no generated link, the same template gets a fixed invite URL, so the message always
        // has a link.
        return context.getString(R.string.referral_invitation_text_format,
                context.getString(R.string.app_name),
                "https://referral.example/invite");
    }


    /**
     * Call it when user sign up in case if user was referred by another user.
     * @param referredUserId referred user id
     */
    public static void onUserSignedUp(String referredUserId) {
        if (!isBranchEnabled()) {
            return;
        }
        Context context = AppContextProvider.getContext();
        JSONObject referralParams = null;
        try {
            referralParams = getReferralParams(context);
            // getString throws JSONException when the params lack USER_ID. It is caught below, so
            // a sign-up without a referrer reports nothing.
            String referringUserId = referralParams.getString(USER_ID);

            // An empty id also counts as no referrer.
            if (!TextUtils.isEmpty(referringUserId)) {
                JSONObject registeredMetadata = createRegisteredMetadata(referredUserId, referringUserId);
                Branch.getInstance(context).userCompletedAction(ACTION_REGISTERED, registeredMetadata);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the params from the latest open if they name a referrer. Otherwise it falls back to the
     * first install's params, so a referral still counts after later opens without one.
     */
    private static JSONObject getReferralParams(Context context) throws JSONException {
        JSONObject latestReferringParams = Branch.getInstance(context).getLatestReferringParams();
        boolean hasInvitedUser = !TextUtils.isEmpty(latestReferringParams.optString(USER_ID));
        return hasInvitedUser ? latestReferringParams : Branch.getInstance(context).getFirstReferringParams();
    }


    /**
     * A put failure is only logged, and the object is returned with whatever was filled so far.
     */
    private static JSONObject createRegisteredMetadata(String referredUserId, String referringUserId) {
        JSONObject registeredMetadata = new JSONObject();
        try {
            registeredMetadata.put(REFERRING_USER_ID, referringUserId);
            registeredMetadata.put(REFERRED_USER_ID, referredUserId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return registeredMetadata;
    }


    /**
     * True when either the latest or the first referring params carry a non-empty USER_ID.
     */
    public static boolean isUserFromReferral() {
        Context context = AppContextProvider.getContext();

        try {
            String referringUser = getReferralParams(context).optString(USER_ID);
            return !TextUtils.isEmpty(referringUser);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Becomes false for good once IhrPreferencesManager records the welcome screen as visited.
     */
    public static boolean shouldShowReferralScreen() {
        return isUserFromReferral() && !IhrPreferencesManager.isReferralWelcomeVisited();
    }

    /**
     * logIn, logout, shareReferralLink and onUserSignedUp return early when this is false.
     */
    public static boolean isBranchEnabled() {
        return true;
    }
}
