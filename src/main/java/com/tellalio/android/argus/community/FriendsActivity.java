/*
 * Lists the signed-in user's friends. It reuses the people-list screen but swaps in a friends
 * request for the parent's request, which the parent builds from intent extras.
 */
package com.tellalio.android.argus.community;

import android.content.Intent;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendsFlatRequest;

import java.util.List;

/**
 * The signed-in user's friends.
 */
public class FriendsActivity extends UserPointerListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The default title must be placed before super.onCreate, because that call reads
        // EXTRA_TITLE. A title supplied by the caller is kept.
        if (intent.getStringExtra(EXTRA_TITLE) == null) {
            intent.putExtra(EXTRA_TITLE, getString(R.string.friends_title));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected APIRequest<List<UserPointer>> createRequest() {
        return new FriendsFlatRequest();
    }
}
