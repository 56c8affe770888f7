/*
 * Lets the user choose which GPS element each slot of a layout displays. The base class collects
 * the slots into detailedValues. onViewCreated loads each slot's saved tag into userSelection,
 * shows its mock data, and wires click handlers that move the border highlight and slide the
 * two-page keyboard ViewPager in or out. A picked element arrives through userSelected and updates
 * the highlighted slot's entry and display. The check button writes every userSelection entry to
 * CustomGpsLayoutDatabase and finishes the activity. selectedView holds the highlighted slot, with
 * -1 meaning none, and isKeyboardVisible records whether the last animation showed or hid the
 * keyboard.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomizeGpsScreen extends AbstractDynamicGpsInflaterFragment {

    private static final String LAYOUT_ID_KEY = "LAYOUT_ID_KEY";
    private static final String ACTIVITY_DEFINITION_KEY = "ACTIVITY_DEFINITION_KEY";
    private ViewPager mViewPager;
    /**
     * Index into detailedValues of the highlighted slot, or -1 for none. It starts at 0 so the
     * first selectView call has a valid slot to clear.
     */
    private int selectedView = 0;

    private ActivityDefinition mActivityDefinition;
    private BasicFragmentsViewPagerAdapter mBasicFragmentsViewPagerAdapter;
    /**
     * Slot index to element id. It is only written to the database when the check button is
     * tapped, so leaving any other way discards the edits.
     */
    private HashMap<Integer, String> userSelection;
    private boolean isKeyboardVisible = true;

    /**
     * The arguments use the same key strings the base class reads, so the base onCreate picks up
     * the layout id and the definition.
     */
    public static CustomizeGpsScreen create(int layoutId, ActivityDefinition activityDefinition) {

        final CustomizeGpsScreen customizeGpsScreen = new CustomizeGpsScreen();

        final Bundle fragmentBundle = new Bundle();
        fragmentBundle.putParcelable(ACTIVITY_DEFINITION_KEY, activityDefinition);
        fragmentBundle.putInt(LAYOUT_ID_KEY, layoutId);
        customizeGpsScreen.setArguments(fragmentBundle);

        return customizeGpsScreen;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityDefinition = getArguments().getParcelable(ACTIVITY_DEFINITION_KEY);
        userSelection = new HashMap<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The base call inflates the layouts and fills detailedValues before the pager and toolbar
        // are looked up in the returned view.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mBasicFragmentsViewPagerAdapter = new BasicFragmentsViewPagerAdapter(CustomizeGpsScreen.class.getSimpleName(), getFragmentManager(),
                getFragmentsDefinitions());

        for (int i = 0; i < mBasicFragmentsViewPagerAdapter.getCount(); i++) {
            final Fragment pageItem = mBasicFragmentsViewPagerAdapter.getItem(i);
            pageItem.setTargetFragment(this, 222);
        }

        mViewPager = (ViewPager) view.findViewById(R.id.activity_customize_gps_layout_view_pager);
        // An offscreen limit equal to the page count keeps every keyboard page alive instead of
        // destroying it when it is swiped out of view.
        mViewPager.setOffscreenPageLimit(mBasicFragmentsViewPagerAdapter.getCount());
        mViewPager.setAdapter(mBasicFragmentsViewPagerAdapter);

        ViewUtils.setLayoutTransitionToAnimateAll(mViewPager, true);

        Toolbar toolbar = (Toolbar) view.findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_main);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Activity activity = getActivity();
                if (ContextUtils.isNotFinishing(activity)) {
                    activity.onBackPressed();
                }
            }
        });


        final CenteredCustomFontView checkView = (CenteredCustomFontView)view.findViewById(R.id.activity_motion_processor_settings);
        checkView.setTextColor(Color.WHITE);
        checkView.setText(MaterialDesignIconMap.getInstance().get("check"));

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves every slot, including those still holding the values loaded in
                // onViewCreated.
                for (final Map.Entry<Integer, String> selection : userSelection.entrySet())
                {
                    CustomGpsLayoutDatabase.getInstance().saveCustomTextViewItem(mActivityDefinition, selection.getKey(), selection.getValue());
                }


                final Activity activity = getActivity();
                if (ContextUtils.isNotFinishing(activity)) {
                    activity.finish();
                }
            }
        });

        //change OS status bar
        ColorUtils.setStatusBarColor(getActivity(), 0xFF000000, 0xFF000000);
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(getActivity(), R.color.white));
        return view;
    }

    private ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> getFragmentsDefinitions() {

        final ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> result = new ArrayList<>();
        // Two KeyboardPage instances that differ only in their index argument, 0 and 1.
        result.add(new BasicFragmentsViewPagerAdapter.FragmentDefinition(KeyboardPage.class.getSimpleName(), KeyboardPage.class, createArguments(0)));
        result.add(new BasicFragmentsViewPagerAdapter.FragmentDefinition(KeyboardPage.class.getSimpleName(), KeyboardPage.class, createArguments(1)));
        return result;
    }

    private Bundle createArguments(int fragmentIndex) {
        final Bundle result = new Bundle();
        result.putInt(KeyboardPage.ARGUMENT_FRAGMENT_INDEX, fragmentIndex);
        return result;
    }

    // Current Y translation of a running animation, or the fallback when none is running.
    private float calculateStartYPosition(Animation animation, float fallbackValue) {
        if (animation == null) {
            return fallbackValue;
        } else {
            final Transformation transformationOut = new Transformation();
            float transformationMatrix[] = new float[9];
            // The animation is sampled at the animation clock's current time, so the value is its
            // present position.
            final long time = AnimationUtils.currentAnimationTimeMillis();

            animation.getTransformation(time, transformationOut);
            transformationOut.getMatrix().getValues(transformationMatrix);

            // MTRANS_Y is the vertical translation entry of the 3x3 matrix, so a new animation
            // starts where the running one is and does not jump.
            return transformationMatrix[Matrix.MTRANS_Y];
        }
    }

    private void showCustomKeyboard() {

        isKeyboardVisible = true;
        // With no animation, the pager starts a full height below its place. For example, with
        // height 600 it slides from 600 to 0 over 1000 ms.
        final float startY = calculateStartYPosition(mViewPager.getAnimation(), mViewPager.getHeight());
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, startY, 0.0f);
        animation.setDuration(1000);
        // fillAfter keeps the end translation; without it the pager would snap back to its
        // untranslated position when the animation ends.
        animation.setFillAfter(true);
        mViewPager.startAnimation(animation);
    }

    public void unselectView() {

        // Needs selectedView to be a valid index, because -1 would make get fail.
        detailedValues.get(selectedView).getContainerView().setBackgroundResource(0);
        selectedView = -1;
    }

    public void hideCustomKeyboard() {

        isKeyboardVisible = false;
        final float originalY = calculateStartYPosition(mViewPager.getAnimation(), 0.0f);
        // Slides from the current offset down by the pager's full height, moving it out of view.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, originalY, mViewPager.getHeight());
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mViewPager.startAnimation(animation);
    }

    private void selectView(int index) {

        detailedValues.get(selectedView).getContainerView().setBackgroundResource(0);
        selectedView = index;
        detailedValues.get(selectedView).getContainerView().setBackgroundResource(R.drawable.border);
        // The tag is null if the slot has no userSelection entry.
        setSelectedItemByServerTag(userSelection.get(index));
    }

    private void setSelectedItemByServerTag(String tag) {

        final GpsTagElementFactory formula = GpsTagElementFactory.getInstance(getUnitsType());
        // The page index for the tag comes from the element factory for the current units.
        final int selectedViewPagerItem = formula.getFragmentIndexWithTag(tag);
        final Fragment selectedFragment = mBasicFragmentsViewPagerAdapter.getItem(selectedViewPagerItem);

        // Every page is cleared first, so only the page chosen above ends up showing a selection.
        for (int i = 0; i < mBasicFragmentsViewPagerAdapter.getCount(); i++) {

            final Fragment currentItemFragment = mBasicFragmentsViewPagerAdapter.getItem(i);
            if (currentItemFragment instanceof KeyboardPage) {
                ((KeyboardPage) currentItemFragment).clearSelection(getUnitsType());
            }
        }

        if (selectedFragment instanceof KeyboardPage) {
            ((KeyboardPage) selectedFragment).selectTag(tag, getUnitsType());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the base has collected the slots. Each slot's saved tag becomes its initial
        // userSelection entry, and its mock data is displayed.
        for (int i = 0; i < detailedValues.size(); i++) {
            final GpsTagElementFactory elementFactory = GpsTagElementFactory.getInstance(getUnitsType());
            final String tag = CustomGpsLayoutDatabase.getInstance().getCustomTextViewItem(mActivityDefinition, i, getUnitsType());
            final GpsTextViewHolderElement gpsElement = elementFactory.getElement(tag);
            userSelection.put(i, gpsElement.getId());

            detailedValues.get(i).getDescriptionView().setText(gpsElement.getDescription());
            detailedValues.get(i).getUnitView().setText(gpsElement.getMockUnit());
            detailedValues.get(i).setValue(gpsElement.getMockValue());
        }

        for (int j = 0; j < detailedValues.size(); j++) {
            final int index = j;
            detailedValues.get(j).getContainerView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If nothing is selected, show the keyboard and highlight this slot. If
                    // another slot is selected, move the highlight and show the keyboard only if
                    // it is hidden. If this slot is selected again, clear the highlight and the
                    // keyboard selection, then hide the keyboard.
                    if (selectedView == -1) {
                        showCustomKeyboard();
                        selectedView = index;
                        detailedValues.get(selectedView).getContainerView().setBackgroundResource(0);
                        v.setBackgroundResource(R.drawable.border);
                        setSelectedItemByServerTag(userSelection.get(index));
                    } else {
                        if (selectedView != index) {
                            if (!isKeyboardVisible) {
                                showCustomKeyboard();
                            }
                            detailedValues.get(selectedView).getContainerView().setBackgroundResource(0);
                            v.setBackgroundResource(R.drawable.border);
                            selectedView = index;
                            setSelectedItemByServerTag(userSelection.get(index));
                        } else {
                            detailedValues.get(selectedView).getContainerView().setBackgroundResource(0);
                            selectedView = -1;
                            // The empty tag still goes through the full clear step, so no page
                            // keeps the previous selection.
                            setSelectedItemByServerTag("");
                            hideCustomKeyboard();
                        }
                    }
                }
            });
        }

        // Starts with slot 0 highlighted and its tag selected in the keyboard. isKeyboardVisible
        // starts true to match, since no hide animation has run.
        selectView(0);
    }

    public boolean isKeyboardVisible() {
        return isKeyboardVisible;
    }

    public void userSelected(GpsTextViewHolderElement element) {

        // With nothing highlighted, a pick is written to slot 0.
        if (selectedView == -1)
        {
            selectedView = 0;
        }

        // Replaces the slot's previous entry. Several slots may hold the same element id.
        userSelection.put(selectedView, element.getId());
        setSelectedItemByServerTag(element.getId());
        detailedValues.get(selectedView).getDescriptionView().setText(element.getDescription());
        detailedValues.get(selectedView).getUnitView().setText(element.getMockUnit());
        detailedValues.get(selectedView).setValue(element.getMockValue());
    }

    public void setCurrentKeyboardPageTo(int keyboardPageToSelect) {
        mViewPager.setCurrentItem(keyboardPageToSelect);
    }

    @Override
    int getContainerLayoutId() {
        return R.layout.activity_customize_gps_layout;
    }
}
