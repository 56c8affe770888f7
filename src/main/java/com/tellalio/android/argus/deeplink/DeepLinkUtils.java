/*
 * Builds and checks deep-link URIs for the app's own scheme. Constants hold the scheme, authority,
 * path and query-key pieces, and static factories join them through Uri.Builder or string
 * concatenation into URIs for web pages, check-in creation, food adding and feedback. isAppScheme
 * and applySchemeIfRelative sort and complete incoming URIs, counting a relative URI as the app's
 * own. Two small parsers pull values out of '#'- and '&'-separated strings. All members are
 * static, and no mutable state is shared.
 */
package com.tellalio.android.argus.deeplink;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.TemplateDefinition;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;

public final class DeepLinkUtils {
    private static final String LOG_TAG = "DeepLinkUtils";

    /**
     * Schemes
     */
    public static final String SCHEME = "com.tellalio.android.caloriesbuddy";
    // This constant is and should be the same as scheme, it's only for semantic reason
    public static final String SCHEME_ANDROID_CALORIEMAMA = "com.tellalio.android.caloriesbuddy";
    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_HTTP = "http";
    public static final String FILE_SCHEME = "file";
    /**
     * Accepted by isAppScheme alongside SCHEME, but compared case-sensitively, while SCHEME is
     * matched ignoring case.
     */
    public static final String SCHEME_COMPATIBILITY = "com.tellalio.iphone.argus";
    public static final String SCHEME_ANDROID_COMPATIBILITY = "com.tellalio.android.argus";
    public static final String OPEN_URL_SCHEME_HTTPS = "openurl";

    public static final String SCHEME_ANDROID_HEARTRATE_PAID = "com.tellalio.instantheartrate.full";
    public static final String SCHEME_ANDROID_HEARTRATE_FREE = "si.modula.android.instantheartrate";


    /**
     * Authorities
     */
    public static final String AUTHORITY_NEWS_FEED = "newsfeed";
    public static final String AUTHORITY_CHECK_INS = "checkins";
    public static final String AUTHORITY_FRIENDS = "friends";
    public static final String AUTHORITY_MY_ACTIVITY = "myactivity";
    public static final String AUTHORITY_INSIGHTS = "insights";
    public static final String AUTHORITY_NOTIFICATIONS = "notifications";
    public static final String AUTHORITY_DISCOVER = "discover";
    public static final String AUTHORITY_DEVICES = "devices";
    public static final String AUTHORITY_CALORIES = "calories";
    public static final String AUTHORITY_ASSET = "asset";
    public static final String AUTHORITY_SHOW_LAUNCHER_OR_SIGN_IN = "open-launcher-signin";
    public static final String AUTHORITY_CLOSE = "";
    public static final String AUTHORITY_ASSET_PURCHASE = "purchase";
    public static final String AUTHORITY_CHECK_IN = "checkin";
    public static final String AUTHORITY_USER = "user";
    public static final String AUTHORITY_SHARE = "share";
    public static final String AUTHORITY_GROUPS = "groups";
    public static final String AUTHORITY_GROUP = "group";
    public static final String AUTHORITY_CHALLENGE = "challenge";
    public static final String AUTHORITY_LIFECOIN = "lifeCoin";
    public static final String AUTHORITY_WEB = "web";
    public static final String AUTHORITY_ACCEPT_FRIEND_REQUEST = "friendRequest";
    public static final String AUTHORITY_MEALPLANS = "mealPlans";
    public static final String AUTHORITY_EMAIL_FRIEND_REQUEST = "emailfriendrequest";
    public static final String AUTHORITY_WATER = "water";
    public static final String AUTHORITY_ADD_FOOD = "add_food";
    public static final String AUTHORITY_TOKEN = "token";
    public static final String AUTHORITY_SIGNOUT = "signout";
    public static final String AUTHORITY_WELLNESS_CHAT = "wellnessChat";
    public static final String COACH_CHAT = "coachChat";
    public static final String AUTHORITY_SECUREWEB = "secureweb";
    public static final String AUTHORITY_AGAMATRIX = "agamatrix";
    public static final String AUTHORITY_STARTERKIT_PROMOTION = "starterKit";
    public static final String AUTHORITY_PREMIUM = "premium";

    /**
     * Android Bluetooth user friendly URLs
     */
    public static final String AUTHORITY_AZAMATRIX = "devices/bluetooth-bgm-jazz2/pair";
    public static final String BLUETOOTH_BGM_JAZZ = "bluetooth-bgm-jazz2";
    public static final String BLUETOOTH_PAIR = "pair";

    /**
     * Paths
     */
    public static final String PATH_DASHBOARD = "dashboard";
    public static final String PATH_FIND = "find";
    public static final String PATH_RECORDER = "recorder";
    /**
     * The recorder paths already hold a slash, so joining them after AUTHORITY_CHECK_INS gives a
     * three-level URI such as checkins/recorder/pause.
     */
    public static final String PATH_RECORDER_PAUSE = PATH_RECORDER + "/pause";
    public static final String PATH_RECORDER_RESUME = PATH_RECORDER + "/resume";
    public static final String PATH_RECORDER_STOP = PATH_RECORDER + "/stop";
    public static final String PATH_ADD = "add";
    public static final String PATH_SETUP = "setup";


    public static final String SETTINGS = "settings";
    public static final String REFERRAL = "referral";
    public static final String TRIAL = "trial";
    /**
     * Params
     */
    public static final String PARAM_ADD_WAY_KEY = "addway";
    public static final String PARAM_ADD_WAY_VALUE_LOG = "log";
    public static final String PARAM_ADD_WAY_VALUE_RECORD = "record";

    public static final String PARAM_USER_ID_KEY = "userid";
    public static final String PARAM_TYPE_KEY = "type";
    public static final String PARAM_SUBTYPE_KEY = "subtype";
    public static final String PARAM_JSON_KEY = "json";
    public static final String PARAM_TAGS_KEY = "tags";
    public static final String PARAM_CODE_KEY = "code";
    public static final String PARAM_HOLIDAY_PROMO = "holidayPromo";
    /**
     * A format template, not a Uri: getAddFoodUri fills the %s with the meal id, unencoded.
     */
    public static final String URI_ADD_FOOD = SCHEME + "://" + AUTHORITY_ADD_FOOD + "/?meal=%s";
    /**
     * Each fixed Uri is parsed once when the class loads and is shared by all callers.
     */
    public static final Uri URI_MY_ACTIVITY = Uri.parse(SCHEME + "://" + AUTHORITY_MY_ACTIVITY);
    public static final Uri URI_NOTIFICATIONS = Uri.parse(SCHEME + "://" + AUTHORITY_NOTIFICATIONS);
    public static final Uri URI_NEWS_FEED = Uri.parse(SCHEME + "://" + AUTHORITY_NEWS_FEED);
    public static final Uri URI_DISCOVER = Uri.parse(SCHEME + "://" + AUTHORITY_DISCOVER);
    public static final Uri URI_EMAIL_FRIEND_REQUEST = Uri.parse(SCHEME + "://" + AUTHORITY_EMAIL_FRIEND_REQUEST);
    public static final Uri URI_SIGN_OUT = Uri.parse(SCHEME + "://" + AUTHORITY_SIGNOUT);
    public static final Uri URI_DEVICES = Uri.parse(SCHEME + "://" + AUTHORITY_DEVICES);
    public static final Uri URI_CALORIES_SETUP = Uri.parse(SCHEME + "://" + AUTHORITY_CALORIES + "/" + PATH_SETUP);
    public static final Uri URI_RECORDER = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER);
    public static final Uri URI_RECORDER_PAUSE = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_PAUSE);
    public static final Uri URI_RECORDER_RESUME = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_RESUME);
    public static final Uri URI_RECORDER_STOP = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_STOP);
    public static final Uri URI_ASSETS = Uri.parse(SCHEME + "://" + AUTHORITY_ASSET);
    public static final Uri WATER_URI = Uri.parse(SCHEME + "://" + AUTHORITY_WATER);
    public static final Uri URI_CALORIES_DASHBOARD = Uri.parse(SCHEME + "://" + AUTHORITY_CALORIES + "/" + PATH_DASHBOARD);
    /**
     * PARAM_HOLIDAY_PROMO is used here as a path segment, not as a query key, giving
     * starterKit/holidayPromo.
     */
    public static final Uri URI_PROMOTION_SETUP = Uri.parse(SCHEME + "://" + AUTHORITY_STARTERKIT_PROMOTION + "/" + PARAM_HOLIDAY_PROMO);
    public static final Uri URI_PRIMIUM_TRIAL = Uri.parse(SCHEME + "://" + AUTHORITY_PREMIUM + "/" + TRIAL);
    public static final Uri URI_PROMO_CODE = Uri.parse(SCHEME + "://" + SETTINGS + "/" + REFERRAL);

    public static final String PARAM_URL = "url";

    /**
     * Pairing uri for the bluetooth glucose meter
     */
    public static final Uri URI_AZAMATRIX_SETUP = Uri.parse(SCHEME + "://" + AUTHORITY_AZAMATRIX);


    /**
     * Url declaration for BE in web view
     */
    private static final String PART_URL_IN_WEB = "/web?url=";

    /**
     * Null gives false. Any relative URI, meaning one with no scheme such as "//newsfeed", gives
     * true. Otherwise the scheme must be SCHEME in any case, or exactly one of the two
     * compatibility schemes.
     */
    public static boolean isAppScheme(final Uri uri) {
        if (uri == null) {
            return false;
        }

        if (uri.isRelative()) {
            return true;
        }

        return SCHEME.equalsIgnoreCase(uri.getScheme()) ||
                SCHEME_COMPATIBILITY.equals(uri.getScheme()) ||
                SCHEME_ANDROID_COMPATIBILITY.equals(uri.getScheme());
    }

    /**
     * Get a new Uri object for web
     *
     * @param url the url to navigate to
     * @return new uri pointing to the url in a web page
     */
    public static Uri newWebUri(final String url) {
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(DeepLinkUtils.SCHEME);
        uriBuilder.authority(DeepLinkUtils.AUTHORITY_WEB);
        // Decoding first stops an already-encoded url from being encoded twice, since
        // appendQueryParameter encodes the value again.
        String decodeUrl = Uri.decode(url);
        /**
         * A decoded url may itself be a web deep link path ("/web?url=..."),
         * in which case only the nested url is kept.
         */
        if (decodeUrl.startsWith(PART_URL_IN_WEB)) {
            decodeUrl = decodeUrl.replace(PART_URL_IN_WEB, "");
        }
        uriBuilder.appendQueryParameter(DeepLinkUtils.PARAM_URL, decodeUrl);
        return uriBuilder.build();
    }

    /**
     * <p>
     * Get the uri to add a check-in.
     * </p>
     *
     * @return the uri for adding the check-in, or null if it could not be created.
     */
    public static Uri newCheckInAddUri(ActivityDefinition activityDefinition) {
        // Stays null if any step below throws, so callers must handle a null result.
        Uri addCheckInUri = null;

        // Throwable is caught, so a null activityDefinition (a NullPointerException at
        // getTemplate) or a JSON serialization failure is logged and yields null instead of
        // propagating.
        try {
            final Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(DeepLinkUtils.SCHEME);
            uriBuilder.authority(DeepLinkUtils.AUTHORITY_CHECK_INS);
            uriBuilder.appendPath(DeepLinkUtils.PATH_ADD);

            final TemplateDefinition template = activityDefinition.getTemplate();

            // Without a template, type and subtype travel as separate query parameters, for
            // example checkins/add?type=T&subtype=S. Subtype is added only when non-null.
            if (template == null) {
                final String type = activityDefinition.getType();
                final String subType = activityDefinition.getSubtype();
                uriBuilder.appendQueryParameter(DeepLinkUtils.PARAM_TYPE_KEY, type);

                if (subType != null) {
                    uriBuilder.appendQueryParameter(DeepLinkUtils.PARAM_SUBTYPE_KEY, subType);
                }
            } else {
                final String type = activityDefinition.getType();
                final String subType = activityDefinition.getSubtype();

                // With a template, type, the optional subtype and the template's value are packed
                // into one JSON object, sent as the single "json" query parameter.
                final ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
                objectNode.put(PARAM_TYPE_KEY, type);

                if (subType != null) {
                    objectNode.put(PARAM_SUBTYPE_KEY, subType);
                }

                objectNode.put("value", template.getValue());

                // Serialization uses the shared mapper, and appendQueryParameter URL-encodes the
                // resulting JSON text.
                uriBuilder.appendQueryParameter(PARAM_JSON_KEY, ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(objectNode));
            }

            addCheckInUri = uriBuilder.build();
        } catch (final Throwable throwable) {
            Log.e(LOG_TAG, "Could not create uri for deep link!", throwable);
        }

        return addCheckInUri;
    }

    /**
     * Get a uri that when navigated to will allow a user to send us feedback.
     *
     * @param context     to get stuff such as version code and version string.
     * @param userProfile the user's profile to grab stuff such as id and email if available.
     * @return The uri that when navigated will allow a user to send us feedback.
     */
    public static Uri newFeedbackUri(final Context context, final UserProfile userProfile) {
        // Each default is "%3F", an already URL-encoded question mark. It can be concatenated
        // directly when the real value is unavailable or its encoding fails.
        String encodedVersionName = "%3F";
        String versionString = "%3F";

        if (context != null) {
            try {
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionString = packageInfo.versionName;
                final int versionCode = packageInfo.versionCode;
                // A versionCode of 0 adds a marker. For example, versionName "1.2" with code 0 is
                // encoded as "1.2+%28developers+build%29", while any other code gives just "1.2".
                encodedVersionName = versionCode == 0 ? URLEncoder.encode(String.format("%s (developers build)", versionString), "UTF-8") : URLEncoder.encode(String.format("%s", versionString), "UTF-8");
            } catch (final Throwable throwable) {
                Log.e(LOG_TAG, "Could not get version string!", throwable);
            }
        }

        String userEmail = "%3F";
        String userId = "%3F";

        if (userProfile != null) {
            // Email and id are encoded in separate try blocks, so a failure on one leaves the
            // other, and both keep "%3F" when the profile or field is null.
            if (userProfile.getEmail() != null) {
                try {
                    userEmail = URLEncoder.encode(userProfile.getEmail(), "UTF-8");
                } catch (final Throwable e) {
                    Log.e(LOG_TAG, e);
                }
            }

            if (userProfile.getId() != null) {
                try {
                    userId = URLEncoder.encode(userProfile.getId(), "UTF-8");
                } catch (final Throwable e) {
                    Log.e(LOG_TAG, e);
                }
            }
        }

        String deviceModelString = "%3F";
        // The device model is encoded the same way and falls back to "%3F" when Build.MODEL is
        // null or encoding fails.
        if (Build.MODEL != null) {
            try {
                deviceModelString = URLEncoder.encode(Build.MODEL, "UTF-8");
            } catch (final Throwable e) {
                Log.e(LOG_TAG, e);
            }
        }

        // The four values are appended as-is to a fixed web-form URL. This is safe only because
        // each one was URL-encoded above or is the encoded placeholder.
        return Uri.parse("https://docs.google.com/a/feedback.example/forms/d/YOUR_FORM_ID/viewform?entry.1068777653&entry.1643206267&entry.983825130=" + deviceModelString + "&entry.342734724=" + encodedVersionName + "&entry.1150846074=" + userEmail + "&entry.904675322=" + userId);
    }

    /**
     * Returns the text after the last '#', and only when there is at least one separator with text
     * after it. For example, "run#outdoor" gives "outdoor" and "a#b#c" gives "c". "run", "" and
     * null give null, and so does "run#", because split drops trailing empty strings.
     */
    public static String getTypeSubTypeString(final String typeSubtypeString) {

        if (TextUtils.isEmpty(typeSubtypeString)) {
            return null;
        }

        final String[] urlSplit = typeSubtypeString.split("#");

        if (urlSplit.length < 2) {
            return null;
        }

        return urlSplit[urlSplit.length - 1];
    }

    /**
     * Splits part on '&' and takes the first piece starting with prefix, returning it with every
     * occurrence of prefix removed. For example, prefix "id=" on "a=1&id=7" gives "7". An empty or
     * null part, or no matching piece, gives null.
     */
    public static String getPrefixFromPart(final String prefix, final String part) {
        if (TextUtils.isEmpty(part)) {
            return null;
        }

        final String[] partSplit = part.split("&");
        for (final String current : partSplit) {
            if (current.startsWith(prefix)) {
                return current.replace(prefix, "");
            }
        }

        return null;
    }


    /**
     * @param mealIdFromNotification the meal to add food to
     * @return Uri to add food to the given meal.
     */
    public static Uri getAddFoodUri(String mealIdFromNotification) {
        return Uri.parse(String.format(DeepLinkUtils.URI_ADD_FOOD, mealIdFromNotification));

    }

    /**
     * Prepends the app scheme if the uri is relative.
     */
    public static Uri applySchemeIfRelative(Uri uri) {
        Uri result = uri;
        if (uri.isRelative()) {
            final String uriString = uri.toString();

            // Relative and starts with //
            //    //{authority}
            if (uriString.startsWith("//")) {
                // Only the colon is missing here, because the string already starts with the two
                // slashes before the authority.
                result = Uri.parse(DeepLinkUtils.SCHEME + ":" + uriString);
            } else if (uriString.startsWith("/")) {
                // Relative scheme starts with /
                //  /{authority}
                result = Uri.parse(DeepLinkUtils.SCHEME + ":/" + uriString);
            } else {
                // Relative and does not start with / or //
                // {authority} - authority without the //
                result = Uri.parse(DeepLinkUtils.SCHEME + "://" + uriString);
            }
        }
        // Returns either the original instance or a newly parsed Uri with SCHEME, which
        // isAppScheme then accepts.
        return result;
    }
}
