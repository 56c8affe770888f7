/*
 * Provides a settings screen by giving its base class a fixed list of seven menu elements and the
 * layout that holds them, through the getElements and getMainView overrides.
 */
package com.tellalio.android.argus.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.drawer.ApplicationSettingFragment;
import com.tellalio.android.argus.main_menu.elements.BodyWeightMenuElement;
import com.tellalio.android.argus.main_menu.elements.ChallengesMenuElement;
import com.tellalio.android.argus.main_menu.elements.FriendsAndFollowersMenuElement;
import com.tellalio.android.argus.main_menu.elements.GoalsMenuElement;
import com.tellalio.android.argus.main_menu.elements.GroupsMenuElement;
import com.tellalio.android.argus.main_menu.elements.HealthAndFitnessArticlesMenuElement;
import com.tellalio.android.argus.main_menu.elements.MenuElement;
import com.tellalio.android.argus.main_menu.elements.PremiumMenuElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Calorie settings fragment.
 */
public class CalorieSettingsFragment extends ApplicationSettingFragment {

    public static Fragment newInstance() {
        // The arguments Bundle is empty; it is set so the fragment has non-null arguments.
        Bundle args = new Bundle();
        Fragment fragment = new CalorieSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<MenuElement> getElements() {
        // The capacity of 10 only presizes the list; seven elements are added, and the base class
        // receives them in this order.
        List<MenuElement> elements = new ArrayList<>(10);
        elements.add(new PremiumMenuElement());
        elements.add(new FriendsAndFollowersMenuElement());
        elements.add(new ChallengesMenuElement());
        elements.add(new GoalsMenuElement());
        elements.add(new GroupsMenuElement());
        elements.add(new HealthAndFitnessArticlesMenuElement());
        elements.add(new BodyWeightMenuElement());
        return elements;
    }

    @Override
    protected int getMainView() {
        // Layout resource handed to the base class for this screen.
        return R.layout.fragment_calorie_settings;
    }
}
