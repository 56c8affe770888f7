package com.tellalio.android.argus.view;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A pager adapter over a list of fragment definitions (title, class, arguments). Each page's
 * fragment is created once and then kept, so getItem(i) and instantiateItem give the same
 * instance for a page; a fragment the manager restored after a configuration change replaces the
 * created one. The tag names the adapter in logs.
 */
public class BasicFragmentsViewPagerAdapter extends FragmentPagerAdapter {

    /** One page: its title, the fragment class and the arguments it is created with. */
    public static class FragmentDefinition {
        private final CharSequence title;
        private final Class<? extends Fragment> fragmentClass;
        private final Bundle arguments;

        public FragmentDefinition(CharSequence title, Class<? extends Fragment> fragmentClass, Bundle arguments) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }

        public CharSequence getTitle() {
            return title;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public Bundle getArguments() {
            return arguments;
        }

        Fragment newFragment() {
            try {
                Fragment fragment = fragmentClass.newInstance();
                if (arguments != null) {
                    fragment.setArguments(arguments);
                }
                return fragment;
            } catch (IllegalAccessException | InstantiationException e) {
                throw new IllegalStateException("Cannot create page fragment " + fragmentClass.getName(), e);
            }
        }
    }

    private final String tag;
    private final List<FragmentDefinition> definitions;
    private final List<Fragment> fragments;
    private final Set<Fragment> pending = new HashSet<>();

    public BasicFragmentsViewPagerAdapter(String tag, FragmentManager fragmentManager, List<FragmentDefinition> definitions) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tag = tag;
        this.definitions = definitions != null ? new ArrayList<>(definitions) : new ArrayList<FragmentDefinition>();
        this.fragments = new ArrayList<>(this.definitions.size());
        for (int i = 0; i < this.definitions.size(); i++) {
            fragments.add(null);
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = definitions.get(position).newFragment();
            fragments.set(position, fragment);
        }
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A page asked for again before the pager commits its update is the one already on its way in.
        Fragment kept = fragments.get(position);
        if (kept != null && pending.contains(kept)) return kept;
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (!fragment.isAdded()) pending.add(fragment);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        pending.clear();
    }

    @Override
    public int getCount() {
        return definitions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return definitions.get(position).getTitle();
    }

    public FragmentDefinition getDefinition(int position) {
        return definitions.get(position);
    }

    public String getTag() {
        return tag;
    }
}
