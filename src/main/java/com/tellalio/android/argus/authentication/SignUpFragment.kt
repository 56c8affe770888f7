/*
 * Runs a sign-up screen: it reads email, password and repeated password, checks them locally, asks
 * the authentication service whether the email already has an account, and only if it does not,
 * starts a background request that creates the account and loads the user profile. If the email
 * already exists, a yes/no dialog offers to switch the host activity to sign-in. Results reach the
 * host through Listener. The fragment keeps its instance across recreation, so RetainedSavedState
 * can carry typed text between views and hold a result that arrives while no host is attached
 * until onAttach passes it on.
 */
package com.tellalio.android.argus.authentication

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.SignRequest
import com.tellalio.android.argus.api.request.UserProfileRequest
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError

class SignUpFragment : DisposableFragment() {
    companion object {
        private const val LOG_TAG = "SignUpFragment"
    }

    /**
     * Lives as long as the fragment object. Because onCreate sets retainInstance, it survives
     * activity recreation, while the views and their own saved state do not.
     */
    private val mRetainedSavedState = RetainedSavedState()
    private var mEmailEditText: EditText? = null
    private var mPasswordEditText: EditText? = null
    private var mSignUp: LinearLayout? = null
    private var mRepeatPasswordEditText: EditText? = null
    private var mSignUpFormView: ViewGroup? = null
    private var mProgressView: View? = null
    /**
     * Public and mutable, so another implementation can be assigned. It is only read when an
     * existence check starts, so a replacement must be set before the user finishes typing the
     * email.
     */
    var authenticationService: AuthenticationService = AuthenticationServiceImpl()
    private var mOnPasswordEditorActionListener: TextView.OnEditorActionListener? = null
    private var mOnSignUpClickListener: View.OnClickListener? = null
    private var mOnDisclaimerClickListener: View.OnClickListener? = null
    private var mListener: Listener? = null
    /**
     * Non-null exactly while a sign-up request runs. attemptSignUp returns early while it is set,
     * and onCreateView uses it to decide whether a new view should show the spinner.
     */
    private var mSignUpTask: UserSignUpTask? = null

    private lateinit var dialogUtils: DialogUtils
    /**
     * Holds the email most recently sent for an existence check, so leaving the field twice with
     * the same text triggers one request. The dialog callbacks reset it to null so that email can
     * be checked again. A "not exists" answer or an error leaves it set.
     */
    private var lastVerifiedEmailForExistence: String? = null

    /**
     * Holds the form text between onDestroyView and the next onCreateView, and a sign-up result
     * that onPostExecute could not deliver because no Listener was attached.
     */
    private class RetainedSavedState {
        var email: String? = null
        var password: String? = null
        var repeatPassword: String? = null
        var loginException: APIException? = null
        var loginExceptionEmail: String? = null
        var session: Session? = null
        var userProfile: UserProfile? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true

        // Any editor action with a null event starts sign-up, including ones other than Done. A
        // hardware Enter counts only on ACTION_DOWN, so the matching ACTION_UP returns false and
        // does not start a second attempt.
        mOnPasswordEditorActionListener = TextView.OnEditorActionListener { _, id, event ->
            if (id == R.id.action_sign_up || id == EditorInfo.IME_ACTION_DONE || event == null
                || (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                attemptSignUp()
                true
            } else {
                false
            }
        }

        mOnSignUpClickListener = View.OnClickListener { attemptSignUp() }

        mOnDisclaimerClickListener = View.OnClickListener { onDisclaimerClick(it) }

        // Built once, because onCreate does not run again for a retained instance.
        dialogUtils = DialogUtils(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_sign_up, container, false) as ViewGroup
        mEmailEditText = rootView.findViewById<View>(R.id.edit_text_email) as EditText

        // Saving is turned off on all three fields, so Android does not restore their text from
        // the Bundle. Only the copies in mRetainedSavedState are put back below.
        mEmailEditText!!.isSaveEnabled = false

        mPasswordEditText = rootView.findViewById<View>(R.id.edit_text_password) as EditText
        mSignUp = rootView.findViewById<View>(R.id.action_sign_in) as LinearLayout

        mPasswordEditText!!.isSaveEnabled = false

        mRepeatPasswordEditText = rootView.findViewById<View>(R.id.edit_text_repeat_password) as EditText

        mRepeatPasswordEditText!!.isSaveEnabled = false

        mSignUpFormView = rootView.findViewById<View>(R.id.sign_up_form) as ViewGroup
        mProgressView = rootView.findViewById(R.id.progress_bar_sign_up)
        rootView.findViewById<View?>(R.id.action_show_disclaimer)?.setOnClickListener(mOnDisclaimerClickListener)

        // Calls attemptSignUp directly. attemptSignUp validates the fields again, because the
        // keyboard action on the repeat field reaches it without the button.
        mSignUp!!.setOnClickListener { attemptSignUp() }


        // The button starts disabled and unclickable. This same view is handed to each
        // ValidationTextWatcher below.
        mSignUp!!.isEnabled = false
        mSignUp!!.isClickable = false

        // A non-null bundle means the view is being recreated, and onDestroyView has already
        // copied the field text into the retained state.
        if (savedInstanceState != null) {
            mPasswordEditText!!.setText(mRetainedSavedState.password)
            mRepeatPasswordEditText!!.setText(mRetainedSavedState.repeatPassword)
            mEmailEditText!!.setText(mRetainedSavedState.email)
            // onAttach runs before onCreateView and consumes a stored failure when the host is a
            // Listener. So this toast only appears for a failure that onAttach did not take.
            if (mRetainedSavedState.loginException != null) {
                showErrorToast(activity, mRetainedSavedState.loginException!!.message)
                mRetainedSavedState.loginException = null
            }
        }

        //react on keyboard "enter" click
        mRepeatPasswordEditText!!.setOnEditorActionListener(mOnPasswordEditorActionListener)

        //set validation for editTexts
        mRepeatPasswordEditText!!.addTextChangedListener(ValidationTextWatcher(mSignUp, activity, mEmailEditText, mPasswordEditText, mRepeatPasswordEditText))
        // A separate watcher instance is attached to each field, each receiving the same button
        // and all three fields.
        mPasswordEditText!!.addTextChangedListener(ValidationTextWatcher(mSignUp, activity, mEmailEditText, mPasswordEditText, mRepeatPasswordEditText))
        mEmailEditText!!.addTextChangedListener(ValidationTextWatcher(mSignUp, activity, mEmailEditText, mPasswordEditText, mRepeatPasswordEditText))

        setUpUserExistenceValidation()

        ViewUtils.setLayoutTransitionToAnimateAll(rootView, true)

        ViewUtils.setLayoutTransitionToAnimateAll(mSignUpFormView, false)

        UiUtils.changeDrawableBackground(mSignUp, activity, R.color.blue_background_color)

        rootView.findViewById<View?>(R.id.action_sign_up)?.setOnClickListener(mOnSignUpClickListener)

        // After being copied into the fields, the stored strings are cleared. onDestroyView fills
        // them again when this view is torn down.
        mRetainedSavedState.email = null
        mRetainedSavedState.password = null
        mRetainedSavedState.repeatPassword = null
        // If the view is recreated while a request is still running, it opens straight on the
        // spinner, with no fade.
        showProgress(mSignUpTask != null, false)

        return rootView
    }

    private fun setUpUserExistenceValidation() {
        // Returning false lets the keyboard's default Next action still move focus. Moving focus
        // fires the focus listener below with the same text, and lastVerifiedEmailForExistence
        // then stops a second request.
        mEmailEditText!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                onUserEndedTypingEmail(v)
            }

            false
        }

        mEmailEditText!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                onUserEndedTypingEmail(v as EditText)
            }
        }
    }

    /**
     * Example: typing "a@b" and pressing Next checks "a@b" once. If the account exists and the
     * user taps No, the field resets to null, so leaving the field again with "a@b" shows the
     * dialog again.
     */
    private fun onUserEndedTypingEmail(editText: TextView) {
        val email = editText.text.toString()

        if (lastVerifiedEmailForExistence != email) {
            lastVerifiedEmailForExistence = email

            checkIfUserExistsAndDisplayDialog(
                email,
                {
                    switchToSignIn()
                    lastVerifiedEmailForExistence = null
                },
                { lastVerifiedEmailForExistence = null },
                { lastVerifiedEmailForExistence = null }
            )
        }
    }

    private fun switchToSignIn() {
        (activity as? AuthenticationActivity)?.showSignInView()
    }

    override fun onDestroyView() {
        // Reads the text before the field references are nulled below, so the next onCreateView
        // can restore it.
        mRetainedSavedState.email = mEmailEditText!!.text.toString()
        mRetainedSavedState.password = mPasswordEditText!!.text.toString()
        mRetainedSavedState.repeatPassword = mRepeatPasswordEditText!!.text.toString()
        super.onDestroyView()
        mEmailEditText = null
        mPasswordEditText = null
        mRepeatPasswordEditText = null
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // Only a host implementing Listener receives results. Any other host gets a warning log,
        // and results from a finished task stay parked in the retained state.
        if ((activity is Listener)) {
            mListener = activity
            // Delivers a result that arrived while detached. A success takes precedence over a
            // stored failure, and each is cleared once handed over so it is delivered at most
            // once.
            if (mRetainedSavedState.session != null) {
                mListener!!.onSignUpSuccess(this, mRetainedSavedState.session, mRetainedSavedState.userProfile, "fromNormalLogin")
                mRetainedSavedState.session = null
                mRetainedSavedState.userProfile = null
            } else if (mRetainedSavedState.loginException != null && mRetainedSavedState.loginExceptionEmail != null) {
                mListener!!.onSignUpFailure(this, mRetainedSavedState.loginExceptionEmail, mRetainedSavedState.loginException)
                mRetainedSavedState.loginException = null
                mRetainedSavedState.loginExceptionEmail = null
            }
        } else {
            Log.w(LOG_TAG, "Attached activity does not implement API.OnLoginResponseListener!")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Validation runs in order: password, then repeat match, then email. Because the email checks
     * run last, their message and focus win when both groups fail. For example, an empty email
     * with mismatched passwords shows "field required" and focuses the email field.
     */
    fun attemptSignUp() {
        if (mSignUpTask != null) {
            return
        }

        // Store values at the time of the sign-up attempt.
        val email = mEmailEditText!!.text.toString()
        val password = mPasswordEditText!!.text.toString()
        val repeatPassword = mRepeatPasswordEditText!!.text.toString()
        var cancel = false
        var focusView: View? = null
        var errorMsg: CharSequence? = null

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            errorMsg = getText(R.string.error_invalid_password)
            focusView = mPasswordEditText
            cancel = true
        } else {
            if (repeatPassword != password) {
                errorMsg = getText(R.string.error_repeat_password_does_not_match_password)
                focusView = mRepeatPasswordEditText
                cancel = true
            }
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            errorMsg = getText(R.string.error_field_required)
            focusView = mEmailEditText
            cancel = true
        } else {
            if (!isEmailValid(email)) {
                errorMsg = getText(R.string.error_invalid_email)
                focusView = mEmailEditText
                cancel = true
            }
        }

        // Only one toast appears per attempt, carrying the last error message assigned.
        if (errorMsg != null) {
            showErrorToast(activity, errorMsg)
        }

        if (cancel) {
            // There was an error; don't attempt sign-up and focus the
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            // Only a "not exists" answer leads to signUp. An existing account shows the dialog
            // instead, and a failed check is only logged, so no request is sent.
            checkIfUserExistsAndDisplayDialog(
                email,
                {
                    switchToSignIn()
                    lastVerifiedEmailForExistence = null
                },
                { lastVerifiedEmailForExistence = null },
                { lastVerifiedEmailForExistence = null },
                {
                    // The checks above already reject an empty email or password; this guard
                    // repeats them and skips a request already in flight.
                    if (mSignUpTask == null && email.isNotEmpty() && password.isNotEmpty()) {
                        signUp(email, password)
                    }
                }
            )
        }
    }

    /**
     * Wraps checkIfUserExists so that an existing account opens a dialog. Yes, No and dismissal
     * each map to one callback, and onNotExists defaults to doing nothing.
     */
    private fun checkIfUserExistsAndDisplayDialog(
        email: String,
        onUserAgree: () -> Unit,
        onUserNotAgree: () -> Unit,
        onDialogDismiss: () -> Unit,
        onNotExists: () -> Unit = {}
    ) {
        checkIfUserExists(
            email,
            onExists = {
                dialogUtils.showAlertDialog(
                    getString(R.string.existing_account_dialog_title),
                    getString(R.string.existing_account_dialog_text),
                    requireContext(),
                    getString(R.string.yes),
                    Runnable { onUserAgree() },
                    getString(R.string.no),
                    Runnable { onUserNotAgree() },
                    Runnable { onDialogDismiss() }
                )
            },
            onNotExists = onNotExists
        )
    }

    private fun checkIfUserExists(
        email: String,
        onExists: () -> Unit,
        onNotExists: () -> Unit
    ) {
        // The subscription is handed to disposeOnDetach. Success calls exactly one of the two
        // callbacks, and an error calls neither.
        disposeOnDetach(
            authenticationService.checkIfUserExists(email)
                .compose(SchedulersHelper.computingSingle())
                .subscribe(
                    { userExists ->
                        if (userExists) {
                            onExists()
                        } else {
                            onNotExists()
                        }
                    },
                    { error -> logOnError(error) }
                )
        )
    }

    /**
     * Creates the task and sets mSignUpTask before showing progress, so any attemptSignUp that
     * comes in meanwhile returns early.
     */
    private fun signUp(email: String, password: String) {
        // Show a UI progress for the background task and kick off a background task to
        // perform the user sign-up attempt.
        UiUtils.changeDrawableBackground(mSignUp, activity, R.color.buttonColor)
        mSignUpTask = UserSignUpTask(email, password)
        // Runs on the API's HTTP executor instead of AsyncTask's default one.
        mSignUpTask!!.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor)
        showProgress(show = true, animated = true)

        // Hides the keyboard twice: once through the repeat-password field and once through the
        // activity.
        KeyboardUtils.hideSoftKeyboard(mRepeatPasswordEditText!!)
        KeyboardUtils.hideKeyboard(activity)

        // Listeners are told the attempt began only after the task has been started.
        if (mListener != null) {
            mListener!!.onSignUpBegin(this, email)
        }
    }

    private fun onDisclaimerClick(actionView: View) {
        FullScreenWebViewActivity.start(BuildConfig.TERMS_OF_USE_ADDRESS, false)
    }

    private fun showErrorToast(context: Context?, errorMessage: CharSequence?) {
        if (context != null && errorMessage != null) {
            ToastUtils.makeErrorToast(context, errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Only looks for an "@" anywhere, so "a@" passes and "ab" fails.
     */
    private fun isEmailValid(email: String): Boolean {
        return email.contains("@")
    }

    /**
     * Only rejects the empty string, the same case TextUtils.isEmpty already catches in
     * attemptSignUp.
     */
    private fun isPasswordValid(password: String): Boolean {
        return password.isNotEmpty()
    }

    /**
     * Shows or hides the progress UI and the sign-up form.
     */
    fun showProgress(show: Boolean, animated: Boolean) {
        // Returns early without a view. Any throwable during the switch is logged rather than
        // propagated.
        try {
            if (mSignUpFormView == null || mProgressView == null) {
                return
            }
            val context = activity
            // Animation needs a context that is not finishing. Otherwise the state is set
            // directly.
            val canAnimate = animated && ContextUtils.isNotFinishing(context)

            // Fade between the sign-up form and the progress spinner.
            if (canAnimate) {
                val shortAnimTime = context!!.resources.getInteger(android.R.integer.config_shortAnimTime)

                // When hiding the spinner, the form is made visible first so its fade-in can be
                // seen. When showing, it keeps its visibility until the fade-out ends.
                mSignUpFormView!!.visibility = if (show) mSignUpFormView!!.visibility else View.VISIBLE
                mSignUpFormView!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                    (if (show) 0 else 1).toFloat()
                )
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            mSignUpFormView!!.visibility = if (show) View.INVISIBLE else View.VISIBLE
                        }
                    })

                // The spinner is made visible before it fades in. When it fades out it keeps its
                // visibility, and the end listener sets GONE.
                mProgressView!!.visibility = if (show) View.VISIBLE else mProgressView!!.visibility
                mProgressView!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                    (if (show) 1 else 0).toFloat()
                )
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
                        }
                    })
            } else {
                // Switch the relevant UI components without animation.
                mSignUpFormView!!.visibility = if (show) View.INVISIBLE else View.VISIBLE
                mSignUpFormView!!.alpha = (if (show) 0 else 1).toFloat()

                mProgressView!!.visibility = if (show) View.VISIBLE else View.GONE
                mProgressView!!.alpha = (if (show) 1 else 0).toFloat()
            }
        } catch (e: Throwable) {
            Log.e(LOG_TAG, "Could not show progress!", e)
        }
    }

    /**
     * Represents an asynchronous registration task used to sign up
     * the user.
     */
    protected inner class UserSignUpTask(private val mEmail: String, private val mPassword: String) : AsyncTask<Void, Void, Any>() {

        /**
         * @return [Pair] of [Session] and [UserProfile] in case of success and [APIException] in case of failure.
         */
        override fun doInBackground(vararg params: Void): Any {
            // Produces either a Pair of session and profile or an APIException. Null responses
            // become NullPointerExceptions, and any non-API throwable is wrapped, so onPostExecute
            // only ever sees these two types.
            return try {
                val session = API.getInstance().callRequest(SignRequest(mEmail, mPassword, SignRequest.Mode.UP))
                                ?: throw NullPointerException("Session cannot be null!")

                // The session becomes the default before the profile request, so it stays set even
                // if that request then fails.
                SessionController.setDefaultSession(session)

                val userProfile = API.getInstance().callRequest(UserProfileRequest(session))
                                  ?: throw NullPointerException("UserProfile cannot be null!")
                Pair(session, userProfile)
            } catch (e: APIException) {
                e
            } catch (e: Throwable) {
                APIException(e)
            }
        }

        override fun onPostExecute(response: Any) {
            // Clears the in-flight marker first, so a new attempt is possible once the result is
            // handled.
            mSignUpTask = null
            showProgress(show = false, animated = true)

            // With no Listener attached, the failure and its email are stored for onAttach. The
            // toast is still shown if the activity is not finishing.
            if (response is APIException) {
                if (mListener != null) {
                    mListener!!.onSignUpFailure(this@SignUpFragment, mEmail, response)
                } else {
                    mRetainedSavedState.loginExceptionEmail = mEmail
                    mRetainedSavedState.loginException = response
                }
                val context = activity
                if (ContextUtils.isNotFinishing(context)) {
                    showErrorToast(context, response.message)
                }
            } else if (response is Pair<*, *>) {
                val session = response.first as Session?
                val userProfile = response.second as UserProfile?
                if (mListener != null) {
                    mListener!!.onSignUpSuccess(this@SignUpFragment, session, userProfile, "fromNormalLogin")
                } else {
                    mRetainedSavedState.session = session
                    mRetainedSavedState.userProfile = userProfile
                }
            } else {
                Asserts.assertTrue("Unexpected type of returned object!", false)
            }
        }

        /**
         * Resets the same state as onPostExecute and reports a cancellation only to an attached
         * listener. Nothing is stored for later.
         */
        override fun onCancelled() {
            mSignUpTask = null
            showProgress(show = false, animated = true)
            mListener?.onSignUpCancel(this@SignUpFragment, mEmail)
        }
    }

    /**
     * Activities which host this Fragment have to implement this interface in
     * order to get notified about the sign-up progress and result.
     */
    interface Listener {
        /**
         * Called from signUp once the background request has started.
         */
        fun onSignUpBegin(signUpFragment: SignUpFragment, userEmail: String)

        /**
         * Called from onPostExecute, or later from onAttach if no listener was attached when the
         * result arrived. Both paths pass "fromNormalLogin".
         */
        fun onSignUpSuccess(signUpFragment: SignUpFragment, session: Session?, userProfile: UserProfile?, signupSource: String)

        /**
         * Reached the same two ways as success. The email is the one the request was sent for, not
         * the field's current text.
         */
        fun onSignUpFailure(signUpFragment: SignUpFragment, userEmail: String?, e: APIException?)

        /**
         * Called from onCancelled only when a listener is attached.
         */
        fun onSignUpCancel(signUpFragment: SignUpFragment, userEmail: String)
    }
}
