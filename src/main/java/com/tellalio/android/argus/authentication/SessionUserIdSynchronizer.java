package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.TextUtils;

/**
 * Keeps the user IDs of the session and the user profile in sync.
 */
public class SessionUserIdSynchronizer {

	/** Logging tag. */
	private static final String LOG_TAG = SessionUserIdSynchronizer.class.getSimpleName();

	/** Singleton instance. */
	private static SessionUserIdSynchronizer mInstance = new SessionUserIdSynchronizer();

	/**
	 * Profile observer makes sure session is always updated.
	 */
	static final Observer<UserProfile> PROFILE_OBSERVER = (observable, profile) -> {
		// The default session may be null, for instance outside the main process. A null session
		// counts as having no ID.
		Log.d(LOG_TAG, "Profile observer triggers user ID synchronization");

		mInstance.synchronizeUserId(
				SessionController.getDefaultSession(),
				profile);
	};

	/**
	 * Session observer makes sure user profile is always updated.
	 */
	static final Observer<Session> SESSION_OBSERVER = (observable, session) ->
		TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(profile -> {
			Log.d(LOG_TAG, "Session observer triggers user ID synchronization");
			// After a logout the session is null, so nothing is copied from the profile.
			mInstance.synchronizeUserId(
					session,
					profile);
		});

	/**
	 * Synchronizes user IDs of session and profile. Copies the ID from whichever of
	 * both has one to the other.
	 *
	 * If both IDs are not empty and different from each other, an error is logged.
	 *
	 * @param session Session we obtain / keep user ID for.
	 * @param profile Profile we obtain / keep user ID for.
	 */
	public synchronized void synchronizeUserId(Session session, UserProfile profile) {

		String sessionUserId = session != null ? session.getUserId() : null;
		String profileUserId = profile != null ? profile.getId() : null;

		// An empty ID counts the same as a missing one.
		boolean hasSessionUserId = !TextUtils.isEmpty(sessionUserId);
		boolean hasProfileUserId = !TextUtils.isEmpty(profileUserId);

		// Neither has an ID - nothing to synchronize
		if (!hasSessionUserId && !hasProfileUserId) {
			Log.d(LOG_TAG, "Neither session nor user profile have any user ID - no data to synchronize");

			return;
		}

		// Both have an ID - nothing to copy, only check that they match
		if (hasSessionUserId && hasProfileUserId) {

			// Verify the user IDs are the same, as they should always be
			if (!sessionUserId.equals(profileUserId)) {

				// A mismatch is only logged, and neither ID is changed.
				String error = String.format("Serious data corruption! User ID in Session detected to be different than in UserProfile (%s vs. %s) - probably an implementation error",
						sessionUserId, profileUserId);

				Log.e(LOG_TAG, error);
			}

			return;
		}

		// Here exactly one side has an ID, so at most one of the two copies below runs.
		if (hasProfileUserId && session != null) {

			// Profile has user ID - update session
			Log.d(LOG_TAG, "Setting user profile ID of " + profileUserId + " on the session");

			// Changes the session object in place. Nothing here writes it to shared preferences.
			session.setUserId(profileUserId);
		}

		if (hasSessionUserId && profile != null) {

			// Session has user ID - update profile
			Log.d(LOG_TAG, "Setting user profile ID of " + sessionUserId + " on the user profile");

			profile.setId(sessionUserId);
		}
	}

	/**
	 * Singleton, not to be created from other classes.
	 */
	private SessionUserIdSynchronizer() {

	}
}
