/*
 * Shows the stories for one hashtag. start packs the feed name and tag into the intent, and
 * onCreate shows "#tag" as the title and hosts a feed fragment filtered by that tag. The news feed
 * is chosen only when the feed name equals NewsFeedsFragment.NAME; any other or missing name gives
 * the discover feed.
 */
package com.tellalio.android.argus.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.newsfeed.DiscoverFragment;
import com.tellalio.android.argus.newsfeed.NewsFeedFragmentAbstract;
import com.tellalio.android.argus.newsfeed.NewsFeedsFragment;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * The stories of one hashtag, from the discover feed (or the news feed when named so).
 */
public class HashTagSearcherActivity extends BaseCommonActivity {
    static final String EXTRA_FEED_NAME = "FEED_NAME";
    static final String EXTRA_TAG = "TAG";
    /**
     * Fragment-manager tag used to find the feed fragment again after the activity is recreated.
     */
    private static final String FRAGMENT_TAG = "hashtag_feed";

    /**
     * @param feedName {@link DiscoverFragment#NAME} or {@link NewsFeedsFragment#NAME}
     * @param tagWithoutHash the tag, without the leading '#'
     */
    public static void start(Context context, String feedName, String tagWithoutHash, Bundle options) {
        Intent intent = new Intent(context, HashTagSearcherActivity.class);
        intent.putExtra(EXTRA_FEED_NAME, feedName);
        intent.putExtra(EXTRA_TAG, tagWithoutHash);
        ContextUtils.startActivity(context, intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag_searcher);
        String tag = getIntent().getStringExtra(EXTRA_TAG);
        ((TextView) findViewById(R.id.hashtag_searcher_title)).setText("#" + (tag != null ? tag : ""));
        findViewById(R.id.hashtag_searcher_close).setOnClickListener(v -> finish());
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only on first creation. Otherwise a fresh fragment would replace the restored one
        // and lose its state.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            NewsFeedFragmentAbstract fragment = NewsFeedsFragment.NAME.equals(getIntent().getStringExtra(EXTRA_FEED_NAME))
                    ? new NewsFeedsFragment() : new DiscoverFragment();
            // Passes the hashtag, which may be null, to the feed before the fragment is added.
            // This is separate from the fragment-manager tag used below.
            fragment.setTag(tag);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.hashtag_searcher_container, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }
}
