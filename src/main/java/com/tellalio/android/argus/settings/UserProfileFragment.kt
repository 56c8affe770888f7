/*
 * Displays a user profile screen with the name, the profile and background pictures, the friend,
 * following and follower counts, and premium upgrade banners. onCreateView inflates the layout and
 * initializeUI binds every view, adjusts the layout, wires the click handlers and subscribes to
 * TestProfileRepositoryImpl. Each profile that arrives passes through showUser, which builds a
 * fresh SettingsHelper, loads the pictures and sends a UserRequest whose counts come back in
 * onAPIRequestSuccess. Premium changes reach update only between onResume and onPause. Picked
 * images arrive in onActivityResult, are written into the held profile and are passed to
 * updateUser.
 */
package com.tellalio.android.argus.settings

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.UserRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity
import com.tellalio.android.argus.community.UserPointerListActivity
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.ImageViewTarget
import com.tellalio.android.argus.view.XMLTypefaceButton
import com.facebook.appevents.AppEventsLogger

import java.io.File

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class UserProfileFragment : DisposableFragment(), API.OnAPIAsyncResponseWeak<User>, PremiumStatusHandler.PremiumWatcher {
    companion object {
        private val LOG_TAG = UserProfileFragment::class.java.simpleName
        /**
         * Used as the parameter key in the analytics bundle that callPremiumPurchase logs.
         */
        private val SELECTION_SCREEN = "Selection Screen"
    }
    /**
     * Rebuilt by every showUser call. subscribeUserChanges compares incoming profiles with its
     * userProfile, and onActivityResult ignores results until it is set.
     */
    lateinit var settingsHelper: SettingsHelper
    lateinit var userIconImageView: ImageView
    lateinit var userBackgroundImageView: ImageView
    lateinit var backgroundImageColor: ImageView
    lateinit var premiumBadge: ImageView
    lateinit var viewProfile: TextView
    lateinit var basic: TextView
    lateinit var userName: TextView
    lateinit var fullNameEditText: EditText
    lateinit var quoteEditText: EditText
    lateinit var editProfile: RelativeLayout
    lateinit var backgroundContainer: RelativeLayout
    lateinit var topHeaderLayout: RelativeLayout
    lateinit var userProfileCurve: ImageView
    lateinit var arrowIcon: ImageView
    lateinit var premiumLayout: RelativeLayout
    lateinit var upgradeText:TextView
    private var linearLayout: LinearLayout? = null
    lateinit var changeBackground: XMLTypefaceButton
    lateinit var friends: TextView
    lateinit var following: TextView
    lateinit var followers: TextView
    lateinit var userQuote: TextView
    lateinit var friendsFollowingView: LinearLayout
    /**
     * Stays empty until a profile with a non-null id arrives. A later profile whose id is null
     * keeps the previous id.
     */
    private var thisUserId: String = ""
    private lateinit var mEventsLogger: AppEventsLogger
    lateinit var userIconImageViewTager: ImageViewTarget
    lateinit var userBackgroundImageViewTager: ImageViewTarget
    /**
     * Snapshot of a field's text taken before each edit. Both watchers write to it, which works
     * because an edit's before and after callbacks run back to back for one field.
     */
    var text: String? = null
    /**
     * Loads the profile picture through the ImageViewTarget, but the background picture straight
     * into the ImageView.
     */
    val photoLoader : UserPhotosLoader =  UserPhotosLoaderImpl();
    /**
     * Called by PremiumStatusHandler while this fragment is registered. The status is turned into
     * a boolean by PremiumStatus.isPremium, and refreshViews applies it.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>?, premiumStatus: PremiumStatus?) {
        refreshViews(PremiumStatus.isPremium(premiumStatus))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_user_profile, container, false) as ViewGroup

        initializeUI(view)

        return view
    }

    /**
     * The order matters: every view is looked up first, because updateViewsVisibility and the
     * click wiring dereference them. The repository subscription comes last, because showUser
     * writes into these views.
     */
    private fun initializeUI(view: View) {
        linearLayout = view.findViewById(R.id.list_slidermenu_left)
        userIconImageView = view.findViewById(R.id.image_view_user_picture)
        userQuote = view.findViewById(R.id.user_details_quote)
        userIconImageViewTager = ImageViewTarget(userIconImageView)
        // Stores the target in the view's tag so the view keeps a reference to it.
        userIconImageView.tag = userIconImageViewTager
        topHeaderLayout = view.findViewById(R.id.topHeaderLayout)
        backgroundContainer = view.findViewById(R.id.container_user_background_picture)
        userBackgroundImageView = view.findViewById(R.id.image_view_user_background)
        backgroundImageColor = view.findViewById(R.id.background_color)
        userBackgroundImageViewTager = ImageViewTarget(userIconImageView)
        userBackgroundImageView.tag = userBackgroundImageViewTager
        premiumBadge = view.findViewById(R.id.premiumBadge)
        userProfileCurve = view.findViewById(R.id.userprofile_curve)
        premiumLayout = view.findViewById(R.id.premiumLayout)
        basic = view.findViewById(R.id.basic)
        upgradeText = view.findViewById(R.id.premiumText)
        friends = view.findViewById(R.id.user_details_friends)
        following = view.findViewById(R.id.user_details_following)
        followers = view.findViewById(R.id.user_details_followers)
        friendsFollowingView = view.findViewById(R.id.friendfollowersView)
        userName = view.findViewById(R.id.text_view_user_name)
        fullNameEditText = view.findViewById(R.id.edit_text_user_full_name)
        quoteEditText = view.findViewById(R.id.edit_text_user_quote)
        editProfile = view.findViewById(R.id.edit_profile)
        viewProfile = view.findViewById(R.id.viewProfile)
        arrowIcon = view.findViewById(R.id.arrow)
        changeBackground = view.findViewById(R.id.button_change_background)
        // Needs the host activity, so this only works once the fragment is attached, as it is in
        // onCreateView.
        mEventsLogger = AppEventsLogger.newLogger(activity)
        updateViewsVisibility()
        premiumLayout.setOnClickListener{
            callPremiumPurchase("Premium Banner")
        }
        basic.setOnClickListener{
            callPremiumPurchase("Basic Banner")
        }
        viewProfile.setOnClickListener(openUserDetailsActivity)
        editProfile.setOnClickListener(openUserDetailsActivity)
        setOnClickListeners()

        subscribeUserChanges()
    }

    /**
     * Each call recreates settingsHelper, so the change check in subscribeUserChanges always
     * compares against the most recently shown profile.
     */
    private fun showUser(userProfile: UserProfile) {
        settingsHelper = SettingsHelper(userProfile, requireContext())
        photoLoader.loadProfilePicture(userProfile,userIconImageViewTager)
        photoLoader.loadBackgroundPicture(userProfile,userBackgroundImageView)
        userName.visibility = View.VISIBLE
        userName.text = userProfile.name

        if (userProfile?.id != null) {
            thisUserId = userProfile.id!!
        }
        // Sets "..." placeholders and click targets first. startDownload then requests the User
        // whose counts replace those placeholders.
        initCommunityButtons(thisUserId)
        startDownload(thisUserId)
    }

    /**
     * Only the "CM" branch runs, because the left-hand literal equals none of the other names. The
     * base settings above therefore combine with that branch: the edit profile view and the name
     * are visible, the basic banner shows the calorie_mama_basic text, and the
     * friends/following/followers row is visible.
     */
    private fun updateViewsVisibility() {

        editProfile.visibility = View.VISIBLE
        userName.visibility = View.VISIBLE
        friendsFollowingView.visibility  = View.GONE
        // Per-app appearance; this build is the "CM" app
        if ("CM".equals("FB", ignoreCase = true)) {
            basic.text = getString(R.string.fitness_buddy_basic)
            editProfile.visibility = View.VISIBLE
            userName.visibility = View.VISIBLE
        }
        if ("CM".equals("GB", ignoreCase = true)) {
            basic.text = getString(R.string.glucose_buddy_basic)
            editProfile.visibility = View.GONE
        }

        if ("CM".equals("argus", ignoreCase = true)) {
            basic.text = getString(R.string.argus_basic)
            friendsFollowingView.visibility = View.VISIBLE
            // Resizes the header and background cells to the dimensions for this appearance and
            // pushes the basic banner down by layout_dimen_top.
            topHeaderLayout.layoutParams.height   = resources.getDimensionPixelOffset(R.dimen.profile_background_height)
            backgroundContainer!!.layoutParams.height  = resources.getDimensionPixelOffset(R.dimen.profile_inner_cell_height)
            userBackgroundImageView.layoutParams.height  = resources.getDimensionPixelOffset(R.dimen.profile_inner_cell_height)
            backgroundImageColor.layoutParams.height  = resources.getDimensionPixelOffset(R.dimen.profile_inner_cell_height)
            val layoutParams = (basic.layoutParams as RelativeLayout.LayoutParams)
            layoutParams.setMargins(0,resources.getDimensionPixelOffset(R.dimen.layout_dimen_top),0,0)
            basic.layoutParams = layoutParams
        }

        if ("CM".equals("CM", ignoreCase = true)) {
            basic.text = getString(R.string.calorie_mama_basic)
            friendsFollowingView.visibility = View.VISIBLE
        }

        if ("CM".equals("ihr", ignoreCase = true)) {
            basic.text = getString(R.string.ihr_basic)
            editProfile.visibility = View.GONE
        }

        if ("CM".equals("sleep", ignoreCase = true)) {
            basic.text = getString(R.string.sleep_time_basic)
        }
    }

    /**
     * The observer is registered only while the fragment is resumed, so premium changes that
     * happen while it is paused do not reach update.
     */
    override fun onResume() {
        super.onResume()
        PremiumStatusHandler.addPremiumObserver(this)
    }

    override fun onPause() {
        PremiumStatusHandler.removePremiumObserver(this)
        super.onPause()
    }

   /**
    * Both subscriptions are handed to disposeOnDetach.
    */
   private fun subscribeUserChanges() {
       // The one-off fetch calls showUser only when no profile has been shown yet or the fetched
       // profile is not equal to the one settingsHelper holds. Errors are only logged.
       disposeOnDetach(TestProfileRepositoryImpl.getUser()
               .subscribe { userProfile, userProfileRequestError ->
                   if (userProfileRequestError != null) {
                       Log.e(LOG_TAG, "Failed to fetch user", userProfileRequestError)
                   } else if (userProfile != null) {
                       Log.d(LOG_TAG, "Show user from viewCreated")
                       if (!::settingsHelper.isInitialized) {
                           showUser(userProfile)
                       } else if (userProfile != settingsHelper.userProfile) {
                           showUser(userProfile)
                       }
                   }
               })

       // Every emitted change is shown, with no equality check. Stream errors go to logOnError.
       disposeOnDetach(TestProfileRepositoryImpl.userProfileChanges()
               .subscribe({ userProfile ->
                   Log.d(LOG_TAG, "Show user from user changes!")
                   showUser(userProfile)
               }, logOnError))

   }

    /**
     * viewProfile already got the same listener in initializeUI, so the second assignment only
     * replaces it with itself.
     */
    private fun setOnClickListeners() {
        userIconImageView.setOnClickListener(openUserDetailsActivity)
        viewProfile.setOnClickListener(openUserDetailsActivity)
        quoteEditText.addTextChangedListener(quoteEditTextWatcher)
        fullNameEditText.addTextChangedListener(fullNameEditTextWatcher)
    }

    /**
     * Opens the details screen for the session's userId, not for thisUserId. Nothing happens when
     * there is no default session, when the activity is finishing or when the fragment is
     * detached. The parent of the user icon is passed as the clicked view only when the host is an
     * AppCompatActivity; otherwise no activity is started.
     */
    private val openUserDetailsActivity = View.OnClickListener{
        val session = SessionController.getDefaultSession()

        activity?.let { activity ->
            session?.let {
                if (!activity.isFinishing && !this.isDetached) {
                    val clickedView =
                        if (activity is AppCompatActivity) {
                            userIconImageView.parent as View
                        } else {
                            null
                        }
                    if (clickedView != null) {
                        UserDetailsActivity.start(activity, clickedView, session.userId)
                    }
                }
            }
        }
    }

    val quoteEditTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            text = s.toString()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        // Limits the quote to two lines: an edit that pushes lineCount above 2 restores the text
        // saved in beforeTextChanged. For example, pressing enter on the second line reverts to
        // the two-line text. The setText call runs the watcher again on the restored content.
        override fun afterTextChanged(s: Editable) {
            if (quoteEditText.lineCount > 2) {
                quoteEditText.setText(text)
            }
        }
    }

    val fullNameEditTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            text = s.toString()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        // Applies the same two-line limit to the full name field, using the same shared text
        // snapshot.
        override fun afterTextChanged(s: Editable) {
            if (fullNameEditText.lineCount > 2) {
                fullNameEditText.setText(text)
            }
        }
    }

    /**
     * Results that arrive before any profile has been shown are dropped, because settingsHelper
     * would not exist yet.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!::settingsHelper.isInitialized) {
            return
        }
        settingsHelper.onActivityResult(activity, requestCode, resultCode, data, object : DefaultCallback() {
            override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                if (imageFile != null) {
                    val uri = Uri.fromFile(imageFile)
                    val uriString = uri.toString()
                    // 1: profile picture, 2: background picture
                    when (type) {
                        1 -> settingsHelper.userProfile.picture = uriString
                        2 -> settingsHelper.userProfile.background = uriString
                    }
                    // updateUser is reached for any picked file, even when type is neither 1 nor 2
                    // and the profile was left unchanged.
                    TestProfileRepositoryImpl.updateUser(settingsHelper.userProfile)
                }
            }

            override fun onImagePickerError(e: java.lang.Exception?, source: EasyImage.ImageSource?, type: Int) {
                Log.e(e)
            }
        })
    }

    /**
     * The click handlers read thisUserId when they are clicked, not when they are created, so a
     * later showUser with a new id redirects them without rewiring.
     */
    private fun initCommunityButtons(userId: String) {
        thisUserId = userId
        friends.text = createCommunityText("...", "FRIENDS")
        following.text = createCommunityText("...", "FOLLOWING")
        followers.text = createCommunityText("...", "FOLLOWERS")

       friends.setOnClickListener { v ->
            UserPointerListActivity.start(v.context, "friends", thisUserId, "Friends")
        }

       following.setOnClickListener{ v ->
           UserPointerListActivity.start(v.context, "following", thisUserId, "Following")
       }
        followers.setOnClickListener{ v ->
            UserPointerListActivity.start(v.context, "followers", thisUserId, "Followers")
        }
    }

    /**
     * Builds a span with the first line in black and the second in the user_details_gray color,
     * joined by a space. The activity!! call throws if the fragment is not attached.
     */
    fun createCommunityText(firstLine:String,secondLine:String): CharSequence {
        return TextUtils.createSpannable(firstLine,
                Color.BLACK,
                secondLine,
                ContextCompat.getColor(activity!!, R.color.user_details_gray),
                1.0f,
                " ",
                null)
    }

    /**
     * Logs the premium select event with the banner name under SELECTION_SCREEN before it opens
     * the purchase screen. For example, the premium banner logs "Premium Banner".
     */
    private fun callPremiumPurchase(selectionscreen:String){
        val params = Bundle()
        params.putString(SELECTION_SCREEN, selectionscreen)
        mEventsLogger.logEvent("AA_Application Premium Select", params)
        PremiumPurchaseActivity.start(activity!!)
    }

    /**
     * Premium users see the badge and the curve, with both upsell banners hidden. Everyone else
     * sees the basic and premium banners, with no badge or curve.
     */
    fun refreshViews(premium:Boolean){
        if(premium){
            basic.visibility = View.GONE
            premiumLayout.visibility = View.GONE
            premiumBadge.visibility = View.VISIBLE
            userProfileCurve.visibility = View.VISIBLE
        }else{
            basic.visibility = View.VISIBLE
            premiumLayout.visibility = View.VISIBLE
            premiumBadge.visibility = View.GONE
            userProfileCurve.visibility = View.GONE
        }
    }

    /**
     * Skipped when the activity is gone or finishing. Each counter is set in turn, so a null list
     * stops the loop partway. For example, if following is null, the friends count is shown while
     * following and followers keep "...", and the thrown exception is only logged.
     */
    override fun onAPIRequestSuccess(request: APIRequest<User>,  response: User) {
        // Any failure while updating the counters is only logged
        try{
            activity?.let {
                if (!it.isFinishing){
                    val userFriendCount = response.friends!!.count.toString()
                    friends.text = createCommunityText( userFriendCount, "FRIENDS")
                    val userFollowingCount = response.following!!.count.toString()
                    following.text = createCommunityText( userFollowingCount,  "FOLLOWING")
                    val userFollowersCount = response.followers!!.count.toString()
                    followers.text = createCommunityText( userFollowersCount,  "FOLLOWERS")
                }
            }
        }catch(throwable: Throwable){
            Log.w(LOG_TAG, "On API request success thrown exception!", throwable)
        }
    }

    /**
     * Failures are only logged, so the counters keep their "..." placeholders.
     */
    override fun onAPIRequestFailure(request: APIRequest<User>,  exception: APIException) {
        Log.w(LOG_TAG, "On API request failure throw exception!", exception)
    }

    private fun startDownload(userId: String) {
        thisUserId = userId

        // This fragment is passed as the response handler, so the result comes back through
        // onAPIRequestSuccess or onAPIRequestFailure.
        val userRequest = UserRequest(thisUserId)
        API.getInstance().asyncCallRequest(userRequest, this)
    }

    /**
     * Lets callers check the lateinit field, which is assigned in initializeUI, before they read
     * it. Reading it before the view has been created would throw.
     */
    fun isFullNameEditTextInitialized(): Boolean {
        return ::fullNameEditText.isInitialized
    }

    fun isQuoteEditTextInitialized(): Boolean {
        return ::quoteEditText.isInitialized
    }
}
