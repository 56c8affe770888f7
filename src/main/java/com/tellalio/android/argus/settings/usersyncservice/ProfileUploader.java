package com.tellalio.android.argus.settings.usersyncservice;

import android.net.Uri;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.PhotoUploadRequest;
import com.tellalio.android.argus.api.request.UpdateUserProfileRequest;
import com.tellalio.android.argus.utils.Log;

import java.io.File;
import java.util.HashMap;

/**

 * <p>Uploader which handles user profile's upload.</p>

 *

 *

 */

public class ProfileUploader {

	private static final String LOG_TAG = "ProfileUploader";

	/**
	 * Upload local profile and background pictures, then update the user profile on server.
	 *
	 * @return UserProfile returned by server after the update.
	 */
	public static UserProfile uploadUserProfileSynchronously(final Session session, final UserProfile userProfile) throws APIException {

		//upload profile picture, if exists
		final Uri profilePictureUri = userProfile.getPictureUri();

		// The profile passed in is modified in place: uploaded picture URIs are replaced with the
		// server's href.
		final Uri backgroundPictureUri = userProfile.getBackgroundUri();

		Uri tmpProfilePictureUri = null;

		Uri tmpBackgroundPictureUri = null;

		// Only local file URIs are uploaded, with the scheme compared ignoring case. Any other URI
		// is sent unchanged.
		if (profilePictureUri != null && "file".equalsIgnoreCase(profilePictureUri.getScheme())) {

			final PhotoUploadRequest uploadRequest = new PhotoUploadRequest(session, profilePictureUri);

			final HashMap response = API.getInstance().callRequest(uploadRequest);

			// Without an href in the response, the profile keeps the local file URI and the file is
			// kept.
			if (response != null && response.containsKey("href")) {

				final String resultUri = (String) response.get("href");

				userProfile.setPictureUri(Uri.parse(resultUri));

				Log.i(LOG_TAG, "Updated user profile avatar uri with \"" + resultUri + "\"");

				// Remembered for deletion only when an href came back.
				tmpProfilePictureUri = profilePictureUri;

			}

		}

		if (backgroundPictureUri != null && "file".equalsIgnoreCase(backgroundPictureUri.getScheme())) {

			final PhotoUploadRequest uploadRequest = new PhotoUploadRequest(session, backgroundPictureUri);

			final HashMap response = API.getInstance().callRequest(uploadRequest);

			if (response != null && response.containsKey("href")) {

				final String resultUri = (String) response.get("href");

				userProfile.setBackgroundUri(Uri.parse(resultUri));

				Log.i(LOG_TAG, "Updated user profile background uri with \"" + resultUri + "\"");

				tmpBackgroundPictureUri = backgroundPictureUri;

			}

		}

		// Sent only after both uploads, so the update carries the server URIs. An exception from
		// any request leaves the local files in place.
		UpdateUserProfileRequest updateRequest = new UpdateUserProfileRequest(session, userProfile);

		final UserProfile updatedUserProfile = API.getInstance().callRequest(updateRequest);

		//after its photo has been uploaded, delete this photo from local storage.
		if (tmpProfilePictureUri != null) {

			try {

				final File tmpProfilePictureFile = new File(tmpProfilePictureUri.getPath());

				// The boolean result is ignored. A file that is already gone just returns false.
				tmpProfilePictureFile.delete();

			} catch (Throwable t) {

				Log.e(LOG_TAG, "Could not delete tmp file!", t);

			}

		}

		if (tmpBackgroundPictureUri != null) {

			try {

				final File tmpBackgroundPictureFile = new File(tmpBackgroundPictureUri.getPath());

				tmpBackgroundPictureFile.delete();

			} catch (Throwable t) {

				Log.e(LOG_TAG, "Could not delete tmp file!", t);

			}

		}

		return updatedUserProfile;

	}


}
