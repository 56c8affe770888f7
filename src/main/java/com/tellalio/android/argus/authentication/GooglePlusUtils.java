package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.utils.AppContextProvider;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

/**
 * Holds an optional Google API client and a token stored in private shared preferences named after
 * this class.
 */
public class GooglePlusUtils {
    /** Scope for token. */
    public static final String TOKEN_SCOPE = "oauth2:profile";

    /** Scope for token download. */
    public static final String TOKEN_DOWNLOAD_SCOPE = "oauth2:" + Plus.SCOPE_PLUS_LOGIN + " " + GooglePlusUtils.EMAIL_SCOPE;

    /** Prefix for oauth2. */
    private static final String OAUTH2_PREFIX = "oauth2:";

    /** Email scope. */
    private static final String EMAIL_SCOPE = "email";

    /** Key of token in shared preferences. */
    private static final String TOKEN_KEY = "TOKEN_KEY";

    /** Filename for shared preferences. */
    private static final String GOOGLE_PLUS_UTILS_SHARED_PREFERENCES_NAME = GooglePlusUtils.class.getSimpleName();

    /** Instance of shared preferences. */
    private final SharedPreferences mSharedPreferences;

    private GoogleApiClient mGoogleApiClient;

    public GooglePlusUtils()
    {
	// Needs the application context to be available at construction.
	mSharedPreferences = AppContextProvider.getContext().getSharedPreferences(GOOGLE_PLUS_UTILS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return Instance of GooglePlusUtils.
     */
    public static GooglePlusUtils getInstance() {

	// Each call creates a new instance. A client built on one instance is not seen by another,
	// though the preferences are shared.
	return new GooglePlusUtils();

    }

    /**
     * The context must be a FragmentActivity, or the cast throws. Auto-manage ties the client's
     * connection to that activity's lifecycle.
     */
    public void buildGoogleApiClient(Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(connectionCallbacks)
				.enableAutoManage((FragmentActivity) context, onConnectionFailedListener)
				.addApi(Auth.CREDENTIALS_API)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.addScope(new Scope(EMAIL_SCOPE))
				.build();
    }

	public GoogleApiClient getGoogleApiClient() {
		// Null until buildGoogleApiClient has been called on this instance.
		return mGoogleApiClient;
	}

	/**
     * @return Google account token if it's stored in shared preferences, the default value otherwise.
     */
    public String getToken()
    {
	// When no token is stored, this returns the key string itself rather than null.
	return mSharedPreferences.getString(TOKEN_KEY, TOKEN_KEY);
    }

    /**
     * Saves Google account token in shared preferences.
     * @param token is the Google account token.
     */
    public void setToken(String token)
    {
	// The write is applied asynchronously.
	mSharedPreferences.edit().putString(TOKEN_KEY, token).apply();
    }
}
