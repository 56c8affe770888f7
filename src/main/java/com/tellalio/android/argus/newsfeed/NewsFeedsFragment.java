/*
 * Friends news feed: it uses the plain news-feed request builder and, on each start, also loads
 * the user's friends to drive the list header. The header has a fixed number of avatar slots. Once
 * the friend count reaches that number the header is removed. Otherwise it shows "count/slots" and
 * loads each friend's avatar into the slot with the same index.
 */
package com.tellalio.android.argus.newsfeed;

import android.net.Uri;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendsFlatRequest;
import com.tellalio.android.argus.api.request.NewsFeedsRequest;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;

import java.util.List;

public class NewsFeedsFragment extends NewsFeedFragmentAbstract implements
        API.OnAPIAsyncResponseWeak<List<UserPointer>> {
    public static final String NAME = NewsFeedsFragment.class.getSimpleName();

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the superclass refresh on every start, so the header follows changes to the
        // friend list.
        API.getInstance().asyncCallRequest(new FriendsFlatRequest(), this);
    }

    @Override
    protected NewsFeedsRequest.Builder getBuilder() {
        return NewsFeedsRequest.Builder.newNewsFeedBuilder();
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<List<UserPointer>> request, List<UserPointer> friendsList) {
        // The response can arrive after the view is destroyed or before initHeader has created the
        // slots.
        if (isDetached()
                || expandableListView == null
                || header == null
                || addFriendImageViewTargets == null) {
            return;
        }
        int friendsCount = friendsList.size();
        // With 5 slots, 5 or more friends remove the header. With 3 friends the text reads "3/5"
        // and slots 0 to 2 get avatars, while slots 3 and 4 keep whatever they showed.
        if (friendsCount >= addFriendImageViewTargets.length) {
            if (expandableListView.getHeaderViewsCount() != 0) {
                expandableListView.removeHeaderView(header);
            }
        } else {
            if (expandableListView.getHeaderViewsCount() == 0) {
                // Puts the header back after an earlier removal, for example when the friend count
                // has dropped.
                expandableListView.addHeaderView(header);
            }
            final int avatarSizePx = getResources().getDimensionPixelOffset(R.dimen.newsfeed_fragment_add_friend_avatar_size);

            TextView headerTextView = (TextView) header.findViewById(R.id.listview_friends_header_textview);
            headerTextView.setText(friendsCount + "/" + addFriendImageViewTargets.length);
            for (int i = 0; i < friendsCount; ++i) {
                UserPointer user = friendsList.get(i);
                // The picture URL and the resize both use the same pixel size, so each avatar is
                // fetched and drawn at slot size.
                final Uri avatarUrl = API.getUserProfilePictureUrl(user.getPointerId(), avatarSizePx);
                PicassoImageLoader.getInstance().load(avatarUrl)
                        .placeholder(R.drawable.dashed_box)
                        .resize(avatarSizePx, avatarSizePx)
                        .into(addFriendImageViewTargets[i]);
            }
        }
    }

    @Override
    public void onAPIRequestFailure(APIRequest<List<UserPointer>> request, APIException apiException) {
        Log.w(NAME, "API error while attempting to load a list of friends from the API", apiException);
    }

    @Override
    public String getPageTitle() {
        return "Friends";
    }

    public void setPageTitle(CharSequence title) {

    }
}
