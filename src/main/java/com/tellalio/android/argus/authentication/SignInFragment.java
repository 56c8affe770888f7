/*
 * Runs the sign-in screen: it reads an email and password, checks them, then signs in and loads
 * the user profile in a background task and reports each step to a host activity that implements
 * Listener. It can also sign in on its own when the default session already holds an access token.
 * The fragment instance is retained, so the running task and RetainedSavedState outlive view
 * recreation. Field text is parked in RetainedSavedState between onDestroyView and the next
 * onCreateView, and results that arrive with no listener attached are parked there and replayed in
 * onAttach. A child dialog collects an email for password recovery and reopens after a failed
 * request.
 */
package com.tellalio.android.argus.authentication;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.RecoverPasswordRequest;
import com.tellalio.android.argus.api.request.SignRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.fragments.EditTextDialogFragment;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

/**
 * A shared fragment for handling user authentication logic.
 * To use this class, activity has to be an instance {@link Listener}
 */
public class SignInFragment extends Fragment implements EditTextDialogFragment.Listener {

	private final static String LOG_TAG = "SignInFragment";

	/**
	 * Tag for the recovery dialog in the child fragment manager; looking it up first keeps at most
	 * one dialog shown and lets a recreated view re-link to it.
	 */
	private final static String FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG = "FORGOT PASSWORD DIALOG";

	// UI references.
	private EditText mEmailEditText;
	private EditText mPasswordEditText;
	private View mProgressView;
	private View mForgotPasswordActionView;
	private ViewGroup mSignInFormView;
	private LinearLayout mSignIn;

	/**
	 * Non-null exactly while a sign-in runs: attemptSignIn refuses a new attempt while it is set,
	 * and onPostExecute and onCancelled clear it. Because the instance is retained, it survives
	 * view recreation, and onCreateView uses it to restore the progress display.
	 */
	private UserSignInTask mSignInTask = null;
    /**
     * Holds what must outlive the view: field text between view destruction and recreation, and
     * task results delivered while no listener was attached.
     */
    private RetainedSavedState mRetainedSavedState = new RetainedSavedState();
	/**
	 * Set only when the host context implements Listener and reset in onDetach, so every use
	 * checks for null.
	 */
	private Listener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this object, and with it mSignInTask and mRetainedSavedState, across configuration
		// changes, so a running task still reports to the fragment that started it.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sign_in, container, false);

		// Set up the login form.
		mSignInFormView = (ViewGroup)rootView.findViewById(R.id.sign_in_form);

		mProgressView = rootView.findViewById(R.id.progress_bar_sign_in);
		mEmailEditText = (EditText) rootView.findViewById(R.id.edit_text_email);
		// Platform state saving is off for both fields because their text is restored from
		// mRetainedSavedState instead.
		mEmailEditText.setSaveEnabled(false);
		mPasswordEditText = (EditText) rootView.findViewById(R.id.edit_text_password);
		mPasswordEditText.setSaveEnabled(false);
		mForgotPasswordActionView = rootView.findViewById(R.id.action_forgot_password);
		mSignIn = (LinearLayout) rootView.findViewById(R.id.sign_in);

		mForgotPasswordActionView.setOnClickListener(mOnForgotPasswordActionClickListener);

		ViewUtils.setLayoutTransitionToAnimateAll(rootView, true);
		ViewUtils.setLayoutTransitionToAnimateAll(mSignInFormView, false);

        UiUtils.changeDrawableBackground(mSignIn, getActivity(), R.color.blue_background_color);
        // The sign-in row starts disabled and unclickable; the ValidationTextWatcher instances
        // added below receive this row together with both fields.
        mSignIn.setEnabled(false);
        mSignIn.setClickable(false);

		// A non-null bundle means the view is being recreated, so the text saved by onDestroyView
		// is put back. A failure stored while detached is shown now and cleared so it is shown
		// once; onAttach, which runs earlier, already cleared loginExceptionEmail.
		if (savedInstanceState != null){
			mPasswordEditText.setText(mRetainedSavedState.password);
            mEmailEditText.setText(mRetainedSavedState.email);

            if (mRetainedSavedState.loginException != null) {
                ExceptionHandlerResolver.resolveApiFailure(getActivity(), null, mRetainedSavedState.loginException, null);
                mRetainedSavedState.loginException = null;
            }
        } else {
			// On a fresh start both fields begin empty.
			mEmailEditText.setText(null);
			mPasswordEditText.setText(null);
        }

		mPasswordEditText.setOnEditorActionListener(mOnEditorActionListener);

        mSignIn.setOnClickListener(view -> attemptSignIn());

		mPasswordEditText.addTextChangedListener(new ValidationTextWatcher(mSignIn, getActivity(), mEmailEditText, mPasswordEditText));
		mEmailEditText.addTextChangedListener(new ValidationTextWatcher(mSignIn, getActivity(), mEmailEditText, mPasswordEditText));

		Button signInButton = (Button) rootView.findViewById(R.id.action_sign_in);
		if (signInButton != null) {
			signInButton.setOnClickListener(mOnSignInClickListener);
        }

        // The retained text has been used; onDestroyView writes it again the next time the view is
        // destroyed.
        mRetainedSavedState.email = null;
        mRetainedSavedState.password = null;

		// If a task survived the recreation, the progress view is shown at once without animation;
		// otherwise the form is shown.
		showProgress(mSignInTask != null, false);

		// Re-attach the listener to a forgot password dialog that survived a configuration change.
		EditTextDialogFragment dialogFragment = (EditTextDialogFragment)getChildFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG);
		if (dialogFragment != null) {
			dialogFragment.setListener(this);
		}

		// Signs in automatically when the default session already has an access token.
		// attemptSignIn(false) checks the same condition again and ignores the field text.
		if (SessionController.getDefaultSession() != null && !TextUtils.isEmpty(SessionController.getDefaultSession().getAccessToken()))
			attemptSignIn(false);

		return rootView;
	}

	@Override
	public void onDestroyView() {
        // Field text is copied before the views are released, for the next onCreateView.
        mRetainedSavedState.email = mEmailEditText.getText().toString();
        mRetainedSavedState.password = mPasswordEditText.getText().toString();

		super.onDestroyView();

		// The views are dropped here; showProgress and the recovery failure handler check these
		// fields for null before use.
		mEmailEditText = null;
		mPasswordEditText = null;
		mForgotPasswordActionView = null;
		mSignInFormView = null;
		mProgressView = null;
		mSignIn = null;
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Replays a result that arrived while detached. Success wins; otherwise a failure is
        // replayed only when both the exception and its email are stored. Only the email is
        // cleared here, so onCreateView can still show the stored exception and then clear it.
        if (context instanceof Listener){
            mListener = (Listener)context;

            if (mRetainedSavedState.session != null) {
            	mListener.onSignInSuccess(this, mRetainedSavedState.session, mRetainedSavedState.userProfile);
            	mRetainedSavedState.session = null;
            	mRetainedSavedState.userProfile = null;
			} else if (mRetainedSavedState.loginException != null && mRetainedSavedState.loginExceptionEmail != null){
            	mListener.onSignInFailure(this, mRetainedSavedState.loginExceptionEmail, mRetainedSavedState.loginException);
            	mRetainedSavedState.loginExceptionEmail = null;
			}
        } else {
            Log.w(LOG_TAG, "Attached activity does not implement API.OnLoginResponseListener!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    /**
     * Opens the recovery dialog prefilled with the current email. Nothing happens if a dialog is
     * already registered under the tag, and it is shown only when
     * ContextUtils.isAttachedToNotFinishing allows.
     */
    private void onForgotPasswordAction(View button){
        FragmentManager fragmentManager = getChildFragmentManager();
		EditTextDialogFragment fragment = (EditTextDialogFragment)fragmentManager
                .findFragmentByTag(FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG);
		if (fragment == null) {
			fragment = EditTextDialogFragment
					.newInstance(mEmailEditText.getText().toString(),
                            mEmailEditText.getHint(),
                            null,
                            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                            button.getContext().getText(R.string.dialog_sign_in_forgot_password_title),
                            button.getContext().getText(R.string.action_ok),
                            button.getContext().getText(R.string.action_cancel));
			fragment.setListener(this);
			if (ContextUtils.isAttachedToNotFinishing(this)){
                fragment.show(fragmentManager, FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG);
            }
		}
	}

	@Override
	public void onEditTextDialogFragmentCancel(EditTextDialogFragment dialog) {

	}

	@Override
	public void onEditTextDialogFragmentDismiss(EditTextDialogFragment dialog){

	}

	@Override
	public void onEditTextDialogFragmentButtonClick(EditTextDialogFragment dialog, int which) {
		// Only the positive button acts. A null dialog value becomes "", which fails isEmailValid
		// and leads to the invalid-email toast instead of a request.
		switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				String email;
				if (dialog.getEditTextValue() != null)
					email = dialog.getEditTextValue().toString();
				else
					email = "";

				if (isEmailValid(email)) {
                    RecoverPasswordRequest recoverPasswordRequest = new RecoverPasswordRequest(email);
                    API.getInstance().asyncCallRequest(recoverPasswordRequest, mOnForgotPasswordResponseListener);
                } else {
                    Activity activity = getActivity();
                    if (activity != null){
                        showErrorToast(activity, activity.getText(R.string.error_invalid_email));
                    }
                }
				break;
		}
	}

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener(){

		@Override
		public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
			// && binds tighter than ||, so the last clause means a key-down of Enter. A null
			// keyEvent triggers sign-in whatever the action id. Returning true consumes the event.
			if (id == R.id.action_sign_in
					|| id == EditorInfo.IME_ACTION_DONE
					|| keyEvent == null
					|| keyEvent.getAction() == KeyEvent.ACTION_DOWN
					&& keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				attemptSignIn();
				return true;
			}
			return false;
		}
	};

	private View.OnClickListener mOnForgotPasswordActionClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view){
			onForgotPasswordAction(view);
		}
	};

    /**
     * Both callbacks wrap their work in try/catch and only log, so a failure while updating the UI
     * is not thrown further.
     */
    private API.OnAPIAsyncResponse<Boolean> mOnForgotPasswordResponseListener = new API.OnAPIAsyncResponse<Boolean>(){

        @Override
        public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean response){
            try{
                Activity activity = getActivity();
                if (ContextUtils.isAttachedToNotFinishing(SignInFragment.this)){
                    showInfoToast(activity, activity.getText(R.string.toast_sign_in_forgot_password_success));
                }
            } catch (Throwable t){
                Log.w(LOG_TAG, "Could not call onAPIRequestSuccess()!", t);
            }
        }

        @Override
        public void onAPIRequestFailure(APIRequest<Boolean> request, APIException exception){
            try{
                Activity activity = getActivity();
                // Acts only while attached, with the view still present, and with no recovery
                // dialog open. It reports the error, then reopens the dialog prefilled with the
                // email taken from the failed request so the user can retry. The cast holds
                // because this listener is passed only with a RecoverPasswordRequest.
                if (ContextUtils.isAttachedToNotFinishing(SignInFragment.this)
						&& mEmailEditText != null
						&& (EditTextDialogFragment)getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG) == null){
                    String email = ((RecoverPasswordRequest)request).getEmailAddress();
                    CharSequence hint = mEmailEditText.getHint();
					CharSequence title = activity.getText(R.string.dialog_sign_in_forgot_password_title);
					CharSequence positiveButton = activity.getText(R.string.action_ok);
					CharSequence negativeButton = activity.getText(R.string.action_cancel);
                    ExceptionHandlerResolver.resolveApiFailure(getActivity(), null, exception, null);
					EditTextDialogFragment fragment = EditTextDialogFragment
							.newInstance(email,
									hint,
									null,
									InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                                    title,
									positiveButton,
									negativeButton);
					fragment.setListener(SignInFragment.this);

					fragment.show(getChildFragmentManager(), FRAGMENT_TAG_FORGOT_PASSWORD_DIALOG);
				}
            } catch (Throwable t){
                Log.w(LOG_TAG, "Could not call onAPIRequestFailure()!", t);
            }
        }
    };

    private View.OnClickListener mOnSignInClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view){
            attemptSignIn();
        }
    };

	private void attemptSignIn() {
		attemptSignIn(true);
	}

	/**
	 * Manual attempts validate the fields and use the credentials. Automatic attempts use the
	 * default session's access token and return silently if it is missing.
	 */
	private void attemptSignIn(boolean isSignInButtonClicked) {
		if (mSignInTask != null)
			return;

		// Store values at the time of the login attempt.
		String email = mEmailEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();

		if (isSignInButtonClicked) {
			if (!validateForm(email, password))
				return;

			// Recolors the sign-in row once validation has passed and the task is about to start.
			UiUtils.changeDrawableBackground(mSignIn, getActivity(), R.color.buttonColor);
			mSignInTask = new UserSignInTask(email, password);
		} else {
			Session defaultSession = SessionController.getDefaultSession();
			if (defaultSession == null || TextUtils.isEmpty(defaultSession.getAccessToken()))
				return;

			Log.d(LOG_TAG, "Access token picked up from legacy version of the app - attempting to log user in automatically");

			mSignInTask = new UserSignInTask(defaultSession.getAccessToken());
		}

		// Runs on the API's shared HTTP executor. Afterwards the form fades to the progress view,
		// the keyboard is hidden, and the listener gets the field email, which is also what a
		// token attempt reports.
		mSignInTask.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);

		showProgress(true, true);
		KeyboardUtils.hideKeyboard(getActivity());
		if (mListener != null)
			mListener.onSignInBegin(this, email);
	}

	/**
	 * The password is checked before the email, so when both fail the email message and focus
	 * overwrite the password ones and only one toast appears. Example: empty email and empty
	 * password give the "field required" toast with focus on the email field.
	 */
	private boolean validateForm(String email, String password) {
		boolean cancel = false;
		View focusView = null;
		CharSequence errorToShow = null;

		if (!isPasswordValid(password)) {
            errorToShow = getText(R.string.error_invalid_password);
			focusView = mPasswordEditText;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(email)) {
            errorToShow = getText(R.string.error_field_required);
			focusView = mEmailEditText;
			cancel = true;
		} else if (!isEmailValid(email)) {
            errorToShow = getText(R.string.error_invalid_email);
			focusView = mEmailEditText;
			cancel = true;
		}

		if (errorToShow != null) {
			showErrorToast(getActivity(), errorToShow);
		}

		if (cancel){
			focusView.requestFocus();
			return false;
		}

		return true;
	}

    private void showInfoToast(Context context, CharSequence message){
        if (context != null && message != null)
            ToastUtils.makeInfoToast(context, message, Toast.LENGTH_LONG).show();
    }

    private void showErrorToast(Context context, CharSequence message){
        if (context != null && message != null)
            ToastUtils.makeErrorToast(context, message, Toast.LENGTH_LONG).show();
    }

	/**
	 * Any string containing "@" passes, for example "a@".
	 */
	private boolean isEmailValid(String email) {
		return email.contains("@");
	}

	/**
	 * Any non-empty password is accepted.
	 */
	private boolean isPasswordValid(String password) {
		return password.length() > 0;
	}

	/**
	 * Shows the progress UI and hides the sign in form.
	 */
	public void showProgress(final boolean show, boolean animate) {
        // Returns when the view has been destroyed, for example when a task finishes while no view
        // exists.
        if (mSignInFormView == null || mProgressView == null)
            return;

		// When hiding progress, the form is made visible before it fades in; when showing
		// progress, the progress view is made visible before it fades in. The end listeners set
		// the final visibility, but only if the view still exists and the fragment is not
		// detached, since the view can be destroyed mid-animation.
		if (animate) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mSignInFormView.setVisibility(show ? mSignInFormView.getVisibility() : View.VISIBLE);
            mSignInFormView.animate().setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mSignInFormView != null && !isDetached())
                                mSignInFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                        }
                    });

            mProgressView.setVisibility(show ? View.VISIBLE : mProgressView.getVisibility());
            mProgressView.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mProgressView != null && !isDetached())
                                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
		} else {
			// Without animation, the final visibility and alpha are set directly, as onCreateView
			// does after recreation.
			mSignInFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
			mSignInFormView.setAlpha(show ? 0 : 1);
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.setAlpha(show ? 1 : 0);
		}
	}

	/**
	 * Records which UserSignInTask constructor built the task, and so which branch doInBackground
	 * takes.
	 */
	private enum AuthenticateBy{
		CREDENTIALS,
		TOKEN
	}

	/**
	 * Represents an asynchronous task used to sign the user in.
	 */
	protected class UserSignInTask extends AsyncTask<Void, Void, Object> {

		private final String mEmail;
		private final String mPassword;
		private final String mAccessToken;
		private final AuthenticateBy mAuthenticateBy;

		UserSignInTask(String email, String password) {
			mEmail = email;
			mPassword = password;
			mAccessToken = null;
			mAuthenticateBy = AuthenticateBy.CREDENTIALS;
		}

		public UserSignInTask(String authToken) {
			mEmail = null;
			mPassword = null;
			mAccessToken = authToken;
			mAuthenticateBy = AuthenticateBy.TOKEN;
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				Session session = SessionController.getDefaultSession();

				switch (mAuthenticateBy) {
					case CREDENTIALS:
						if (mEmail.length() > 0
								&& mPassword.length() > 0) {
							final SignRequest signInRequest = new SignRequest(mEmail, mPassword, SignRequest.Mode.IN);
							session = API.getInstance().callRequest(signInRequest);

							// A null result is turned into an exception, which the catch below
							// wraps as an APIException.
							if (session == null)
								throw new NullPointerException("Session cannot be null!");

							Log.d(LOG_TAG, "setDefaultSession from " + getClass().getName());
							// The new session becomes the default before the profile request, so
							// it stays stored even if loading the profile fails.
							SessionController.setDefaultSession(session);
						}
						break;
					case TOKEN:
						session = SessionController.getDefaultSession();
						break;
					default:
						return null;
				}

				final UserProfileRequest profileRequest = new UserProfileRequest(session);
				UserProfile userProfile = API.getInstance().callRequest(profileRequest);

				if (userProfile == null)
					throw new NullPointerException("UserProfile cannot be null!");

				if (mAuthenticateBy == AuthenticateBy.TOKEN)
					SessionController.getDefaultSession().setUserId(userProfile.getId());

				return new Pair<>(session, userProfile);
			} catch (APIException e) {
				return e;
			} catch (Throwable t) {
				return new APIException(t);
			}
		}

		@Override
		protected void onPostExecute(final Object response) {
			mSignInTask = null;
			showProgress(false, true);

            if (response instanceof APIException)
                handleApiError((APIException)response);
            else if (response instanceof Pair)
                handleSuccessfulSignIn((Pair) response);
            else
                Asserts.assertTrue("Unexpected type of returned object!", false);
		}

        /**
         * With no listener attached, the result is kept for onAttach to deliver later.
         */
        private void handleSuccessfulSignIn(Pair<Session, UserProfile> sessionApiResult) {
			if (mListener != null)
				mListener.onSignInSuccess(SignInFragment.this, sessionApiResult.first, sessionApiResult.second);
			else {
				mRetainedSavedState.session = sessionApiResult.first;
				mRetainedSavedState.userProfile = sessionApiResult.second;
			}
        }

		/**
		 * Notifies the listener or stores the failure for onAttach and onCreateView, then shows
		 * the error through ExceptionHandlerResolver when ContextUtils.isNotFinishing allows.
		 */
		private void handleApiError(APIException loginException) {
			if (mListener != null)
				mListener.onSignInFailure(SignInFragment.this, mEmail, loginException);
			else {
				mRetainedSavedState.loginExceptionEmail = mEmail;
				mRetainedSavedState.loginException = loginException;
			}

			if (ContextUtils.isNotFinishing(getActivity()))
                ExceptionHandlerResolver.resolveApiFailure(getActivity(), null, loginException, null);
		}

		@Override
		protected void onCancelled() {
			mSignInTask = null;
			showProgress(false, true);

			if (mListener != null)
				mListener.onSignInCancel(SignInFragment.this, mEmail);

		}
    }

    /**
     * Fields are written when the view or listener is missing and cleared once the data has been
     * used: email and password by onCreateView, session and profile by onAttach, and the failure
     * by onAttach and onCreateView.
     */
    private static class RetainedSavedState {
        public String email;
        public String password;
		public Session session;
        public UserProfile userProfile;
        public APIException loginException;
		public String loginExceptionEmail;
    }

	/**
	 * For each attempt started while a listener is attached, onSignInBegin comes first, followed
	 * by one of success, failure or cancel, delivered either when the task ends or later through
	 * onAttach.
	 */
	public interface Listener {
		void onSignInBegin(SignInFragment signInFragment, String email);
		void onSignInSuccess(SignInFragment signInFragment, Session session, UserProfile userProfile);
		void onSignInFailure(SignInFragment signInFragment, String email, APIException loginException);
		void onSignInCancel(SignInFragment signInFragment, String email);
	}
}
