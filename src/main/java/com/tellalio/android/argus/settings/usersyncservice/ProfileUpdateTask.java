package com.tellalio.android.argus.settings.usersyncservice;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;

/**

 * <p>Task to upload user profile changes.</p>

 *

 *

 */

public final class ProfileUpdateTask extends APITask {

	/**
	 * Store the UserProfile object used for update.
	 */
	private final UserProfile mUserProfileDiff;



	/**
	 * The profile diff is kept by reference, not copied.
	 */
	ProfileUpdateTask(final Session session, final UserProfile userProfileDiff, final APITaskListener profileUpdateTaskListener){

		super(session, profileUpdateTaskListener);

		mUserProfileDiff = userProfileDiff;

	}


	/**
	 * Make copy of current ProfileUpdateTask.
	 *
	 * @return ProfileUpdateTask which is the copy of current ProfileUpdateTask.
	 */
	@Override
	public ProfileUpdateTask copy(){

		// The copy shares the same profile object. The uploader replaces its picture URIs after a
		// successful photo upload, so a retry sends those replaced URIs.
		final ProfileUpdateTask task = new ProfileUpdateTask(mSession, mUserProfileDiff, mProfileUpdateTaskListener);

		task.mRetryCount = mRetryCount;

		return task;

	}


	/**
	 * Upload the user profile changes.
	 *
	 * @param ignore ignore parameter for super method.
	 *
	 * @return object which could be Throwable if any exception occurs when the ProfileUpdateTask is executed, or UserProfile object if there is no any exception occurs.
	 */
	@Override
	protected Object doInBackground(Void... ignore){

		Object resultObject = null;

		// Without a session, nothing is uploaded and the null result is reported as a failure.
		if(null != mSession){

			try{

				UserProfile userProfile = ProfileUploader.uploadUserProfileSynchronously(mSession, mUserProfileDiff);

				resultObject = userProfile;

			}catch(Throwable t){

				// Every throwable from the upload chain is caught here and handed to the listener,
				// instead of escaping this method.
				resultObject = t;

			}

		}else{

			resultObject = null;

		}

		return resultObject;

	}




}
