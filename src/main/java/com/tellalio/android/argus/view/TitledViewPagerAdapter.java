package com.tellalio.android.argus.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tellalio.android.argus.main_menu.TitledFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter over ready fragment instances; each page's title is its fragment's page title.
 * The list order is the page order.
 */
public class TitledViewPagerAdapter extends FragmentPagerAdapter {

    private final List<TitledFragment> fragments;

    public TitledViewPagerAdapter(FragmentManager fragmentManager, List<? extends TitledFragment> fragments) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = new ArrayList<>(fragments);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getPageTitle();
    }
}
