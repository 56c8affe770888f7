package com.tellalio.android.argus.settings.usersyncservice;

import com.tellalio.android.argus.api.model.UserProfile;

/**

 * <p>The listener for profile update task.</p>

 *

 *

 */

interface APITaskListener {


	/**
	 * Process the ProfileUpdateTask's result when the task is executed successful.
	 *
	 * @param profileUpdateTask represent the ProfileUpdateTask.
	 * @param userProfile represent the result of the ProfileUpdateTask.
	 */
	void onAPITaskSuccess(APITask profileUpdateTask, UserProfile userProfile);


	/**
	 * Process the ProfileUpdateTask's exception when the task is not executed successful.
	 *
	 * @param task represent the ProfileUpdateTask.
	 * @param throwable represent the exception produced when the task is executed.
	 */
	void onAPITaskFailure(APITask task, Throwable throwable);

}
