package com.tellalio.android.argus.settings.usersyncservice;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;

/**

 * <p>Abstract task performing a user profile API call.</p>

 *

 *

 */

abstract class APITask extends SerialTask<Void, Void, Object> {

	/**
	 * Store current user's session.
	 */
	protected final Session mSession;


	/**
	 * Store the retry count of current task.
	 */

	protected int mRetryCount;


	/**
	 * May be null, in which case results are dropped silently.
	 */
	protected final APITaskListener mProfileUpdateTaskListener;


	/**
	 * A null session is accepted. The subclasses then skip the call and produce a null result.
	 */
	protected APITask(final Session session, final APITaskListener profileUpdateTaskListener) {

		mSession = session;

		mProfileUpdateTaskListener = profileUpdateTaskListener;

	}




	/**
	 * Get current task's retry count.
	 *
	 * @return int represent retry count.
	 */

	public int getRetryCount(){

		return mRetryCount;
	}

	/**
	 * Increase the retry count of current task.
	 *
	 */

	public int incrementRetryCount(){

		// Pre-increment returns the new count, so the first call returns 1.
		return ++ mRetryCount;

	}

	/**
	 * Implementations carry the retry count over, so a retried task keeps counting from where it
	 * was.
	 */
	public abstract APITask copy();


	/**
	 * Notify the listener about the result of the task.
	 *
	 * @param o result of the task.
	 */
	@Override
	protected void onPostExecute(Object o){

		if(mProfileUpdateTaskListener != null){

			if(o instanceof Throwable){

				mProfileUpdateTaskListener.onAPITaskFailure(this, (Throwable)o);

			}else if(o instanceof UserProfile){

				mProfileUpdateTaskListener.onAPITaskSuccess(this, (UserProfile)o);

			}else{

				// In the subclasses the only other result is null (no session). Casting null
				// succeeds, so the listener gets a failure with a null throwable.
				mProfileUpdateTaskListener.onAPITaskFailure(this, (Throwable)o);

			}

		}

	}



}
