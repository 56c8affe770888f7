package com.tellalio.android.argus.settings.usersyncservice;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UserProfileRequest;

/**

 * <p>Task to download user profile.</p>

 *

 *

 */

final class DownloadProfileTask extends APITask {



	/**
	 * Session and listener are passed through to APITask. Either may be null.
	 */
	DownloadProfileTask(final Session session, final APITaskListener profileUpdateTaskListener){

		super(session, profileUpdateTaskListener);

	}


	/**
	 * Make copy of current DownloadProfileTask.
	 *
	 * @return DownloadProfileTask which is the copy of current DownloadProfileTask.
	 */
	@Override
	public DownloadProfileTask copy(){

		// The copy shares the same session and listener objects and keeps the retry count for the
		// next attempt.
		final DownloadProfileTask task = new DownloadProfileTask(mSession, mProfileUpdateTaskListener);

		task.mRetryCount = mRetryCount;

		return task;

	}


	/**
	 * Download the profile of the session's user.
	 *
	 * @param ignore ignore parameter for super method.
	 *
	 * @return object which could be Throwable if any exception occurs when the task is executed, or UserProfile object if there is no any exception occurs.
	 */
	@Override
	protected Object doInBackground(Void... ignore){

		Object resultObject = null;

		// Without a session, nothing is requested. The null result reaches the listener as a
		// failure.
		if(null != mSession){

			try{

				final UserProfileRequest request = new UserProfileRequest(mSession);

				UserProfile userProfile = API.getInstance().callRequest(request);

				resultObject = userProfile;

			}catch(Throwable t){

				// Any throwable, errors included, becomes the result instead of propagating, so
				// onPostExecute can report it.
				resultObject = t;

			}

		}else{

			resultObject = null;

		}

		return resultObject;

	}




}
