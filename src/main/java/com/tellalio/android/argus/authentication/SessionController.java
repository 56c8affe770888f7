package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.ProcessUtils;

/**
 * SessionController provides a handy access to session information.
 */
public class SessionController {

	/** Logging tag. */
	private static final String LOG_TAG = SessionController.class.getSimpleName();

	/** Session SharedPreferences name. */
	private static final String SHARED_PREFERENCES_SESSION_NAME = "Session";

	/** User identifier key in shared preferences. */
	private static final String KEY_USER_ID = "user_id";

	/** Access token key in shared preferences. */
	private static final String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * Indicates that the default session was initially loaded from
	 * Shared Preferences.
	 */
	private static volatile boolean sDefaultSessionInitialLoadCompleted;

	/**
	 * Default session.
	 */
	private static volatile Session sDefaultSession;

	/** Default session change listeners. */
	private static final LooperAwareObservable<Session> sDefaultSessionChangeObservable;

	/** Default monitor for synchronization. */
	private static final Object monitor;

	static {

		monitor = "";
		// The ID synchronizer is registered at class load, so it sees every session change.
		sDefaultSessionChangeObservable = new LooperAwareObservable<Session>();

		// Synchronize user IDs on every session change
		addDefaultSessionChangeObserver(SessionUserIdSynchronizer.SESSION_OBSERVER);
	}

	/**
	 * Returns default session if there is any. If there is no session, {@code null} is returned.
	 *
	 * The returned session is read-only, and any changes to it by users will not be saved. To save
	 * changes to session, use {@code setDefaultSession()}.
	 *
	 * @return Retrieves default session. Retrieved session should be considered read-only
	 */
	public static Session getDefaultSession()
	{
		// Synchronize in order to avoid reading of session twice and
		// lose already read session, making it inconsistent
		synchronized(monitor) {
			// Default session is already loaded, return it
			if (sDefaultSessionInitialLoadCompleted) {
				// Once loaded, the cached value is returned even when it is null, so preferences
				// are read only once.
				return sDefaultSession;
			}

			Context context = AppContextProvider.getContext();
			// Sessions are only loaded in the main process
			if (!ProcessUtils.isMainProcess(context)) {
				// Other processes get null without the load being marked complete. Every call here
				// retries, and isUserLoggedIn is false.
				return null;
			}

			// Load the session from shared preferences
			final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_SESSION_NAME, Context.MODE_PRIVATE);
			final String userId = sharedPreferences.getString(KEY_USER_ID, null);
			final String accessToken = sharedPreferences.getString(KEY_ACCESS_TOKEN, null);

			// Both values are required. A partial entry yields no session.
			if (userId != null && accessToken != null) {
				sDefaultSession = new Session(userId, accessToken);
			}

			sDefaultSessionInitialLoadCompleted = true;
		}

		// Read outside the lock, which is why the field is volatile.
		return sDefaultSession;
	}
	
	/**
	 * Sets default session.
	 *
	 * @param session is the session to set as default.
	 */
	public static void setDefaultSession(Session session)
	{
		synchronized(monitor) {

			// Ignore same session being set again
			if (sDefaultSession != null && sDefaultSession.equals(session)) {
				// An equal session causes no write and no notification. Setting null when already
				// null is not skipped.
				return;
			}

			sDefaultSession = session;

			SharedPreferences sharedPreferences = AppContextProvider.getContext().getSharedPreferences(SHARED_PREFERENCES_SESSION_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if (sDefaultSession != null) {
				editor.putString(KEY_USER_ID, sDefaultSession.getUserId());
				editor.putString(KEY_ACCESS_TOKEN, sDefaultSession.getAccessToken());
			} else {
				editor.remove(KEY_USER_ID);
				editor.remove(KEY_ACCESS_TOKEN);
			}

			// Committed synchronously, so the stored values match the new session before observers
			// are told.
			editor.commit();
			// Marks the load as done, so a later getDefaultSession cannot replace this value from
			// preferences.
			sDefaultSessionInitialLoadCompleted = true;

			sDefaultSessionChangeObservable.notifyObservers(session);

		}
	}

	/**
	 * Checks if user is logged in. User is considered logged in, if there is a session he is associated with.
	 *
	 * @return {@code true} if user is logged in, {@code false} otherwise.
	 */
	public static boolean isUserLoggedIn()
	{
		// The first call triggers the load from preferences.
		return getDefaultSession() != null;
	}

	/**
	 * Subscribes an observer to default session changes.
	 *
	 * @param observer is the observer to add to observable.
	 */
	public static void addDefaultSessionChangeObserver(Observer<Session> observer) {
		addDefaultSessionChangeObserver(observer, null);
	}

	/**
	 * Subscribes an observer to default session changes, observing on
	 * the given looper.
	 *
	 * @param observer is the observer to add to observable.
	 * @param looper is the thread to observe on.
	 */
    public static void addDefaultSessionChangeObserver(Observer<Session> observer, Looper looper) {
		sDefaultSessionChangeObservable.addObserver(observer, looper);

    }

	/**
	 * Unsubscribes an observer from default session changes.
	 *
	 * @param observer is the observer to delete from subscription on observable.
	 */
    public static void deleteDefaultSessionChangeObserver(Observer<Session> observer) {
		sDefaultSessionChangeObservable.deleteObserver(observer);
    }
}
