/*
 * Builds a navigation drawer panel that shows the signed-in user's picture, background and name
 * above a vertical list of menu rows, and keeps them current from the profile repository's
 * streams. onCreateView inflates the layout and then runs initializeUI, which binds views, builds
 * one row per MenuElement and subscribes to user updates, in that order. While the fragment is
 * resumed it also watches premium status and toggles parts of the embedded profile fragment. Image
 * picker results arrive through onActivityResult and are written into the shown profile, which is
 * then sent back to the repository.
 */
package com.tellalio.android.argus.main_menu.drawer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.elements.MenuElement
import com.tellalio.android.argus.main_menu.elements.SettingsMenuElement
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.settings.UserPhotosLoader
import com.tellalio.android.argus.settings.UserPhotosLoaderImpl
import com.tellalio.android.argus.settings.UserProfileFragment
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.ImageViewTarget

import io.reactivex.disposables.Disposable

import java.io.File

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Subclasses customise the panel through three hooks: getMainView for the layout, elements for
 * extra menu rows, and setOnClickListeners for the header actions.
 */
open class ApplicationSettingFragment : DisposableFragment(), PremiumStatusHandler.PremiumWatcher{

    protected lateinit var userIconImageView: ImageView
    protected lateinit var userBackgroundImageView : ImageView
    /**
     * Assigned only in showUser, so its isInitialized check doubles as "a user has been shown" in
     * subscribeUserChanges and onActivityResult.
     */
    protected lateinit var settingsHelper: SettingsHelper
    protected lateinit var userProfileFragment: UserProfileFragment

    private lateinit var userIconImageViewTager: ImageViewTarget
    /**
     * The profile that image picks modify and push back; it is also compared with incoming users
     * to skip redundant redraws.
     */
    private lateinit var userProfileValue: UserProfile
    private lateinit var userBackgroundImageViewTager: ImageViewTarget
    private lateinit var userNameTextView: TextView
    private var linearLayout: LinearLayout? = null
    /**
     * Replaced in setupMenuElements by the list from elements, with the settings element appended
     * last.
     */
    private var menuElements = mutableListOf<MenuElement>()
    private val photoLoader: UserPhotosLoader = UserPhotosLoaderImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance and its fields across configuration changes, while onCreateView
        // still rebuilds the views each time.
        retainInstance = true
    }

    override fun onPause() {
        // Paired with addPremiumObserver in onResume, so premium updates only reach this fragment
        // while it is resumed.
        PremiumStatusHandler.removePremiumObserver(this)
        super.onPause()
    }

    override fun update(
        observable: LooperAwareObservable<PremiumStatus>?,
        data: PremiumStatus?,
    ) {
        refreshViews(PremiumStatus.isPremium(data))
    }

    /**
     * Refresh the user status
     * @param isPremiumUser true if the user has premium
     */
    private fun refreshViews(isPremiumUser: Boolean) {
        // Does nothing when the layout has no profile fragment; otherwise premium users see the
        // badge and curve and lose the upgrade layout, and non-premium users see the reverse.
        if (childFragmentManager.findFragmentById(R.id.fragment_user_profile) != null) {
            userProfileFragment = childFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment
            userProfileFragment.premiumLayout.visibility = if (isPremiumUser) View.GONE else View.VISIBLE
            userProfileFragment.premiumBadge.visibility = if (isPremiumUser) View.VISIBLE else View.GONE
            userProfileFragment.userProfileCurve.visibility = if (isPremiumUser) View.VISIBLE else View.GONE
        }
    }

    /**
     * display the user
     * @param userProfile user's profile
     */
    private fun showUser(userProfile: UserProfile) {
        // A fresh SettingsHelper is built for every shown user, and userProfileValue is read back
        // from the helper rather than from the parameter.
        this.settingsHelper = SettingsHelper(userProfile, requireContext())
        photoLoader.loadProfilePicture(userProfile, userIconImageViewTager)
        photoLoader.loadBackgroundPicture(userProfile, userBackgroundImageView)
        userNameTextView.text = userProfile.name
        userProfileValue = this.settingsHelper.userProfile
    }

    private val settingsMenuElement = SettingsMenuElement()
    /**
     * Same two steps as MenuElementClickListener: run the settings element with the host activity,
     * then notify the host if it implements OnPostMenuElementClickListener.
     */
    private val openSettings: (view: View) -> Unit = own@{
        activity?.apply Settings@{
            settingsMenuElement.executeOnClick(this, it)
            if (this is OnPostMenuElementClickListener)
                onPostLeftDrawerMenuElementClick(this@ApplicationSettingFragment, settingsMenuElement)
        }
    }

    /**
     * Sets the highlight on the item corresponding to the given uri
     *
     * @param uri uri associated with one of fragment's list elements
     */
    fun setSelectedUri(uri: Uri) {
        // A no-op before the view exists, because linearLayout is still null then.
        linearLayout?.run {
            for (i in 0 until childCount) {
                val child: View = getChildAt(i)
                if (child.tag is MenuElement) {
                    val tag = child.tag as MenuElement
                    val deepLinkUri: Uri? = tag.deepLinkUri()
                    // A row is selected only when its deep link equals the given uri; rows whose
                    // deepLinkUri is null are always deselected, since uri is never null.
                    child.isSelected =
                        deepLinkUri === uri || deepLinkUri != null && deepLinkUri == uri
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The layout comes from the overridable getMainView, so a subclass layout must contain
        // every id that initializeUI looks up.
        val view = inflater.inflate(getMainView(), container, false)
        initializeUI(view)
        return view
    }

    /**
     * Perform following tasks
     * 1. Initialize the UI components
     * 2. Update the UI visibility
     * 3. Setup the menu elements
     * 4. Bind the view click listener
     * 5. Subscribe the user changes
     * @param view inflated main view
     */
    private fun initializeUI(view: View) {
        val layoutInflator: LayoutInflater = LayoutInflater.from(activity)

        if (childFragmentManager.findFragmentById(R.id.fragment_user_profile) != null) {
            userProfileFragment =
                childFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment
        }

        linearLayout = view.findViewById(R.id.list_slidermenu_left)
        userIconImageView = view.findViewById(R.id.image_view_user_picture)
        userIconImageViewTager = ImageViewTarget(userIconImageView)
        userIconImageView.tag = userIconImageViewTager
        userNameTextView = view.findViewById(R.id.text_view_user_name)
        userBackgroundImageView = view.findViewById(R.id.image_view_user_background)
        userBackgroundImageViewTager = ImageViewTarget(userIconImageView)
        userBackgroundImageView.tag = userBackgroundImageViewTager

        // Order matters: the menu needs linearLayout, the listeners need the header views, and the
        // subscriptions come last so showUser finds every view already bound.
        this.updateViewVisibility()

        this.setupMenuElements(layoutInflator)

        this.setOnClickListeners()

        this.subscribeUserChanges()
    }

    /**
     * Update the user profile fragment to visible
     */
    private fun updateViewVisibility() {
        if (childFragmentManager.findFragmentById(R.id.fragment_user_profile) != null) {
            userProfileFragment = childFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment
            userProfileFragment.basic.visibility = View.VISIBLE
            userProfileFragment.userName.visibility = View.VISIBLE
            userProfileFragment.changeBackground.visibility = View.GONE
        }
    }

    /**
     * Subscribe the user changes
     */
    private fun subscribeUserChanges() {
        // The cached user is drawn only when no user has been shown yet or it differs from the
        // last one, so repeated emissions of the same profile don't reload images; errors are only
        // logged.
        val subscribe = TestProfileRepositoryImpl.user.subscribe { user: UserProfile?, throwable: Throwable? ->
            if (throwable != null) {
                Log.e(LOG_TAG, "Failed to fetch user", throwable)
            } else if (user != null) {
                Log.d(LOG_TAG, "Show user from viewCreated")
                if (!this::settingsHelper.isInitialized) {
                    showUser(user)
                } else if (user != userProfileValue) {
                    showUser(user)
                }
            }
        }
        // Disposal is tied to detaching from the activity, not to the view's lifetime.
        disposeOnDetach(subscribe)

        // Unlike the first stream, every change here is drawn without comparison.
        val disposable: Disposable = TestProfileRepositoryImpl.userProfileChanges().subscribe(
            { userProfile: UserProfile ->
                Log.d(LOG_TAG, "Show user from user changes!")
                showUser(userProfile)
            }, logOnError
        )

        disposeOnDetach(disposable)
    }

    /**
     * Perform following task
     * 1. Bind the menu list elements
     * 2. Add menu settings elements to menuElements
     * 3. Create view for each menu element
     * 4. Add text to text view
     * 5. Get the font icon and set to font resource pack
     * 6. Set up the click listener
     * 7. Add menu item to the linear layout
     * @param layoutInflator layout inflator
     */
    private fun setupMenuElements(layoutInflator: LayoutInflater) {
        val menuElementClickListener = MenuElementClickListener()

        // The default elements getter returns a new list on each call, so adding the settings
        // element here never accumulates duplicates across view rebuilds.
        menuElements = this.elements
        menuElements.add(settingsMenuElement)

        // add menu elements
        for (menuElement in menuElements) {
            // Inflated with attachToRoot false so the row can be configured before the explicit
            // addView below.
            val menuItem = layoutInflator.inflate(
                R.layout.listview_menu_element,
                linearLayout, false
            )

            val listViewMenuElementTextView =
                menuItem.findViewById<TextView>(R.id.list_view_menu_element_textview)
            val listViewMenuElementIcon =
                menuItem.findViewById<CenteredCustomFontView>(R.id.list_view_menu_element_icon)
            val listViewMenuElementIconImage =
                menuItem.findViewById<ImageView>(R.id.list_view_menu_element_icon_image)
            // The icon font glyph is looked up by the element's drawableName.
            listViewMenuElementIcon.setText(
                ArgusIconMap.getInstance().get(menuElement.drawableName)
            )
            listViewMenuElementTextView.text = menuElement.getCaption(layoutInflator.context)

            menuItem.setOnClickListener(menuElementClickListener)
            // Disabled elements stay in the list but can't be clicked and are drawn at 30%
            // opacity.
            menuItem.isEnabled = menuElement.isEnabled
            menuItem.isClickable = menuElement.isEnabled
            menuItem.alpha = if (menuElement.isEnabled) 1.0f else 0.3f

            //Set the color of the text and icon as per menu element specification
            if (menuElement.textColor() != -0x1) {
                listViewMenuElementTextView.setTextColor(menuElement.textColor())
                listViewMenuElementIcon.setTextColor(menuElement.textColor())
            }

            // Elements with an image icon hide the font glyph and show the drawable instead.
            if (menuElement.useImageIcon()) {
                listViewMenuElementIcon.visibility = View.GONE
                listViewMenuElementIconImage.visibility = View.VISIBLE
                listViewMenuElementIconImage.setImageDrawable(
                    menuElement.iconImage(layoutInflator.context)
                )
            }

            // MenuElementClickListener and setSelectedUri both read the element back from this
            // tag.
            menuItem.tag = menuElement
            linearLayout!!.addView(menuItem)
        }
    }

    override fun onResume() {
        super.onResume()
        PremiumStatusHandler.addPremiumObserver(this)
    }

    protected open val elements: MutableList<MenuElement>
        // no extra menu elements by default
        get() = ArrayList()

    /**
     * The user icon opens the details screen, and the name opens settings.
     */
    protected open fun setOnClickListeners() {
        userIconImageView.setOnClickListener(openUserDetailsActivity)
        userNameTextView.setOnClickListener { view -> openSettings(view) }
    }

    /**
     * Does nothing without a default session, a live activity, or while the fragment is detached.
     */
    private val openUserDetailsActivity = View.OnClickListener {
        SessionController.getDefaultSession()?.let { session ->
            activity?.let Activity@{
                if (it.isFinishing.not() && this@ApplicationSettingFragment.isDetached.not()) {
                    var parentView: View? = null
                    var appCompatActivity: AppCompatActivity? = null
                    if (it is AppCompatActivity) {
                        appCompatActivity = it
                        parentView = userIconImageView.parent as View
                    }
                    UserDetailsActivity.start(
                        appCompatActivity!!, parentView!!, session.userId
                    )
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded to the profile fragment only if one was found during view setup.
        if (this::userProfileFragment.isInitialized) {
            userProfileFragment.onActivityResult(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)

        // Skipped until a user has been shown, since the picker callback writes into
        // userProfileValue.
        if (this::settingsHelper.isInitialized) {
            settingsHelper.onActivityResult(activity, requestCode, resultCode, data, object :
                DefaultCallback() {
                override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                    imageFile?.let {
                        // The picked file is stored as its file URI string.
                        val applicationArgument = Uri.fromFile(imageFile).toString()
                        // 1: profile picture, 2: background picture
                        when (type) {
                            1 -> userProfileValue.picture = applicationArgument
                            2 -> userProfileValue.background = applicationArgument
                        }

                        // The modified profile is handed back to the repository as a whole.
                        TestProfileRepositoryImpl.updateUser(userProfileValue) }
                }

                override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                    // Picker failures are only logged; the profile stays unchanged.
                    Log.e(LOG_TAG, e.toString())
                }
            })
        }
    }

    protected open fun getMainView(): Int {
        return R.layout.fragment_left_drawer
    }

    // left menu element on click handler
    private inner class MenuElementClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            activity?.let Activity@{
                val tag = view.tag
                if (tag is MenuElement) {
                    tag.executeOnClick(it, view)
                    if (it is OnPostMenuElementClickListener) {
                        it.onPostLeftDrawerMenuElementClick(this@ApplicationSettingFragment, tag)
                    }
                } else {
                    // Reached only for a view whose tag isn't a MenuElement, such as a row added
                    // outside setupMenuElements.
                    Log.e(
                        LOG_TAG,
                        "View.getTag() does not contain MenuElement! Action could not be performed!"
                    )
                }
            }
        }
    }

    /**
     * Implemented by a host activity that wants to react after any drawer row or the settings
     * entry has run its own click.
     */
    interface OnPostMenuElementClickListener {
        fun onPostLeftDrawerMenuElementClick(
            fragment: ApplicationSettingFragment?,
            menuElement: MenuElement
        )
    }

    companion object {
        protected val LOG_TAG: String = ApplicationSettingFragment::class.java.simpleName
    }
}
