/*
 * A menu with three entries. Each entry opens the people list for one list type, with a null user
 * id, which the request turns into "me", and a matching title. The close button finishes the
 * screen.
 */
package com.tellalio.android.argus.community;

import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;

/**
 * The menu's friends and followers page: the signed-in user's friends, the users they follow and
 * their followers.
 */
public class FriendsAndFollowersActivity extends BaseCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_and_followers);
        findViewById(R.id.friends_and_followers_close).setOnClickListener(v -> finish());
        // Each list-type string becomes the last path segment of the request and is also the JSON
        // field read from its answer, so it must match the server's names.
        findViewById(R.id.friends_and_followers_friends).setOnClickListener(v ->
                UserPointerListActivity.start(this, "friends", null, getString(R.string.friends_title)));
        findViewById(R.id.friends_and_followers_following).setOnClickListener(v ->
                UserPointerListActivity.start(this, "following", null, getString(R.string.following_title)));
        findViewById(R.id.friends_and_followers_followers).setOnClickListener(v ->
                UserPointerListActivity.start(this, "followers", null, getString(R.string.followers_title)));
    }
}
