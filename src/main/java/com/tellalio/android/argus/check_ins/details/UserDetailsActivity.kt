/*
 * Shows another user's profile screen: a header driven by the shared profile fragment, friend and
 * follow buttons, and a hexagon grid of that user's check-in timeline. onCreate builds the views
 * and the timeline cursor from the saved state or the user id in the intent, and a one-shot layout
 * listener measures the header and loads the avatar. Each onResume requests the User from the API
 * and retrieves the current profile. The User response fills the header and buttons; the profile
 * callback builds the adapter and starts the first timeline page. Scrolling the grid fades the
 * toolbar in and slides the header up with the content.
 */
package com.tellalio.android.argus.check_ins.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.TimelineObject
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.UserRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.check_ins.APICheckInsFragmentLoader
import com.tellalio.android.argus.check_ins.CheckinDetailActivity
import com.tellalio.android.argus.check_ins.adapters.TimelineCursorCollectionAdapter
import com.tellalio.android.argus.check_ins.adapters.decorator_factories.EmptyHexagonFactory
import com.tellalio.android.argus.check_ins.timeline.APITimelineCursor
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.db.ObjectCursor
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.settings.UserProfileFragment
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.BlurTransformation
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText
import com.tellalio.android.argus.view.HexagonCollectionViewLayout
import com.tellalio.android.argus.check_ins.adapters.HexagonDimension

import hell.views.AbsoluteScrollView
import hell.views.CollectionItemViewFactory
import hell.views.CollectionView
import hell.views.ItemPath

/**
 * Receives three callbacks: the asynchronous User response, the current profile from
 * UserProfileRetriever, and premium status updates while it is registered between onResume and
 * onPause.
 */
class UserDetailsActivity : DisposableActivity(),
        API.OnAPIAsyncResponseWeak<User>,
        UserProfileRetriever.UserRetrieveListener,
        PremiumStatusHandler.PremiumWatcher {

    private lateinit var mUserProfileFragment: UserProfileFragment
    private var mCollectionView: CollectionView? = null
    /**
     * Stays null until onRetrieved builds it, so item clicks and adapter code test it before use.
     */
    private var mTimelineAdapter: TimelineCollectionAdapter? = null
    private var mToolbar: Toolbar? = null
    private var mToolbarBackground: View? = null
    private var mToolbarTextView: TextView? = null
    private lateinit var mRoot: View
    private var mCollectionViewOnScrollChangeListener: AbsoluteScrollView.OnScrollChangeListener? = null

    private lateinit var mFace: Typeface
    /**
     * Holds the last User response and is restored from saved state; a null value means the
     * profile is not loaded yet, and loadBackground and the click listeners then do nothing.
     */
    private var mUser: User? = null

    /**
     * Vertical position of the image view in pixels. Provides information when picture fully hides
     * behind the toolbar.
     */
    private var mAvatarTopPositionInPixel = -1
    /**
     * Set in initCollectionView during onCreate, read with !! in onRetrieved, and closed in
     * onDestroy.
     */
    private var mTimelineCursor: APITimelineCursor? = null
    private var mHexagonDimension: HexagonDimension? = null
    private lateinit var mLeftButton: CenteredCustomFontViewWithText
    private lateinit var mRightButton: CenteredCustomFontViewWithText
    /**
     * Nullable views of the lateinit buttons, for code outside this class; reading them before
     * findViews runs throws instead of returning null.
     */
    internal val leftButton: CenteredCustomFontViewWithText? get() = mLeftButton
    internal val rightButton: CenteredCustomFontViewWithText? get() = mRightButton
    private lateinit var mButtonContainer: View
    /**
     * Replaced by a new instance on every onResume, so onPause only detaches the listener of the
     * current one.
     */
    private var mUserProfileRetriever: UserProfileRetriever = UserProfileRetriever()
    /**
     * Assigned only in onRetrieved; reading it before the profile arrives throws.
     */
    internal lateinit var mUserProfile: UserProfile

    /**
     * Falls back in steps because the grid may not be measured during onCreate: with width 0 and
     * measuredWidth 0 it returns the screen width, for example 1080 pixels.
     */
    private val availableWidth: Int
        get() {
            var availableWidth = 0
            if (mCollectionView != null) {
                availableWidth = mCollectionView!!.width
                if (availableWidth == 0)
                    availableWidth = mCollectionView!!.measuredWidth
            }
            if (availableWidth == 0)
                availableWidth = resources.displayMetrics.widthPixels
            return availableWidth
        }

    /**
     * Read from the intent in onCreate and needed by startDownload, whose !! throws without it;
     * setupUser later overwrites it with the id from the server response.
     */
    internal var thisUserId: String? = null

    private val addFriend = AddFriendClickListener(this)

    private val removeFriend = RemoveFriendClickListener(this)

    private val acceptFriend = AcceptFriendClickListener(this)

    /**
     * Maps a tapped grid cell back to its timeline object and opens the check-ins tied to it;
     * cells without check-ins, or taps while the adapter data is not valid, do nothing.
     */
    private val mOnItemClickListener = View.OnClickListener { v ->
        if (mCollectionView != null) {
            val itemPath = mCollectionView!!.getItemPathOfView(v)
            if (mTimelineAdapter != null && mTimelineAdapter!!.isDataValid) {
                val timelineObject = mTimelineAdapter!!.getTimelineObject(itemPath)
                val checkIns = timelineObject?.getAssociatedCheckIns()
                if (checkIns != null && !checkIns.isEmpty()) {
                    val fm = supportFragmentManager
                    val ft = fm.beginTransaction()
                    val prev = fm.findFragmentByTag("checkInDetailsDialog")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    ft.addToBackStack(null)
                    CheckinDetailActivity.start(checkIns)
                }
            }
        }
    }

    /**
     * Written by setViewRevokeRequest with the user's outgoing friend request value, where code
     * holding this activity can read it.
     */
    internal var incomingRequest: String = ""
    private val revokeRequest = RevokeRequestClickListener(this)
    /**
     * Passed to the failure resolver as the retry action; it loads again with
     * timelineLoadedListener, so a repeated failure returns to the resolver.
     */
    private var mRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mTimelineCursor != null) {
                mTimelineCursor!!.loadOlder(timelineLoadedListener)
            }
        }
    }

    /**
     * Used as the follow button's click action when the users are already friends, so the tap only
     * shows an info message with the other user's first name.
     */
    private var showAlreadyFriendToast = View.OnClickListener { v ->
        if (mUser != null) {
            ToastUtils.makeInfoToast(
                    v.context,
                    getString(R.string.activity_user_detail_already_friends, mUser!!.getFirstName()),
                    Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Updated by refreshViews from the premium status observer.
     */
    private var isPremium: Boolean = false

    /**
     * Order matters: findViews must set the buttons and views before the init steps use them, and
     * initCollectionView reads the saved cursor before the bundle is cleared at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_details)
        mUserProfileFragment =
                supportFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment

        // The id may be null when started without the extra; startDownload in onResume then
        // throws.
        thisUserId = intent.getStringExtra(USER_ID_KEY)
        // A restored User lets afterLayout build the avatar URL from the User itself before a new
        // response arrives.
        mUser = savedInstanceState?.getParcelable(USER_KEY)
        mFace =
                Typeface.createFromAsset(assets, getString(R.string.font_path_roboto_medium))
        // Removes any click action the fragment put on the avatar, since it does not apply to
        // someone else's profile here.
        mUserProfileFragment.userIconImageView.setOnClickListener(null)
        findViews()
        // Needs the views from findViews, because the hexagon size is based on the grid width.
        initCollectionView(savedInstanceState)
        initActionButtons()
        initToolbar()
        afterLayout()
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE)
        // Clears the bundle after the cursor and user have been read from it.
        savedInstanceState?.clear()
    }

    /**
     * Each resume requests the user again, so friend and follow states refresh after returning
     * from other screens.
     */
    override fun onResume() {
        super.onResume()
        startDownload()
        mUserProfileRetriever = UserProfileRetriever()
        mUserProfileRetriever.setRetrieveListener(this)
        // The returned subscription is disposed in onDestroy, even though the listener is detached
        // earlier in onPause.
        disposeOnDestroy(mUserProfileRetriever.retrieveCurrentProfile())
        // follow premium status
        PremiumStatusHandler.addPremiumObserver(this)
    }

    /**
     * Undoes what onResume registers, so premium updates and profile callbacks do not reach a
     * paused screen.
     */
    override fun onPause() {
        super.onPause()
        // stop following premium status
        PremiumStatusHandler.removePremiumObserver(this)
        mUserProfileRetriever.setRetrieveListener(null)
    }

    /**
     * Closes the cursor that initCollectionView created or restored.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mTimelineCursor != null) {
            mTimelineCursor!!.close()
        }
    }

    /**
     * The cursor is stored even when null; onCreate reads it back in initCollectionView and falls
     * back to a new cursor when the cast fails.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mUser != null) {
            outState.putParcelable(USER_KEY, mUser)
        }
        outState.putParcelable(INSTANCE_STATE_API_CURSOR_KEY, mTimelineCursor)
    }

    /**
     * Must run before initActionButtons and initToolbar, which use the lateinit and nullable views
     * assigned here.
     */
    private fun findViews() {
        mLeftButton =
                findViewById(R.id.activity_user_details_left_button)
        mRightButton =
                findViewById(R.id.activity_user_details_right_button)
        mToolbar = findViewById(R.id.user_details_toolbar)
        mToolbarBackground = findViewById(R.id.user_details_toolbar_background)
        mCollectionView = findViewById(R.id.collection_view)
        mToolbarTextView = findViewById(R.id.user_details_title)
        mRoot = findViewById(R.id.user_details_root)
        mButtonContainer = findViewById(R.id.activity_user_details_two_buttons)
        updateViews()
    }

    /**
     * Hides the parts of the shared profile fragment that only belong on the signed-in user's own
     * profile and keeps the friends, following and followers row visible.
     */
    private fun updateViews() {
        mUserProfileFragment.friendsFollowingView.visibility = View.VISIBLE
        mUserProfileFragment.premiumLayout.visibility = View.GONE
        mUserProfileFragment.viewProfile.visibility = View.GONE
        mUserProfileFragment.arrowIcon.visibility = View.GONE
        mUserProfileFragment.basic.visibility = View.GONE
        mUserProfileFragment.changeBackground.visibility = View.GONE
    }

    /**
     * The response arrives in onAPIRequestSuccess or onAPIRequestFailure.
     */
    internal fun startDownload() {
        API.getInstance().asyncCallRequest(UserRequest(thisUserId!!), this)
    }

    /**
     * Runs its listener once, after the first layout pass, when view positions and sizes are
     * known; the listener removes itself at the end.
     */
    private fun afterLayout() {
        mRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Stored so that updateToolbarColorSet can fade the toolbar in over the scroll
                // distance that hides the avatar.
                mAvatarTopPositionInPixel = mUserProfileFragment.userIconImageView.top
                // Pushes the grid's first row below the header: a header ending at 600 pixels with
                // a 20-pixel gap gives a top padding of 620.
                mCollectionView!!.setPadding(
                        0,
                        mRoot.bottom + collectionViewPadding,
                        0,
                        0
                )
                // The toolbar starts transparent with white text and icons over the header image;
                // scrolling makes it opaque.
                mToolbarBackground!!.alpha = 0f
                mToolbarTextView!!.alpha = 0f
                ColorUtils.setToolbarTextAndIconColors(
                        mToolbar!!,
                        Color.WHITE
                )

                val user = mUser
                // Before the User arrives, the avatar URL is built from the user id alone; either
                // way it is sized to the avatar view's width.
                val pictureUri = if (user != null) {
                    user.getPictureUri(mUserProfileFragment.userIconImageView.width)
                } else {
                    API.getUserProfilePictureUrl(thisUserId, mUserProfileFragment.userIconImageView.width)
                }
                if (pictureUri != null) {
                    PicassoImageLoader.buildAvatarRequest(pictureUri, mUserProfileFragment.userIconImageView)
                }

                // Called from here and from setupUser, because the background needs both a loaded
                // User and a measured avatar position, and either may come first.
                loadBackground()

                ViewUtils.removeOnGlobalLayoutListener(mRoot.viewTreeObserver, this)
            }
        })
    }

    /**
     * Both buttons start disabled and read "Pending" with empty icon text until setupUser sets
     * their real state.
     */
    private fun initActionButtons() {
        mLeftButton.isEnabled = false
        mLeftButton.setIconText(ArgusIconMap.getInstance().get("ADD_FRIEND_ICON_NAME"))
        mLeftButton.setIconTextChecked(ArgusIconMap.getInstance().get("FRIENDS_ICON_NAME"))
        mLeftButton.setText("Pending")
        mLeftButton.setIconText("")

        mRightButton.isEnabled = false
        mRightButton.setIconText(ArgusIconMap.getInstance().get("FOLLOW_ICON_NAME"))
        mRightButton.setIconTextChecked(ArgusIconMap.getInstance().get("FOLLOWING_ICON_NAME"))
        mRightButton.setText("Pending")
        mRightButton.setIconText("")
        mRightButton.setOnClickListener(mStartRemoveFollowing)
    }

    /**
     * Does nothing until mUser is set and the avatar position has been measured as positive.
     */
    private fun loadBackground() {
        if (mUser != null && mAvatarTopPositionInPixel > 0) {
            if (mUserProfileFragment.userBackgroundImageView != null) {
                var backgroundResized = false
                // Requests an image half the view's width, rounded: a 1081-pixel view asks for 541
                // pixels.
                val imageWidth = Math.round(mUserProfileFragment.userBackgroundImageView.width.toFloat() / 2)
                var pictureUri = mUser!!.getBackgroundUri(imageWidth)
                // When the user has no background image, the profile picture is used instead and
                // blurred.
                if (pictureUri == null) {
                    pictureUri = mUser!!.getPictureUri(imageWidth)
                    backgroundResized = true
                }

                val imageRequest = PicassoImageLoader.getInstance().load(pictureUri)
                if (backgroundResized) {
                    // blur the profile picture shown in place of a missing background
                    imageRequest.transform(BlurTransformation(baseContext))
                }

                imageRequest.fit().centerCrop().into(mUserProfileFragment.userBackgroundImageView)
            }
        }
    }

    /**
     * Runs on each successful User response; calls that arrive while the activity finishes are
     * ignored, and any exception is logged instead of crashing.
     */
    override fun onAPIRequestSuccess(request: APIRequest<User>, response: User) {
        try {
            if (!isFinishing) {
                mUser = response
                initCommunityButtons()
                setupUser()
            }
        } catch (t: Throwable) {
            Log.w(LOG_TAG, "On API request success thrown exception!", t)
        }
    }

    /**
     * Fills the premium badge, the images and the three community counters from the response, and
     * points each counter's click action at that same User.
     */
    private fun updateUserFriendsFollowers(response: User) {
        // A null premium flag leaves the badge as it was.
        if (response.getPremium() != null) {
            if (response.getPremium()) {
                mUserProfileFragment.premiumBadge.visibility = View.VISIBLE
            } else {
                mUserProfileFragment.premiumBadge.visibility = View.GONE
            }
        }

        if (response.getPictureUri() != null) {
            mUserProfileFragment.photoLoader.loadProfilePicture(response, mUserProfileFragment.userIconImageViewTager)
            mUserProfileFragment.photoLoader.loadBackgroundPicture(response, mUserProfileFragment.userBackgroundImageView)
        }

        // Counts come from the count field of each relation on the User.
        mUserProfileFragment.friends.text = mUserProfileFragment.createCommunityText(response.getFriends().count.toString(), "FRIENDS")
        mUserProfileFragment.following.text = mUserProfileFragment.createCommunityText(response.getFollowing().count.toString(), "FOLLOWING")
        mUserProfileFragment.followers.text = mUserProfileFragment.createCommunityText(response.getFollowers().count.toString(), "FOLLOWERS")

        mUserProfileFragment.friends.setOnClickListener(FriendsClickListener(response))
        mUserProfileFragment.following.setOnClickListener(FollowingClickListener(response))
        mUserProfileFragment.followers.setOnClickListener(FollowersClickListener(response))
    }

    /**
     * Fills the header from mUser and picks the button states; the early returns mean only one
     * friendship state is applied to the left button.
     */
    private fun setupUser() {
        val user = mUser ?: return
        // Replaces the intent id with the id the server returned.
        thisUserId = user.getId()
        mToolbarTextView!!.text = user.getName()
        mUserProfileFragment.userName.text = user.getName()
        updateUserFriendsFollowers(user)
        // The quote view is only shown when the user has about text; it is never hidden again
        // here.
        if (!TextUtils.isEmpty(user.getAbout())) {
            mUserProfileFragment.userQuote.visibility = View.VISIBLE
            mUserProfileFragment.userQuote.text = user.getAbout().toString()
        }
        // The quote can change the header height, so the grid's top padding is computed again
        // after the next layout.
        mUserProfileFragment.userQuote.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mUserProfileFragment.userQuote.viewTreeObserver.removeOnGlobalLayoutListener(this)
                mCollectionView!!.setPadding(
                        0,
                        mRoot.bottom + collectionViewPadding,
                        0,
                        0
                )

                ViewUtils.removeOnGlobalLayoutListener(mUserProfileFragment.userQuote.viewTreeObserver, this)
            }
        })

        loadBackground()
        try {
            // A missing session makes the !! throw, so the catch below hides the buttons too.
            val defaultSession = SessionController.getDefaultSession()!!
            // The ids are compared ignoring case.
            if (defaultSession.getUserId().equals(user.getId(), true)) {
                // do not show "add friend" buttons for ourselves
                mButtonContainer.visibility = View.GONE
                return
            }
        } catch (t: Throwable) {
            // do not show "add friend" buttons for ourselves, when not authorised
            mButtonContainer.visibility = View.GONE
            return
        }

        // The follow button reflects isFollowing through its checked state, with separate text and
        // icon for each state.
        mRightButton.setChecked(user.isFollowing())
        mRightButton.isEnabled = true
        mRightButton.setText("Follow")
        mRightButton.setIconText(ArgusIconMap.getInstance().get("FOLLOW_ICON_NAME"))
        mRightButton.setTextChecked("Following")
        mRightButton.setIconTextChecked(ArgusIconMap.getInstance().get("FOLLOWING_ICON_NAME"))

        mLeftButton.isEnabled = true
        // For friends, the follow button only shows the already-friends message and is drawn in
        // the disabled colour, and the left button offers removing the friend.
        if (user.isFriend()) {
            mRightButton.setOnClickListener(showAlreadyFriendToast)
            mRightButton.setIconColor(ContextCompat.getColor(this, R.color.user_details_button_disabled))
            mRightButton.setTextColor(ContextCompat.getColor(this, R.color.user_details_button_disabled))
            setViewFriends(mLeftButton)
            return
        }

        // Not a friend: the follow button gets the follow listener again, coloured by the current
        // follow state.
        mRightButton.setOnClickListener(mStartRemoveFollowing)
        if (mUser != null) {
            if (mUser!!.isFollowing()) {
                mRightButton.setIconColor(ContextCompat.getColor(this, R.color.user_details_button_selected))
                mRightButton.setTextColor(ContextCompat.getColor(this, R.color.user_details_button_selected))
            } else {
                mRightButton.setIconColor(ContextCompat.getColor(this, R.color.user_details_button_active))
                mRightButton.setTextColor(ContextCompat.getColor(this, R.color.user_details_button_active))
            }
        }
        // Checked in this order: an incoming request is offered for acceptance before an outgoing
        // one is offered for revoking, and with neither the button offers adding a friend.
        if (user.isIncomingFriendRequest()) {
            setViewAcceptRequest(mLeftButton)
            return
        }

        if (user.isOutgoingFriendRequest()) {
            val outgoingFriendRequest = user.getOutgoingFriendRequest()
            setViewRevokeRequest(mLeftButton, outgoingFriendRequest)
            return
        }

        setViewAddFriend(mLeftButton)
    }

    /**
     * On failure, the resolver receives a retry action that repeats the same User request and also
     * loads older timeline data.
     */
    override fun onAPIRequestFailure(request: APIRequest<User>, exception: APIException) {
        try {
            if (!isFinishing) {
                // This lambda runs only if the resolver calls the Runnable wrapper built below.
                val retry = {
                    API.getInstance().asyncCallRequest(request, this)
                    if (mTimelineCursor != null) {
                        mTimelineCursor!!.loadOlder(null)
                    }
                }

                ExceptionHandlerResolver.resolveApiFailure(this, request, exception, Runnable { retry() })
            }
        } catch (t: Throwable) {
            Log.w(LOG_TAG, "On API request failure throw exception!", t)
        }

    }

    /**
     * Converts a fixed 10 dp gap to whole pixels, cutting off any fraction: at density 2.625 this
     * gives 26.25, which becomes 26.
     */
    private val collectionViewPadding: Int
        get() {
            val defaultCollectionPadding = 10f
            val paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultCollectionPadding, resources.displayMetrics)
            return paddingPx.toInt()
        }

    /**
     * The only state shown unchecked, so the button uses its normal text and icon.
     */
    private fun setViewAddFriend(addFriendButton: CenteredCustomFontViewWithText) {
        mLeftButton.setOnClickListener(addFriend)
        addFriendButton.setText("Add Friend")
        addFriendButton.setIconText(ArgusIconMap.getInstance().get("ADD_FRIEND_ICON_NAME"))
        mLeftButton.setChecked(false)
    }

    /**
     * The checked state shows the revoke text and the close icon.
     */
    private fun setViewRevokeRequest(view: CenteredCustomFontViewWithText, incomingRequest: String) {
        this.incomingRequest = incomingRequest
        view.setOnClickListener(revokeRequest)
        view.setTextChecked("Revoke")
        view.setIconTextChecked(ArgusIconMap.getInstance().get("close"))
        view.setChecked(true)
    }

    /**
     * Shows the accept text and icon in the checked state, with the accept listener.
     */
    private fun setViewAcceptRequest(view: CenteredCustomFontViewWithText) {
        view.setOnClickListener(acceptFriend)
        view.setTextChecked("Accept")
        view.setIconTextChecked(ArgusIconMap.getInstance().get("add-activity"))
        view.setChecked(true)
    }

    /**
     * Shows the friend text and icon in the checked state; a tap goes to the remove-friend
     * listener.
     */
    private fun setViewFriends(view: CenteredCustomFontViewWithText) {
        view.setOnClickListener(removeFriend)
        view.setTextChecked("Friend")
        view.setIconTextChecked(ArgusIconMap.getInstance().get("FRIENDS_ICON_NAME"))
        view.setChecked(true)
    }

    /**
     * Puts "..." placeholders in the three counters; setupUser, called right after, writes the
     * real counts.
     */
    private fun initCommunityButtons() {
        mUserProfileFragment.friends.text = mUserProfileFragment.createCommunityText("...", getString(R.string.common_friends))
        mUserProfileFragment.following.text = mUserProfileFragment.createCommunityText("...", getString(R.string.common_following))
        mUserProfileFragment.followers.text = mUserProfileFragment.createCommunityText("...", getString(R.string.common_followers))
    }

    /**
     * The back arrow and the title text both act as the back button.
     */
    private fun initToolbar() {
        setSupportActionBar(mToolbar)
        mToolbar!!.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        mToolbar!!.setNavigationOnClickListener { onBackPressed() }
        mToolbarTextView!!.setOnClickListener { onBackPressed() }
    }

    /**
     * The fade is computed from the current scroll position each time the activity becomes
     * visible.
     */
    override fun onStart() {
        super.onStart()
        updateToolbarColorSet(mCollectionView!!.scrollY)
    }

    /**
     * A saved cursor keeps the loaded timeline across recreation; a missing or wrong saved value
     * makes the cast throw, and the catch starts a new cursor for the user id.
     */
    private fun initCollectionView(savedInstanceState: Bundle?) {
        try {
            mTimelineCursor = if (savedInstanceState != null) {
                savedInstanceState.getParcelable<Parcelable>(INSTANCE_STATE_API_CURSOR_KEY) as APITimelineCursor
            } else {
                APITimelineCursor(thisUserId)
            }
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "Could not load adapter state from saved instance!", t)
            mTimelineCursor = APITimelineCursor(thisUserId)
        }

        // Hexagon sizes come from the width computed by availableWidth.
        mHexagonDimension = HexagonDimension(availableWidth)
        val emptyHexagonFactory = EmptyHexagonFactory(
                mHexagonDimension!!,
                BACKGROUND_COLOR_TILE
        )
        mCollectionView!!.setLayout(
                HexagonCollectionViewLayout(true, mHexagonDimension, emptyHexagonFactory)
        )
    }

    /**
     * Maps scroll distance to a 0 to 1 value that sets the toolbar background and title opacity
     * and blends the text and icon colours.
     */
    private fun updateToolbarColorSet(aScrollY: Int) {
        // With the avatar top at 300 pixels, a scroll of 150 gives 0.5, a scroll of 450 is capped
        // at 1, and a negative overscroll counts as 0.
        val toolbarColorDarkness = Math.min(1f, Math.max(aScrollY, 0) / mAvatarTopPositionInPixel.toFloat())
        mToolbarBackground!!.alpha = toolbarColorDarkness
        mToolbarTextView!!.alpha = toolbarColorDarkness
        val textImageColor = ColorUtils.blendColors(
                ContextCompat.getColor(
                        this,
                        R.color.settings_activity_toolbar_text_color
                ), Color.WHITE,
                toolbarColorDarkness)
        ColorUtils.setToolbarTextAndIconColors(mToolbar!!, textImageColor)
    }

    /**
     * Used only by the retry Runnable; a failed load sends the resolver a null request and
     * exception, plus mRunnable to load again.
     */
    private val timelineLoadedListener = object : APITimelineCursor.OnTimelineLoadedListener {
        override fun onTimelineLoadSuccess(cursor: APITimelineCursor) {
            // do nothing
        }

        override fun onTimelineLoadFailure(cursor: APITimelineCursor, cause: Throwable) {
            if (!isFinishing) {
                ExceptionHandlerResolver.resolveApiFailure(this@UserDetailsActivity, null, null, mRunnable)
            }
        }
    }

    /**
     * Builds the timeline adapter once the current profile is known, registers the cell factories,
     * and starts the first load when the cursor is empty.
     */
    override fun onRetrieved(userProfile: UserProfile) {
        mUserProfile = userProfile
        // Needs the cursor from initCollectionView; the !! throws if onCreate did not run first.
        this.mTimelineAdapter = TimelineCollectionAdapter(userProfile, this, this.mTimelineCursor!!)
        mTimelineAdapter!!.setCheckInsFragmentsLoader(APICheckInsFragmentLoader())
        mTimelineAdapter!!.buildAndRegisterItemViewFactoriesIntoCollectionView(
                mCollectionView!!,
                mHexagonDimension,
                BACKGROUND_COLOR_TILE
        )
        // Registered so that the progress factory id returned by the adapter for loading sections
        // has a matching view factory.
        mCollectionView!!.registerItemViewFactory(LoadingItemViewFactory())
        mCollectionView!!.adapter = mTimelineAdapter

        // When the shown user is not the signed-in user, the own-profile parts stay hidden and the
        // profile curve is shown.
        val session = SessionController.getDefaultSession()
        if (session != null) {
            if (thisUserId != session.getUserId()) {
                mUserProfileFragment.basic.visibility = View.GONE
                mUserProfileFragment.premiumLayout.visibility = View.GONE
                mUserProfileFragment.userProfileCurve.visibility = View.VISIBLE
            }
        }
        // A restored cursor that already has sections is shown without loading again.
        if (mTimelineCursor!!.getSectionsCount() == 0) {
            // If there are no cache - perform initial data loading
            mTimelineCursor!!.loadOlder(null)
        }
        // Scroll events drive the toolbar fade, and the negative top padding on the header root
        // moves it up by the same distance the grid scrolls.
        mCollectionViewOnScrollChangeListener = object : AbsoluteScrollView.OnScrollChangeListener {
            override fun onScrollChanged(view: AbsoluteScrollView, scrollX: Int, scrollY: Int) {
                updateToolbarColorSet(scrollY)
                mRoot.setPadding(0, -scrollY, 0, 0)
            }
        }

        mCollectionView!!.setOnScrollChangeListener(mCollectionViewOnScrollChangeListener)
    }

    /**
     * Called by PremiumStatusHandler while this activity is registered between onResume and
     * onPause.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        refreshViews(PremiumStatus.isPremium(data))
    }

    /**
     * Always hides the basic and premium sections and shows the premium badge only for premium
     * status.
     */
    private fun refreshViews(isPremium: Boolean) {
        this.isPremium = isPremium
        mUserProfileFragment.basic.visibility = View.GONE
        mUserProfileFragment.premiumLayout.visibility = View.GONE
        if (isPremium) {
            mUserProfileFragment.premiumBadge.visibility = View.VISIBLE

        } else {
            mUserProfileFragment.premiumBadge.visibility = View.GONE
        }
    }

    /**
     * Adds a loading cell to the cursor-backed adapter and loads older pages as the user scrolls
     * toward the end.
     */
    private inner class TimelineCollectionAdapter(user: UserProfile,  context: Context,  cursor: APITimelineCursor) : TimelineCursorCollectionAdapter(user, context, cursor) {
        override fun onDataAdded(objectCursor: ObjectCursor<TimelineObject, ICheckIn>, newData: Collection<ICheckIn>) {
            // The load-more threshold is computed again before the base class handles the change,
            // so later fillView calls compare against the new value.
            mLoadMoreMinTriggerSection = countMinLoadMoreSectionIndex()
            super.onDataAdded(objectCursor, newData)
        }

        override fun onDataRemoved(objectCursor: ObjectCursor<TimelineObject, ICheckIn>, removedData: Collection<ICheckIn>) {
            mLoadMoreMinTriggerSection = countMinLoadMoreSectionIndex()
            super.onDataRemoved(objectCursor, removedData)
        }

        /**
         * True for the last section, or when there are no sections, but only while the cursor can
         * load older data; that section is then shown as a single loading cell.
         */
        private fun isLoadingIndicatorSection(sectionIndex: Int): Boolean {
            var canLoadOlderAndIsLoadingSection = false
            val cursor = mCursor as APITimelineCursor

            if (cursor != null) {
                val sectionCount = cursor.getSectionsCount()
                // With 3 sections and more data available, section 2 counts as the loading
                // section.
                if (sectionIndex == sectionCount - 1 || sectionCount == 0) {
                    if (cursor.canLoadOlder()) {
                        canLoadOlderAndIsLoadingSection = true
                    }
                }
            }
            return canLoadOlderAndIsLoadingSection
        }

        /**
         * Returns 0 while the adapter data is not valid.
         */
        override fun getSectionsCount(): Int {
            val cursor = mCursor as APITimelineCursor

            var count = 0
            if (isDataValid) {
                count = cursor.getSectionsCount()
                if (count == 0 && cursor.canLoadOlder()) {
                    // There are no sections in cursor, but still there might be more of them
                    // To display spinner-like section we introduce artificial one
                    count = 1
                }
            }
            return count
        }

        /**
         * The loading section has exactly one item, in place of the cursor's items for that
         * section.
         */
        override fun getItemsCount(sectionIndex: Int): Int {
            var count = 0
            if (isDataValid) {
                if (isLoadingIndicatorSection(sectionIndex)) {
                    // Introduce artificial section with one item
                    count = 1
                } else {
                    count = mCursor!!.getItemsCount(sectionIndex)
                }
            }
            return count
        }

        /**
         * The loading section uses the progress factory; every other cell uses the base class's
         * choice.
         */
        override fun getItemViewFactoryId(collectionView: CollectionView, itemPath: ItemPath): Int {
            val viewFactoryId: Int
            if (isDataValid && isLoadingIndicatorSection(itemPath.section)) {
                viewFactoryId = R.id.progress_hexagon_view_factory
            } else {
                viewFactoryId = super.getItemViewFactoryId(collectionView, itemPath)
            }
            return viewFactoryId
        }

        /**
         * Binds a cell, enables it only when its timeline object exists and is enabled, and may
         * start loading the next older page.
         */
        override fun fillView(collectionView: CollectionView, view: View, itemPath: ItemPath) {
            if (isDataValid && isLoadingIndicatorSection(itemPath.section)) {
                // loading indicator item needs no filling
                return
            }

            // The click action is set before the base class fills the view.
            view.setOnClickListener(mOnItemClickListener)
            super.fillView(collectionView, view, itemPath)
            val timelineObject = getTimelineObject(itemPath)
            view.setEnabled(timelineObject != null && timelineObject.isEnabled())

            val cursor = mCursor as APITimelineCursor

            // At most one older-page load runs at a time, and only once a cell at or beyond the
            // threshold section is bound.
            if (isDataValid && cursor.canLoadOlder() && !cursor.isLoadOlderInProgress() && itemPath.section >= mLoadMoreMinTriggerSection) {
                // Load more if not loading or capable of loading yet
                cursor.loadOlder(null)
            }
        }
    }

    /**
     * Supplies the progress cell for the factory id that getItemViewFactoryId returns for loading
     * sections.
     */
    private class LoadingItemViewFactory : CollectionItemViewFactory {
        override fun getId(): Int = R.id.progress_hexagon_view_factory

        override fun createCollectionItemView(collectionView: CollectionView): View {
            val inflater = collectionView.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val itemView = inflater
                    .inflate(R.layout.collection_item_view_progress_hexagon, null, false)
            // The cell fills the grid's width and is as tall as its content.
            itemView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return itemView
        }
    }

    /**
     * Keys for the intent extra and saved state, and the tile colour passed to the hexagon
     * factories.
     */
    companion object {
        private const val LOG_TAG = "UserDetailsActivity"
        private const val USER_KEY = "USER_KEY"
        /**
         * Public, so other screens can read the same extra key.
         */
        val USER_ID_KEY = "USER_ID_KEY"
        private const val INSTANCE_STATE_API_CURSOR_KEY = "API CURSOR"
        private const val BACKGROUND_COLOR_TILE = -0x181614

        /**
         * Opens the profile for the given user id from another activity; transitionView is not
         * used.
         */
        fun start(activity: Activity, transitionView: View, userID: String) {
            val intent = Intent(activity, UserDetailsActivity::class.java).apply {
                putExtra(USER_ID_KEY, userID)
            }
            activity.startActivity(intent)
        }

        /**
         * Starts the profile from the application context, which is not an activity, so Android
         * requires a new task.
         */
        fun start(userId: String) {
            val context = AppContextProvider.getContext()
            val startingIntent = Intent(context, UserDetailsActivity::class.java)
            startingIntent.putExtra(USER_ID_KEY, userId)
            startingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(startingIntent)
        }

    }

    /**
     * Set when the activity object is created, before onCreate, so initActionButtons can already
     * attach it.
     */
    private var mStartRemoveFollowing: View.OnClickListener = StartRemoveFollowingClickListener(this)
}
