/*
 * Runs the completion screen for a body-weight check-in. newInstance packs the social data bundle,
 * type and subtype into arguments, and onCreate reads them back, or reads saved state, before
 * starting a user-profile fetch. onCreateView builds a one-page ViewPager holding a
 * LogUserActivityFragment, then colours the toolbar and privacy toggles and fills the tag area.
 * onRetrieved later adds the avatar, title and note, so it needs rootView and the pager from
 * onCreateView. The privacy toggles and the tag and note dialogs all edit
 * mCheckInSocialDataBundle, which is saved on state loss and handed to the host activity when the
 * user accepts.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.ValueDefinition;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.sections.TagPresenter;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.DetailDescriptorResolver;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddNoteDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.HexImageView;
import com.tellalio.android.argus.view.XMLTypefaceToggleButton;

import hell.views.OnCheckedChangeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as the callback target for the tag dialog (updateSelectedTags), the note dialog (setNote)
 * and the profile fetch (onRetrieved).
 */
public class CompletionBodyWeightFragment extends OptionsFragment implements AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment, AddNoteDialogFragment.NoteListener, UserProfileRetriever.UserRetrieveListener {
    private static final String LOG_TAG = CompletionBodyWeightFragment.class.getSimpleName();
    public static final String TAG = LOG_TAG;
    /**
     * Holds the privacy, note and server tags being edited here; the toggle listeners, both
     * dialogs and onSaveInstanceState all read or write this one object.
     */
    private CheckInSocialDataBundle mCheckInSocialDataBundle;
    private static final String STATE_PARAM_TEMPORARY_IMAGE_URI = "TEMPORARY URI";
    private static final String ARGUMENT_USER_PROFILE_KEY = "USER PROFILE";
    private static final String ARGUMENT_ACTIVITY_DEFINITION_KEY = "ACTIVITY DEFINITION";
    private static final String CHECKIN_SUBTYPE_KEY = "CHECKIN_SUBTYPE_KEY";
    private static final String CHECKIN_TYPE_KEY = "CHECKIN_TYPE_KEY";
    private static final SimpleDateFormat TIMESTAMP_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private CheckInFragmentsDescriptor mDetailDescriptor;
    private TagPresenter mTagPresenter;
    private FlowLayout mTagFlowLayout;
    private Uri photoTakenByUserTemporaryUri;
    ActivityDefinition activityDefinition;
    private UserProfile mUserProfile;
    private ViewPager mViewPager;
    private ValueDefinition[] mValueDefinitions;
    BasicFragmentsViewPagerAdapter userActivityResolverFragmentPager;
    private CompletionFragmentResultListener completionFragmentResultListener;
    private final DynamicDistanceFormatter dynamicDistanceFormatter = new DynamicDistanceFormatter();
    private final DurationFormatter durationFormatter = new DurationFormatter();
    private ViewSwitcher mTagViewSwitcher;
    private HexImageView hexImageView;
    private TextView note;
    private ViewGroup rootView;
    float rootViewWidth;
    private XMLTypefaceToggleButton privateSettingButton;
    private XMLTypefaceToggleButton publicSettingButton;
    /**
     * Child indices inside mTagViewSwitcher: the caption is shown when no tags are selected and
     * the flow layout when there are some.
     */
    private int tagCaptionViewPosition;
    private int tagFlowViewPosition;
    private TextView addNoteCaption;
    private String checkInType, checkInSubType;
    /**
     * These are colour resource ids, not colour values; onCreate resolves them through
     * getResources().getColor before giving them to the presenter.
     */
    int tagTextColor = R.color.grey_colortxt;
    int tagOvalAndTagColor = R.color.grey_colortxt;

    /**
     * The literal "CHECKIN_SOCIAL_DATA_KEY" must match the key read in onCreate and written in
     * onSaveInstanceState.
     */
    public static CompletionBodyWeightFragment newInstance(CheckInSocialDataBundle checkInSocialDataBundle,String type,String subtype) {
        Bundle bundle = new Bundle();
        CompletionBodyWeightFragment fragment = new CompletionBodyWeightFragment();
        bundle.putString(CHECKIN_TYPE_KEY,type);
        bundle.putString(CHECKIN_SUBTYPE_KEY,subtype);
        bundle.putParcelable("CHECKIN_SOCIAL_DATA_KEY", checkInSocialDataBundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs the given runnable only when it is non-null, so a null operation is a no-op.
     */
    private void cancelRequest(Runnable retrieveUserOperation) {
        if (retrieveUserOperation != null) {
            retrieveUserOperation.run();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fetch is started first; its result arrives through onRetrieved because this fragment
        // registers itself as the listener.
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        io.reactivex.disposables.Disposable retrieveUserOperation = userProfileRetriever.retrieveCurrentProfile();
        disposeOnDetach(retrieveUserOperation);

        dynamicDistanceFormatter.setIncludeUnits(true);
        dynamicDistanceFormatter.setRelativeUnitsHeight(1.f);
        durationFormatter.setAlwaysFull(true);
        Bundle arguments = getArguments();
        // Saved state wins over arguments; both carry the same keys because onSaveInstanceState
        // writes back everything read here.
        Bundle data = savedInstanceState != null ? savedInstanceState : arguments;
        mCheckInSocialDataBundle = data.getParcelable("CHECKIN_SOCIAL_DATA_KEY");
        photoTakenByUserTemporaryUri = data.getParcelable(STATE_PARAM_TEMPORARY_IMAGE_URI);
        checkInSubType = data.getString(CHECKIN_SUBTYPE_KEY);
        checkInType = data.getString(CHECKIN_TYPE_KEY);
        mDetailDescriptor = getDetailDescriptor();
        mTagPresenter = new TagPresenter(getActivity());
        mTagPresenter.setTagTextColor(getResources().getColor(tagTextColor));
        mTagPresenter.setTagOvalAndIconColor(getResources().getColor(tagOvalAndTagColor));
        // Empties whichever bundle was read, the arguments included, so after the first creation
        // the values survive only through onSaveInstanceState.
        data.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CompletionFragmentResultListener)
            completionFragmentResultListener = (CompletionFragmentResultListener) activity;
        // On a re-attach after the pager exists, fetches the page-0 log fragment again and hides
        // its action view; mActionView can still be null if that fragment has no view yet.
        if (userActivityResolverFragmentPager != null) {
            LogUserActivityFragment mLogUserActivityFragment = (LogUserActivityFragment) userActivityResolverFragmentPager.instantiateItem(mViewPager, 0);
            if (mLogUserActivityFragment != null && mLogUserActivityFragment.mActionView != null)
                mLogUserActivityFragment.mActionView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDetach() {
        // Clearing the listener makes accept clicks after detach do nothing, because the accept
        // handler checks for null.
        completionFragmentResultListener = null;
        super.onDetach();
    }

    public ValueDefinition[] getValueDefinitions() {
        return mValueDefinitions;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.completion_bodyweight_fragment, container, false);
        privateSettingButton = (XMLTypefaceToggleButton) rootView.findViewById(R.id.completion_fragment_private_settings_private);
        publicSettingButton = (XMLTypefaceToggleButton) rootView.findViewById(R.id.completion_fragment_private_settings_public);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager_motion_processor_launcher);
        hexImageView = (HexImageView) rootView.findViewById(R.id.fragment_note_with_photo_avatar);
        addNoteCaption = (TextView) rootView.findViewById(R.id.fragment_note_add_note);
        note = (TextView) rootView.findViewById(R.id.fragment_note_with_photo_textview);
        activityDefinition = getActivityDefinition();
        List<ValueDefinition> valueDefinitions = null;
        ValueDefinition[] valueDefinitionsArray = null;
        // Copies the definition's value list into an array; a missing definition or a null or
        // empty list gives a zero-length array, so mValueDefinitions is never null after this
        // runs.
        if (activityDefinition != null && (valueDefinitions = activityDefinition.getValueDefinitions()) != null && !valueDefinitions.isEmpty()) {
            valueDefinitionsArray = new ValueDefinition[valueDefinitions.size()];
            valueDefinitions.toArray(valueDefinitionsArray);
        }
        mValueDefinitions = valueDefinitionsArray == null ? new ValueDefinition[0] : valueDefinitionsArray;
        int toolbarColor = DetailsBackgroundColorResolver.getToolbarColor(activityDefinition);
        int statusBarColor = DetailsBackgroundColorResolver.getStatusBarColorForLollipop(activityDefinition);
        // A bright toolbar colour is replaced by the definition's icon colour, and the status bar
        // becomes that colour darkened by the factor 0.2.
        if (ColorUtils.isBrightColor(toolbarColor)) {
            toolbarColor = activityDefinition.getIconColor();
            statusBarColor = ColorUtils.darkerColor(toolbarColor, 0.2f);
        }
        // The adapter gets exactly one page, so index 0 used here and elsewhere always refers to
        // the LogUserActivityFragment.
        userActivityResolverFragmentPager = new BasicFragmentsViewPagerAdapter(LOG_TAG, getChildFragmentManager(), getFragmentsDefinitions());
        mViewPager.setAdapter(userActivityResolverFragmentPager);
        final LogUserActivityFragment mLogUserActivityFragment = (LogUserActivityFragment) userActivityResolverFragmentPager.instantiateItem(mViewPager, 0);
        if (mLogUserActivityFragment != null && mLogUserActivityFragment.mActionView != null)
            mLogUserActivityFragment.mActionView.setVisibility(View.GONE);

        final TintDrawableHelper drawableHelper = new TintDrawableHelper(container.getContext());
        // initPrivateButtons reuses the toolbar colour chosen above, and initTagging relies on
        // mDetailDescriptor having been set in onCreate.
        initAcceptButton();
        initToolbar(toolbarColor);
        initPrivateButtons(drawableHelper, toolbarColor);
        initTagging();
        ColorUtils.setStatusBarColor(getActivity(), statusBarColor);
        return rootView;
    }

    /**
     * Builds the single pager page. The user profile is added only when it has already been
     * fetched; at onCreateView time it may still be null, so the log fragment can start without
     * one.
     */
    private BasicFragmentsViewPagerAdapter.FragmentDefinition newLogFragmentDefinition() {
        Context applicationContext = AppContextProvider.getContext();

        Bundle logFragmentArguments = new Bundle();
        if (activityDefinition != null) {
            logFragmentArguments.putParcelable(ARGUMENT_ACTIVITY_DEFINITION_KEY, activityDefinition);
            if (mUserProfile != null)
                logFragmentArguments.putParcelable(ARGUMENT_USER_PROFILE_KEY, mUserProfile);
        }

        return new BasicFragmentsViewPagerAdapter.FragmentDefinition(applicationContext.getText(R.string.activity_launcher_log_title),
                LogUserActivityFragment.class, logFragmentArguments);
    }

    private ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> getFragmentsDefinitions() {
        ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> fragmentDefinitions = new ArrayList<>();
        fragmentDefinitions.add(newLogFragmentDefinition());
        return fragmentDefinitions;
    }

    /**
     * Starts from the "AZAggSportCheckIn" descriptor and replaces it with the one named by the
     * definition's details layout whenever a definition is found.
     */
    private CheckInFragmentsDescriptor getDetailDescriptor() {
        final ActivityDefinition activityDefinition = getActivityDefinition();
        CheckInFragmentsDescriptor detailDescriptor = DetailDescriptorResolver.getInstance().get("AZAggSportCheckIn");
        if (activityDefinition != null) {
            detailDescriptor = DetailDescriptorResolver.getInstance().get(activityDefinition.getDetailsLayout());
        }
        return detailDescriptor;
    }

    /**
     * Paints the button bar with the toolbar colour and sets the initial checked state from the
     * bundle's integer privacy value.
     */
    private void initPrivateButtons(final TintDrawableHelper drawableHelper, int iconColor) {
        rootView.findViewById(R.id.completion_fragment_buttons).setBackgroundColor(iconColor);
        ColorStateList defaultColorStateList = drawableHelper.getDefaultColorStateList(iconColor, ContextCompat.getColor(getActivity(), R.color.default_toolbar_font_color), iconColor);
        if (isArgusFbGbOrFbPlus())
            defaultColorStateList = drawableHelper.getDefaultColorStateList(iconColor, ContextCompat.getColor(getActivity(), R.color.white), iconColor);
        boolean isPrivate = mCheckInSocialDataBundle.getPrivacy() == Privacy.PRIVATE.getIntValue();
        privateSettingButton.setChecked(isPrivate);
        publicSettingButton.setChecked(!isPrivate);
        publicSettingButton.setTextColor(defaultColorStateList);
        privateSettingButton.setTextColor(defaultColorStateList);
        // Each listener flips the other toggle and writes privacy. The two write matching values,
        // so if both fire the result is the same: checking public writes PUBLIC, and unchecking
        // private also writes PUBLIC.
        publicSettingButton.setOnCheckedChangeListener((OnCheckedChangeListener) (buttonView, isChecked) -> {
            privateSettingButton.setChecked(!isChecked);
            int privacy = (isChecked ? Privacy.PUBLIC : Privacy.PRIVATE).getIntValue();
            mCheckInSocialDataBundle.setPrivacy(privacy);
        });
        privateSettingButton.setOnCheckedChangeListener((OnCheckedChangeListener) (buttonView, isChecked) -> {
            publicSettingButton.setChecked(!isChecked);
            int privacy = (isChecked ? Privacy.PRIVATE : Privacy.PUBLIC).getIntValue();
            mCheckInSocialDataBundle.setPrivacy(privacy);
        });
    }

    /**
     * Looks up the definition by the type and subtype restored in onCreate; the result can be
     * null, which the callers check.
     */
    private ActivityDefinition getActivityDefinition() {
        return ActivityDefinitionsProvider.getInstance().getActivityForType(checkInType, checkInSubType);
    }

    /**
     * Builds the toolbar title from the definition's title, lower-cased and then capitalised, or
     * from an empty string when there is no definition. When the host's check-in exists and both
     * formatted values are non-null, it appends the bold distance, an infix string and the bold
     * duration. Units come from the profile once it is fetched, and otherwise from
     * UnitsType.DEFAULT.
     */
    private CharSequence getTitle() {
        final ICheckIn checkIn = ((CompletionBodyWeightActivity) getActivity()).getCheckIn();
        final ActivityDefinition activityDefinition = getActivityDefinition();

        String action = TextUtils.capitalise((activityDefinition != null ? activityDefinition.getTitle() : "").toLowerCase());
        if (checkIn != null) {
            UnitsType unitsType = mUserProfile != null ? mUserProfile.getUnitsOrDefault() : UnitsType.DEFAULT;
            dynamicDistanceFormatter.setUnitsType(unitsType);

            CharSequence duration = durationFormatter.format(checkIn.getActiveDuration());
            CharSequence distance = dynamicDistanceFormatter.format(checkIn.getDistance());

            if (duration != null && distance != null) {
                return android.text.TextUtils.concat(action, " ",
                        TextUtils.bold(distance),
                        getString(R.string.completion_activity_title_infix),
                        TextUtils.bold(duration));
            }
        }
        return action;
    }

    private void initToolbar(int toolbarColor) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_main);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // Back navigation hides the keyboard and forwards to the activity only while attached and
        // not finishing, which avoids calling onBackPressed on a dead host.
        toolbar.setNavigationOnClickListener(view -> {
            if (ContextUtils.isAttachedToNotFinishing(CompletionBodyWeightFragment.this)) {
                KeyboardUtils.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });
        // The default font colour is applied first; the white override replaces it only when
        // shouldSetToolbarTextAndIconColors returns true.
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(getActivity(), R.color.default_toolbar_font_color));
        if (shouldSetToolbarTextAndIconColors()) {
            ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    private boolean shouldSetToolbarTextAndIconColors() {
        return isArgusFbGbOrFbPlus();
    }

    /**
     * On accept, passes the page-0 log fragment together with the edited social bundle to the
     * host; nothing happens if no listener is attached.
     */
    private void initAcceptButton() {
        rootView.findViewById(R.id.toolbar_accept_button).setOnClickListener(view -> {
            {
                if (completionFragmentResultListener != null) {
                    LogUserActivityFragment mLogUserActivityFragment = (LogUserActivityFragment) userActivityResolverFragmentPager.instantiateItem(mViewPager, 0);
                    completionFragmentResultListener.onCompletionFragmentSuccess(mLogUserActivityFragment, mCheckInSocialDataBundle);
                }
            }
        });
    }

    /**
     * Opens the note dialog prefilled with the current note and makes this fragment its target;
     * the edited text comes back through setNote.
     */
    private View.OnClickListener openDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddNoteDialogFragment fragment = AddNoteDialogFragment.newInstance(mCheckInSocialDataBundle.getNote());
            fragment.setTargetFragment(CompletionBodyWeightFragment.this, 8343);
            fragment.show(getFragmentManager(), AddNoteDialogFragment.class.getSimpleName());
        }
    };

    /**
     * Called from onRetrieved, so the note text and its click handler appear only after the
     * profile arrives.
     */
    private void initNoteEditText() {
        note.setVisibility(View.VISIBLE);
        note.setText(mCheckInSocialDataBundle.getNote());
        addNoteCaption.setOnClickListener(openDialog);
    }

    /**
     * With no check-in type, tagging is skipped and the views are left as inflated. The indices
     * are captured before the descriptor check, and the whole tag container is hidden when the
     * descriptor has no TagFragment.
     */
    private void initTagging() {
        if (getType() == null) {
            return;
        }

        TextView captionView = (TextView) rootView.findViewById(com.tellalio.android.caloriesbuddy.R.id.completion_activity_tag_textview);
        captionView.setText(mDetailDescriptor.getTagTextId());
        mTagFlowLayout = (FlowLayout) rootView.findViewById(R.id.completion_tag_gridview);
        mTagViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.tag_completion_view_switcher);
        tagCaptionViewPosition = mTagViewSwitcher.indexOfChild(captionView);
        tagFlowViewPosition = mTagViewSwitcher.indexOfChild(mTagFlowLayout);
        View container = rootView.findViewById(R.id.completion_activity_tag_container);
        if (!containsFragment(TagFragment.TAG)) {
            container.setVisibility(View.GONE);
            return;
        }
        ((CenteredCustomFontView) rootView.findViewById(com.tellalio.android.caloriesbuddy.R.id.completion_activity_tag_icon)).setText(ArgusIconMap.getInstance().get("USER_CUSTOM_TAG"));
        insertTagViewsIntoLayout(mCheckInSocialDataBundle.getServerTags());

        // The dialog receives the current server tags and every tag known for this type; its
        // result returns through updateSelectedTags.
        container.setOnClickListener(v -> {
            ArrayList<TagElement> availableTags = TagListFactory.getInstance().getTagsByType(getType());
            AddTagsDialogFragment.newInstance(mCheckInSocialDataBundle.getServerTags(), availableTags, mDetailDescriptor.getTagDialogTextId()).show(getChildFragmentManager(), AddTagsDialogFragment.class.getSimpleName());
        });
    }

    /**
     * True when the detail descriptor declares a fragment of the given type.
     */
    private boolean containsFragment(String fragmentType) {
        return mDetailDescriptor.getFragment(fragmentType) != null;
    }

    /**
     * Writes back the same four keys onCreate reads, which is required because onCreate clears the
     * bundle it consumed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("CHECKIN_SOCIAL_DATA_KEY", mCheckInSocialDataBundle);
        outState.putParcelable(STATE_PARAM_TEMPORARY_IMAGE_URI, photoTakenByUserTemporaryUri);
        outState.putString(CHECKIN_SUBTYPE_KEY,checkInSubType);
        outState.putString(CHECKIN_TYPE_KEY,checkInType);
    }

    /**
     * Stores the dialog's selection in the bundle first, so a later save or accept carries it,
     * then redraws.
     */
    @Override
    public void updateSelectedTags(List<String> selectedTags) {
        mCheckInSocialDataBundle.setServerTags(selectedTags);
        insertTagViewsIntoLayout(selectedTags);
    }

    /**
     * An empty list switches to the caption. Otherwise each server tag is matched to a predefined
     * element, or turned into a selected custom tag. For example, with ["Morning", "xyz"] and a
     * predefined "morning", the result is that element plus a custom "xyz".
     */
    private void insertTagViewsIntoLayout(List<String> selectedTags) {
        if (selectedTags.isEmpty()) {
            mTagViewSwitcher.setDisplayedChild(tagCaptionViewPosition);
            return;
        }

        mTagViewSwitcher.setDisplayedChild(tagFlowViewPosition);
        ArrayList<TagElement> allTags = TagListFactory.getInstance().getTagsByType(getType());
        ArrayList<TagElement> selectedTagElements = new ArrayList<>();
        for (String serverTag : selectedTags) {
            TagElement tagElementByServerTag = findTagElementByServerTag(allTags, serverTag);
            // Tags unknown to the predefined list are shown as user custom tags
            if (tagElementByServerTag == null) {
                tagElementByServerTag = new TagElement(serverTag, "USER_CUSTOM_TAG", serverTag, true);
                tagElementByServerTag.setSelected(true);
            }
            selectedTagElements.add(tagElementByServerTag);
        }
        // These calls override the presenter colours set in onCreate, and they are reapplied on
        // every redraw.
        mTagPresenter.setTagTextColor(getResources().getColor(R.color.food_details_tag_text_color));
        mTagPresenter.setTagOvalAndIconColor(getResources().getColor(R.color.food_details_tag_text_color));
        mTagPresenter.setBackgroundOvalColor(getResources().getColor(R.color.food_details_tag_text_color));
        mTagPresenter.updateTagsInViewGroup(mTagFlowLayout, selectedTagElements);
    }

    /**
     * Linear, case-insensitive search over the predefined tags; the first match wins, and null
     * means the tag is custom.
     */
    private TagElement findTagElementByServerTag(List<TagElement> allTags, String serverTag) {
        for (TagElement tagElement : allTags) {
            if (serverTag.equalsIgnoreCase(tagElement.getServerTag())) {
                return tagElement;
            }
        }
        return null;
    }

    @Override
    public String getType() {
        return checkInType;
    }

    @Override
    public String getSubtype() {
        return checkInSubType;
    }

    private boolean isArgusFbGbOrFbPlus() {
        return false;
    }

    /**
     * Ignores results that arrive once the fragment is detached or its activity is finishing,
     * since the views and resources below need a live host.
     */
    @Override
    public void onRetrieved(UserProfile userProfile) {
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }
        mUserProfile = userProfile;
        // The avatar URL is requested at the pixel size of R.dimen.avatar_size, so the image
        // matches the view.
        final int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size);
        PicassoImageLoader.buildAvatarRequest(
                API.getUserProfilePictureUrl(
                        mUserProfile.getId(),
                        avatarSize), hexImageView);

        TextView title = (TextView) rootView.findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_text_view_title);
        // The title is appended, not set, so it is added to whatever text the layout already
        // holds.
        title.append(getTitle());
        initNoteEditText();

        // Hides the log fragment's action view again, because the page may have created its view
        // after the earlier attempts.
        LogUserActivityFragment mLogUserActivityFragment = (LogUserActivityFragment) userActivityResolverFragmentPager.instantiateItem(mViewPager, 0);
        if(mLogUserActivityFragment!=null && mLogUserActivityFragment.mActionView!=null){
            mLogUserActivityFragment.mActionView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the dialog's note and then displays the stored value, so the screen shows what the
     * bundle holds.
     */
    @Override
    public void setNote(String note) {
        mCheckInSocialDataBundle.setNote(note);
        this.note.setText(mCheckInSocialDataBundle.getNote());
    }

    /**
     * Implemented by the host activity; onAttach picks it up, and the accept button reports
     * through it.
     */
    public interface CompletionFragmentResultListener {
        void onCompletionFragmentSuccess(LogUserActivityFragment logUserActivityFragment, CheckInSocialDataBundle checkInSocialDataBundle);
    }
}
