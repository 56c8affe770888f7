/*
 * Backs the news feed list. Each row's view holder fills itself from a NewsFeed and gets this
 * adapter as the callback for its comment requests. A cached pair of likes and comments supports
 * adding or removing the user's own like locally and dropping the last comment when a comment
 * request fails. updateCommentsAndLike copies fresh counts and the user's liked state onto the
 * matching item.
 */
package com.tellalio.android.argus.newsfeed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.model.NewsFeed;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.view.ArrayAdapter;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NewsFeedsListViewAdapter extends ArrayAdapter<NewsFeed> implements API.OnAPIAsyncResponse<Comment> {
    private static final int LAYOUT_ELEMENT_ID = R.layout.expandable_group_row_newsfeed;
    /**
     * Id given to a like that is added locally before any server id exists.
     */
    private static final String LOCAL_LIKE_ID_BEFORE_SYNC = "new_id";
    private UserProfile mUserProfile;
    private Activity activity;
    /**
     * The same list passed to the superclass, so addNewData grows the adapter's data directly.
     */
    private final List<NewsFeed> newsFeeds;

    /**
     * The first element holds likes and the second holds comments. While it is null, the cache
     * methods below do nothing.
     */
    private Pair<List<Like>, List<Comment>> responseCache;
    /**
     * Adds a like from the session user, named from mUserProfile, with the placeholder id and the
     * current time in milliseconds.
     */
    public void addLikeToCache() {
        if (responseCache != null) {
            String myId = SessionController.getDefaultSession().getUserId();
            UserPointer myPointer = new UserPointer(myId, mUserProfile.getName());
            Like myLike = new Like(LOCAL_LIKE_ID_BEFORE_SYNC, myPointer, new Date().getTime());
            responseCache.first.add(myLike);
        }
    }

    /**
     * Removes only the first like whose sender id matches the session user id, ignoring case, then
     * stops.
     */
    public void removeLikeFromCache() {
        if (responseCache != null) {
            String myId = SessionController.getDefaultSession().getUserId();
            for (Iterator<Like> iterator = responseCache.first.iterator(); iterator.hasNext(); ) {
                Like like = iterator.next();
                if (like.getFrom().getId().equalsIgnoreCase(myId)) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    public NewsFeedsListViewAdapter(Activity activity, List<NewsFeed> array, UserProfile userProfile) {
        super(activity, LAYOUT_ELEMENT_ID, array);
        this.mUserProfile = userProfile;
        this.activity = activity;
        newsFeeds = array;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int groupPosition, View convertView, ViewGroup parent) {
        NewsFeed newsFeed = getItem(groupPosition);
        // Recycled rows keep their holder in the view tag, so only new rows are inflated.
        View groupCovertView = getGroupCovertView(convertView, parent);
        ViewHolderGroupItem holder = (ViewHolderGroupItem)
                groupCovertView.getTag();
        holder.fillData(newsFeed, groupPosition, mUserProfile, activity, this);
        return groupCovertView;
    }


    private View getGroupCovertView(View convertView, ViewGroup viewgroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(LAYOUT_ELEMENT_ID, viewgroup,
                            false);
            // The holder is created once per inflated row and reused every time that row is
            // recycled.
            convertView.setTag(new ViewHolderGroupItem(convertView));
        }
        return convertView;
    }

    /**
     * Appends to the list given to the constructor and redraws; the fragment keeps its own list in
     * step separately.
     */
    public void addNewData(List<NewsFeed> newsFeedList) {
        newsFeeds.addAll(newsFeedList);
        notifyDataSetChanged();
    }

    /**
     * Returns null for an empty adapter, which onScroll treats as the end of paging.
     */
    public NewsFeed getLastNewsFeed() {
        NewsFeed newsFeed = null;
        if (getCount() != 0) {
            newsFeed = getItem(getCount() - 1);
        }
        return newsFeed;
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<Comment> request, Comment response) {
        // On success only a redraw is needed.
        notifyDataSetChanged();
    }

    @Override
    public void onAPIRequestFailure(APIRequest<Comment> request, APIException apiException) {
        // Drops the last cached comment if there is one, then redraws.
        if (responseCache != null && !responseCache.second.isEmpty()) {
            responseCache.second.remove(responseCache.second.size() - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the first item whose id equals parentId and sets its comment and like counts from the
     * list sizes. The liked flag is true if any like comes from the profile id. If the profile id
     * is empty, the counts change but the flag stays as it was.
     */
    public void updateCommentsAndLike(String parentId, Pair<List<Like>, List<Comment>> newData) {
        if (TextUtils.isEmpty(parentId)) {
            return;
        }

        for (int i = 0; i < getCount(); i++) {
            NewsFeed newsFeed = getItem(i);
            if (newsFeed.getId().equals(parentId)) {
                newsFeed.getCommentsHeader().setCount(newData.second.size());
                newsFeed.getLikesHeader().setCount(newData.first.size());

                String profileId = mUserProfile.getId();
                if (TextUtils.isEmpty(profileId)) {
                    return;
                }

                for (Like like : newData.first) {
                    if (like.getFrom().getId().equals(profileId)) {
                        newsFeed.getLikesHeader().setUserLiked(true);
                        return;
                    }
                }
                newsFeed.getLikesHeader().setUserLiked(false);
                return;
            }
        }
    }
}
