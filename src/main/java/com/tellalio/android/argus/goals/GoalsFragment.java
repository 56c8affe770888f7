/*
 * Shows a fixed list of five goal categories (water drinking, sleep report, steps, weight and
 * consumed calories) and opens GoalSettingActivity for the tapped one. Each time the fragment
 * resumes, it asks UserProfileRetriever for the current profile, and disposeOnDetach ties that
 * request to the fragment. When onRetrieved gets the profile, it builds one GoalElement per
 * category and binds them through GoalsAdapter. Each GoalElement reads GoalsService and
 * GoalsDatabase to decide whether a goal is set, what "selected" text to show, and whether its
 * banner has already played its slide-in animation.
 */
package com.tellalio.android.argus.goals;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.ConvertersUtils;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;
import com.tellalio.android.argus.view.ArrayAdapter;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;
import java.util.List;

public class GoalsFragment extends DisposableFragment implements UserProfileRetriever.UserRetrieveListener {
    /**
     * Shared by every GoalElement, because GoalElement is a non-static inner class; it answers
     * whether a goal is set, builds goal keys and reads the goal value.
     */
    private final GoalsService goalsService = new GoalsService.Default();
    private ListView mListView;
    private GoalsAdapter mGoalsAdapter;
    private List<GoalElement> mData;
    /**
     * Written by GoalElement.refreshData and read by getCurrentUnitType, so the weight converter
     * depends on refreshData having run first.
     */
    private UserProfile mUserProfile;
    public static GoalsFragment newInstance() {
        return new GoalsFragment();
    }

    public GoalsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_goals, container, false);

        mListView = layout.findViewById(R.id.fragment_goals_listview);
        // The header is added as not selectable, and it shifts adapter positions by one. That is
        // why the click handler resolves rows with getItemAtPosition rather than indexing mData
        // directly.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_goal_listview_header, mListView, false);
        mListView.addHeaderView(headerView, null, false);

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            GoalElement element = (GoalElement) mListView.getItemAtPosition(position);
            String type = element.activityDefinition.getType();
            String subtype = element.activityDefinition.getSubtype();
            GoalSettingActivity.start(view.getContext(), type, subtype);
        });
        return layout;
    }
    private static final String TRANSLATE_Y = "translationY";

    @Override
    public void onResume() {
        super.onResume();
        // Skips the profile request while the host activity is closing, so onRetrieved is not
        // triggered for a screen that is going away.
        if(!getActivity().isFinishing()) {
            UserProfileRetriever profileRetriever = new UserProfileRetriever();
            profileRetriever.setRetrieveListener(this);
            disposeOnDetach(profileRetriever.retrieveCurrentProfile());
        }
    }

    /**
     * The order of the adds below sets the order of the rows on screen. Each GoalElement
     * constructor already calls refreshData with the given profile.
     */
    private List<GoalElement> getElements(UserProfile profile) {
        List<ActivityDefinition> activityList = new ArrayList<>();
        activityList.add(getActivityForType("drink", "water"));
        activityList.add(getActivityForType("sleepreport", null));
        activityList.add(getActivityForType("steps", null));
        activityList.add(getActivityForType("weight", null));
        activityList.add(getActivityForType("consumedcalories", null));
        List<GoalElement> resultList = new ArrayList<>();
        for(ActivityDefinition activity : activityList) {
            resultList.add(new GoalElement(activity, profile));
        }
        return resultList;
    }

    private ActivityDefinition getActivityForType(String type, String subType) {
        return ActivityDefinitionsProvider.getInstance().getActivityForType(type, subType);
    }

    @Override
    public void onRetrieved(UserProfile profile) {
        // The profile can arrive after the fragment has detached or while the activity is
        // finishing, so binding stops here in that case.
        if (getActivity() == null || getActivity().isFinishing()) return;

        mData = getElements(profile);
        mGoalsAdapter = new GoalsAdapter(getActivity(), mData);
        mListView.setAdapter(mGoalsAdapter);
        // Goal state is read again after the adapter is attached. notifyDataSetInvalidated then
        // makes the list rebuild every row from the updated elements.
        for (GoalElement goalElement : mData) {
            goalElement.refreshData(profile);
        }
        mGoalsAdapter.notifyDataSetInvalidated();
    }

    private class GoalsAdapter extends ArrayAdapter<GoalElement> {

        public GoalsAdapter(Context context, List<GoalElement> objects) {
            super(context, R.layout.listview_goal_element, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. Each row's views
            // therefore always start from the layout's defaults.
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_goal_element, parent, false);

            CenteredCustomFontView mIconView = rowView.findViewById(R.id.listview_goal_element_icon);
            TextView mTitleTextView = rowView.findViewById(R.id.listview_goal_element_title);
            TextView mSubTitleTextView = rowView.findViewById(R.id.listview_goal_element_subtitle);
            CenteredCustomFontView mIconBackground = rowView.findViewById(R.id.listview_goal_element_icon_background);
            View mSelectedGoalsContainer = rowView.findViewById(R.id.listview_goal_element_selected_goal_container);

            mIconBackground.setText(ArgusIconMap.getInstance().get("hex"));
            GoalElement item = getItem(position);
            mIconView.setText(item.icon);
            mIconBackground.setTextColor(item.color);
            mSelectedGoalsContainer.setBackgroundColor(item.color);
            mTitleTextView.setText(String.valueOf(item.titleText).toUpperCase());
            mSubTitleTextView.setText(item.shortDescription);
            // show() marks the element as animated, both in memory and in GoalsDatabase, before
            // the animation is posted, so later redraws and later resumes do not replay it.
            // Posting to the view waits until after layout, so getHeight used by
            // translateViewToBottom is measured.
            if(!item.animationWasDisplayed) {
                item.show();
                mSelectedGoalsContainer.post(() -> GoalsFragment.this.translateViewToBottom(mSelectedGoalsContainer));
            }
            // The banner is hidden when no goal is set. It only shows text and colour for
            // categories that have a goal.
            mSelectedGoalsContainer.setVisibility(item.isGoalSet ? View.VISIBLE : View.GONE);
            if(item.isGoalSet) {
                TextView mSelectedGoal = rowView.findViewById(R.id.listview_goal_element_selected_goal_textview);
                mSelectedGoal.setText(item.selectedText);
            }
            return rowView;
        }

    }

    public class GoalElement {
        private final String icon;
        private final String titleText;
        private final String shortDescription;
        private final int color;
        private final ActivityDefinition activityDefinition;

        private boolean isGoalSet;
        private boolean animationWasDisplayed;
        private String selectedText;

        /**
         * Icon, title, description and colour are fixed from the activity definition here. The
         * goal state and selected text are mutable and are refreshed by refreshData.
         */
        public GoalElement(ActivityDefinition activityDefinition, UserProfile userProfile) {
            this.icon = ArgusIconMap.getInstance().get(activityDefinition.getIcon());
            this.titleText = activityDefinition.getGoal().getTitle();
            this.shortDescription = activityDefinition.getGoal().getShortDescription();
            this.color = DetailsBackgroundColorResolver.getBackgroundColor(activityDefinition);
            this.activityDefinition = activityDefinition;
            refreshData(userProfile);
        }

        public void show() {
            animationWasDisplayed = true;
            // This key uses the (type, subtype) overload, while refreshData reads the flag with
            // the overload taking the definition. Both must yield the same key for the animation
            // to play only once.
            String goalKey = goalsService.buildGoalKey(activityDefinition.getType(), activityDefinition.getSubtype());
            GoalsDatabase.getInstance().setAnimation(goalKey, true);
        }

        public void refreshData(UserProfile userProfile) {
            if(!getActivity().isFinishing()) {
                // Stored before getUnitConverter runs below, because getCurrentUnitType reads
                // mUserProfile.
                mUserProfile = userProfile;
                isGoalSet = goalsService.isGoalSet(activityDefinition);
                String goalKey = goalsService.buildGoalKey(activityDefinition);
                animationWasDisplayed = GoalsDatabase.getInstance().animationWasDisplayed(goalKey);

                GoalDescriptor descriptor = GoalsDescriptorProvider.getInstance(userProfile).getDescriptor(activityDefinition.getType());
                double value = goalsService.getValue(activityDefinition, userProfile);
                UnitsConverter converter = getUnitConverter();

                // Weight takes the profile-aware formatting path and the converter's unit
                // abbreviation. Every other type uses the descriptor's own formatting and unit
                // text.
                if ("weight".equalsIgnoreCase(activityDefinition.getType())) {
                    selectedText = buildSelectedTextForWeight(userProfile, descriptor, value, converter);
                } else {
                    selectedText = buildSelectedText(descriptor, value);
                }
            }
        }

        private String buildSelectedText(GoalDescriptor descriptor, double value) {
            // Concatenates the selected-goal prefix, the formatted value, a space and the
            // descriptor's unit text. For example, with a descriptor whose unit text is "min", a
            // value of 30 gives the prefix followed by "30 min".
            return getString(R.string.goal_selected_text) + descriptor.getFormattedValue(value) + " " + descriptor.getSelectedText(getResources());
        }

        private String buildSelectedTextForWeight(UserProfile userProfile, GoalDescriptor descriptor, double value, UnitsConverter converter) {
            return getString(R.string.goal_selected_text) + descriptor.getFormattedValue(value, userProfile) + " " + converter.unitAbbreviation();
        }

        private UnitsConverter getUnitConverter() {
            return ConvertersUtils.getWeightConverter(getCurrentUnitType());
        }

        private UnitsType getCurrentUnitType() {
            return mUserProfile.getUnitsOrDefault();
        }
    }

    private void translateViewToBottom(View v) {
        // Slides the view down from one full height above its place. For a view 120 px tall,
        // translationY goes from -120 to 0 over 1000 ms, after a 200 ms delay, decelerating with
        // factor 2.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, TRANSLATE_Y, -v.getHeight(), 0);
        animator.setStartDelay(200);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator(2));
        animator.start();
    }
}
