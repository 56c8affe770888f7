/*
 * Specializes the news-feed fragment for the discover tab. Its feed comes from the discover
 * request builder and its title from a string resource, and it drops the list header and ignores
 * toolbar title updates.
 */
package com.tellalio.android.argus.newsfeed;

import android.os.Bundle;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.request.NewsFeedsRequest;
import com.tellalio.android.argus.utils.AppContextProvider;

public class DiscoverFragment extends NewsFeedFragmentAbstract {
    public static final String NAME = DiscoverFragment.class.getSimpleName();

    @Override
    public String getPageTitle() {
        return AppContextProvider.getContext().getString(R.string.social_discover_tab_name);
    }
    public void setPageTitle(final CharSequence title) {
        //no toolbar title is shown on this page
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The header is removed only after the base view setup has run.
        super.onViewCreated(view, savedInstanceState);
        //remove the list header
        expandableListView.removeHeaderView(header);
    }

    @Override
    protected NewsFeedsRequest.Builder getBuilder() {
        return NewsFeedsRequest.Builder.newDiscoverBuilder();
    }

}
