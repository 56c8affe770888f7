/*
 * Shows the last step of a check-in. It hosts a child SocialCheckinFragment, lets the user pick
 * public or private visibility, and hands the edited data back to the host activity. The check-in
 * bundle, type, subtype, custom photo and profile-view flag arrive as fragment arguments. onCreate
 * reads them, preferring saved state when present, and onSaveInstanceState writes them back.
 * onCreateView finds the child fragment, seeds it, and colors the toolbar, buttons and status bar
 * from the activity definition; onViewCreated then passes it the check-in data. The accept button
 * combines the child's data with the privacy kept here and sends the result to the listener
 * captured in onAttach.
 */
package com.tellalio.android.argus.check_ins.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.XMLTypefaceToggleButton;

import hell.views.Checkable;
import hell.views.OnCheckedChangeListener;

public class CompletionFragment extends Fragment implements UserProfileRetriever.UserRetrieveListener {
    private static final String LOG_TAG = CompletionFragment.class.getSimpleName();
    public static final String TAG = LOG_TAG;
    private static final String CHECKIN_TYPE_KEY = "CHECKIN_TYPE_KEY";
    private static final String CHECKIN_SUBTYPE_KEY = "CHECKIN_SUBTYPE_KEY";
    private static final String CHECKIN_SOCIAL_DATA_KEY = "CHECKIN_SOCIAL_DATA_KEY";
    public static final String CUSTOM_PHOTO = "CUSTOM_PHOTO";
    public static final String IS_PROFILE_VIEW_SCREEN = "IS_PROFILE_VIEW_SCREEN";
    private static final String SOCIAL_FRAGMENT_TAG = "SOCIAL_FRAGMENT_TAG";
    private ViewGroup mRootView;
    /**
     * Holds the privacy chosen on this screen. The toggle listeners write to it, and the accept
     * button copies its privacy onto the child fragment's data.
     */
    private CheckInSocialDataBundle mCheckInSocialDataBundle;
    /**
     * When user action is needed it's driven through this interface.
     */
    private CompletionFragmentResultListener completionFragmentResultListener;
    /**
     * Child fragment declared in the layout; it owns the social fields and supplies the check-in
     * data returned on accept. It is set in onCreateView, so any method using it must run after
     * that.
     */
    private SocialCheckinFragment socialFragment;

    public interface CompletionFragmentResultListener {
        /**
         * No-op implementation that ignores every bundle passed to it.
         */
        CompletionFragmentResultListener NULL = bundle -> {
        };

        void onCompletionFragmentSuccess(CheckInSocialDataBundle checkinData);
    }

    private String checkInType;
    private String checkInSubType;
    private XMLTypefaceToggleButton privateSettingButton;
    private XMLTypefaceToggleButton publicSettingButton;
    private String customPhoto;
    private boolean profileViewScreen;

    public static CompletionFragment newInstance(CheckInSocialDataBundle checkinData,
                                                 String checkInType, String checkInSubType) {
        // Uses the defaults of no custom photo and a profile-view flag of true.
        return newInstance(checkinData, checkInType, checkInSubType, null, true);
    }

    public static CompletionFragment newInstance(CheckInSocialDataBundle checkinData,
                                                 String checkInType, String checkInSubType,
                                                 String customPhoto, boolean isProfileViewScreen) {
        Bundle args = new Bundle();
        CompletionFragment fragment = new CompletionFragment();

        args.putString(CHECKIN_TYPE_KEY, checkInType);
        args.putString(CHECKIN_SUBTYPE_KEY, checkInSubType);
        args.putString(CUSTOM_PHOTO, customPhoto);
        args.putBoolean(IS_PROFILE_VIEW_SCREEN, isProfileViewScreen);
        args.putParcelable(CHECKIN_SOCIAL_DATA_KEY, checkinData);

        fragment.setArguments(args);

        return fragment;
    }

    public CompletionFragment() {
        // Defaults to true. onCreate overwrites it from the arguments or saved state, and also
        // falls back to true when the key is absent.
        profileViewScreen = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // On first creation the arguments are the source; after recreation the saved bundle holds
        // the same keys. Arguments must be set, as newInstance does, or the reads below
        // dereference null when there is no saved state.
        if (savedInstanceState == null) {
            savedInstanceState = arguments;
        }

        mCheckInSocialDataBundle = savedInstanceState.getParcelable(CHECKIN_SOCIAL_DATA_KEY);
        customPhoto = savedInstanceState.getString(CUSTOM_PHOTO);
        checkInSubType = savedInstanceState.getString(CHECKIN_SUBTYPE_KEY);
        checkInType = savedInstanceState.getString(CHECKIN_TYPE_KEY);
        profileViewScreen = savedInstanceState.getBoolean(IS_PROFILE_VIEW_SCREEN, true);
        // Only the saved-state bundle is cleared after reading. The arguments bundle stays intact
        // because initCustomPhotoFromArguments reads it again in onCreateView.
        if (savedInstanceState != arguments) {
            savedInstanceState.clear();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken only from the host context. If the activity does not implement the
        // interface, the field stays null and the accept button does nothing.
        if (context instanceof CompletionFragmentResultListener) {
            completionFragmentResultListener = (CompletionFragmentResultListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so accept clicks after detachment are ignored instead of reaching the old
        // activity.
        completionFragmentResultListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater
            , ViewGroup container
            , Bundle savedInstanceState
    ) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.completion_activity_layout,
                container, false);

        privateSettingButton = mRootView.findViewById(R.id.completion_fragment_private_settings_private);
        publicSettingButton = mRootView
                .findViewById(R.id.completion_fragment_private_settings_public);

        // The cast requires that the social_fragment id in this layout holds a
        // SocialCheckinFragment.
        socialFragment = (SocialCheckinFragment) getChildFragmentManager()
                .findFragmentById(R.id.social_fragment);
        initSocialFragmentState();

        initCustomPhotoFromArguments();

        initAcceptButton();
        ActivityDefinition activityDefinition = getActivityDefinition();
        int mToolbarColor = DetailsBackgroundColorResolver.getToolbarColor(activityDefinition);
        int statusBarColor = DetailsBackgroundColorResolver.getStatusBarColorForLollipop(activityDefinition);
        // When the toolbar color is bright, the definition's icon color replaces it. The status
        // bar then uses that icon color darkened by 0.2 instead of the resolved status bar color.
        if (ColorUtils.isBrightColor(mToolbarColor)) {
            mToolbarColor = activityDefinition.getIconColor();
            statusBarColor = ColorUtils.darkerColor(mToolbarColor, 0.2f);
        }
        TintDrawableHelper tintHelper = new TintDrawableHelper(getContext());
        initToolbar(mToolbarColor);
        initPrivateButtons(tintHelper, mToolbarColor);
        ColorUtils.setStatusBarColor(getActivity(), statusBarColor);
        ((TextView) mRootView.findViewById(R.id.toolbar_textview)).append(getTitle());
        return mRootView;
    }

    public void initSocialFragmentState() {
        // Needs socialFragment to be set, so call it only after onCreateView has found it.
        socialFragment.initState(profileViewScreen);
    }

    private void initCustomPhotoFromArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Only a non-null photo is forwarded. A missing key or a null value, which the short
        // newInstance produces, leaves the child's photo unchanged.
        if (arguments.containsKey(CUSTOM_PHOTO)) {
            String customPhoto = arguments.getString(CUSTOM_PHOTO);
            if (customPhoto != null) {
                socialFragment.setCustomPhoto(customPhoto);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Data is passed once the view exists; type, subtype and bundle were read in onCreate.
        socialFragment.setCheckinData(checkInType, checkInSubType, mCheckInSocialDataBundle);
    }

    private void initPrivateButtons(TintDrawableHelper tintHelper, int mToolbarColor) {
        mRootView.findViewById(R.id.completion_fragment_buttons).setBackgroundColor(mToolbarColor);
        ColorStateList textColor = tintHelper.getDefaultColorStateList(mToolbarColor,
                ContextCompat.getColor(getActivity(), R.color.default_toolbar_font_color), mToolbarColor);
        // Privacy is stored as an int, and any value other than PRIVATE's int checks the public
        // button.
        boolean isPrivate = mCheckInSocialDataBundle.getPrivacy() == Privacy.PRIVATE.getIntValue();
        privateSettingButton.setChecked(isPrivate);
        publicSettingButton.setChecked(!isPrivate);
        publicSettingButton.setTextColor(textColor);
        privateSettingButton.setTextColor(textColor);
        // Each listener sets the other button to the opposite state and stores its own outcome.
        // Public checked gives PUBLIC and public unchecked gives PRIVATE; the private button
        // mirrors this.
        publicSettingButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Checkable button, boolean isChecked) {
                privateSettingButton.setChecked(!isChecked);
                int privacyValue = (isChecked ? Privacy.PUBLIC : Privacy.PRIVATE).getIntValue();
                mCheckInSocialDataBundle.setPrivacy(privacyValue);
            }
        });
        privateSettingButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Checkable button, boolean isChecked) {
                publicSettingButton.setChecked(!isChecked);
                int privacyValue = (isChecked ? Privacy.PRIVATE : Privacy.PUBLIC).getIntValue();
                mCheckInSocialDataBundle.setPrivacy(privacyValue);
            }
        });
    }

    /**
     * Looks up the definition for the current type and subtype from the shared provider; getTitle
     * allows the result to be null.
     */
    private ActivityDefinition getActivityDefinition() {
        ActivityDefinitionsProvider activityDefinitionsProvider = ActivityDefinitionsProvider.getInstance();
        return
                activityDefinitionsProvider.getActivityForType(checkInType, checkInSubType);
    }

    private void initToolbar(int toolbarColor) {
        Toolbar toolbar = mRootView.findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar);

        // Set toolbar color
        toolbar.setBackgroundColor(toolbarColor);
        // Set toolbar back arrow
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // Set "Back" arrow click handler
        toolbar.setNavigationOnClickListener(view -> {
            // Back is forwarded only while the fragment is attached to an activity that is not
            // finishing, so taps during teardown do nothing.
            if (ContextUtils.isAttachedToNotFinishing(this)) {
                getActivity().onBackPressed();
            }
        });
        ColorUtils.setToolbarTextAndIconColors(toolbar,
                ContextCompat.getColor(getActivity(), R.color.white));
    }

    private void initAcceptButton() {
        // The child's data becomes the result, but its privacy is overwritten with this screen's
        // value, because the toggles update mCheckInSocialDataBundle and not the child's bundle.
        mRootView.findViewById(R.id.toolbar_accept_button).setOnClickListener(view -> {
            if (completionFragmentResultListener != null) {
                final CheckInSocialDataBundle finishBundle = socialFragment.getCheckinData();
                finishBundle.setPrivacy(mCheckInSocialDataBundle.getPrivacy());

                completionFragmentResultListener.onCompletionFragmentSuccess(finishBundle);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the child fragment; before onCreateView has found it, they are
        // dropped.
        if (socialFragment != null) {
            socialFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRetrieved(UserProfile user) {
        // Profile callbacks are ignored once the fragment is detached or its activity is
        // finishing.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }
        ((TextView) mRootView.findViewById(R.id.toolbar_textview)).append(getTitle());
    }

    private CharSequence getTitle() {
        ((CompletionActivity) getActivity()).getCheckIn();
        ActivityDefinition activityDefinition = getActivityDefinition();
        // Falls back to an empty title when no definition matches. The title is lowercased before
        // TextUtils.capitalise, so an all-caps title does not stay all caps.
        String typeName = "";
        if (activityDefinition != null) {
            typeName = activityDefinition.getTitle();
        }
        return TextUtils.capitalise(typeName.toLowerCase());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors the keys read in onCreate, so recreation restores the same state, including any
        // privacy change already stored in mCheckInSocialDataBundle.
        outState.putParcelable(CHECKIN_SOCIAL_DATA_KEY, mCheckInSocialDataBundle);
        outState.putString(CHECKIN_TYPE_KEY, checkInType);
        outState.putString(CHECKIN_SUBTYPE_KEY, checkInSubType);
        outState.putString(CUSTOM_PHOTO, customPhoto);
        outState.putBoolean(IS_PROFILE_VIEW_SCREEN, profileViewScreen);
    }

}
