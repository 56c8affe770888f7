/*
 * Runs a paged, pull-to-refresh news feed list whose request builder comes from a subclass.
 * onCreate starts the first download. Each successful download stores the feeds and fetches the
 * current user profile again; the profile callback then builds a new adapter from a copy of the
 * stored list. Scrolling near the end requests an older page, bounded by the last item's modified
 * time, and appends it to both the adapter and the stored list. Failures slide in a banner and, if
 * nothing is listed, show an internet-problem view with a retry button. onStart refreshes like and
 * comment counts for the visible rows.
 */
package com.tellalio.android.argus.newsfeed;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.model.NewsFeed;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CommentsAndLikesRequest;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.api.request.NewsFeedsRequest;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.community.FriendsActivity;
import com.tellalio.android.argus.main_menu.TitledFragment;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.ImageViewTarget;

import java.util.ArrayList;
import java.util.List;

public abstract class NewsFeedFragmentAbstract extends TitledFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, UserProfileRetriever.UserRetrieveListener {
    /**
     * Ids starting with this prefix mark items after which onScroll stops asking for more pages.
     */
    public static final String DEFAULT_NEWSFEED_PREFIX = "defaultnewsfeeditem";
    private static final String TRANSLATE_Y = "translationY";
    private static final String LOG_TAG = NewsFeedFragmentAbstract.class.getSimpleName();

    private SwipeRefreshLayout swipeLayout;
    private NewsFeedsListViewAdapter adapter;
    protected ViewGroup header;
    protected ImageViewTarget[] addFriendImageViewTargets;
    protected ListView expandableListView;
    private View internetProblemView;
    private View purpleView;
    /**
     * While true, onScroll requests no further pages. downloadData clears it, and so does a
     * successful page of two or more items.
     */
    private boolean wasDownloadedForCurrentGroup = false;
    private View retryButton;
    /**
     * Feeds shown so far. It is replaced by a new copy when a page is appended, so the list handed
     * to the current adapter is never changed through this field.
     */
    private List<NewsFeed> newsFeedList;
    /**
     * Passed to every request builder, both for full downloads and for paging; it is null until
     * setTag is called.
     */
    private String tag = null;

    private UserProfileRetriever mUserProfileRetriever;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the list, adapter and retriever across configuration
        // changes, so this method and its download run once while views are rebuilt in
        // onCreateView.
        setRetainInstance(true);
        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);

        // This runs before any view exists, which is why downloadData and its callback null-check
        // swipeLayout, purpleView and the list view.
        downloadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newsfeed, container, false);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        purpleView = view.findViewById(R.id.fragment_newsfeed_purple_view);
        internetProblemView = view.findViewById(R.id.fragment_newsfeed_internet_problem);
        retryButton = view.findViewById(R.id.fragment_newsfeed_retry_button);
        expandableListView = (ListView) view.findViewById(R.id.fragment_newsfeed_expandable_list_view);
        header = (ViewGroup) inflater.inflate(R.layout.listview_friends_header, expandableListView, false);
        // The header is a non-selectable row at position 0, so positions reported by the list
        // include it; onStart goes through getItemAtPosition for that reason.
        expandableListView.addHeaderView(header, null, false);
        expandableListView.setOnScrollListener(this);
        // For a recreated view, the profile callback rebuilds the adapter from newsFeedList if a
        // download already finished.
        disposeOnDetach(mUserProfileRetriever.retrieveCurrentProfile());

        retryButton.setOnClickListener(v -> downloadData());

        initHeader();

        return view;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }
        if (newsFeedList != null) {
            // The adapter gets its own copy, so its appends in addNewData leave newsFeedList
            // untouched; onScroll appends to both separately.
            adapter = new NewsFeedsListViewAdapter(getActivity(), new ArrayList<>(newsFeedList), userProfile);
            expandableListView.setAdapter(adapter);
        }
    }

    private void initHeader() {
        LinearLayout llContainer = (LinearLayout) header.findViewById(R.id.listview_friends_header_container);
        // One target per child of the header container. NewsFeedsFragment fills these slots by
        // index, so the child count caps how many friend avatars appear.
        addFriendImageViewTargets = new ImageViewTarget[llContainer.getChildCount()];
        for (int i = 0; i < llContainer.getChildCount(); i++) {
            ImageView imageView = (ImageView) llContainer.getChildAt(i);
            addFriendImageViewTargets[i] = new ImageViewTarget(imageView, true, false);
        }
        header.findViewById(R.id.listview_friends_header_container).setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), FriendsActivity.class);
            v.getContext().startActivity(intent);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null list view tells late callbacks that the view is gone; the download and paging
        // callbacks check it before touching views.
        expandableListView = null;
    }

    protected abstract NewsFeedsRequest.Builder getBuilder();

    public void downloadData() {
        // Re-enables paging for the freshly downloaded list.
        wasDownloadedForCurrentGroup = false;
        if (swipeLayout != null && !swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(true);
        }
        if (purpleView != null) {
            // Slides the banner up by its own height to hide it. Before layout the height is 0, so
            // the banner does not move.
            ObjectAnimator animY = ObjectAnimator.ofFloat(purpleView, TRANSLATE_Y, 0 , -purpleView.getHeight());
            animY.setDuration(1000);
            animY.setInterpolator(new DecelerateInterpolator(2f));
            animY.start();
        }
        API.getInstance().asyncCallRequest(getBuilder()
                .setTag(tag).build(), new API.OnAPIAsyncResponse<List<NewsFeed>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<NewsFeed>> request, List<NewsFeed> newsFeeds) {
                if (getActivity() instanceof AppCompatActivity
                        && !ContextUtils.isDetachedOrAttachedToFinishing(NewsFeedFragmentAbstract.this)) {
                    // Only visibility and data change here; the adapter is set later in
                    // onRetrieved once the profile arrives.
                    if (swipeLayout != null && expandableListView != null) {
                        swipeLayout.setRefreshing(false);
                        expandableListView.setVisibility(View.VISIBLE);
                        internetProblemView.setVisibility(View.GONE);
                        purpleView.setVisibility(View.GONE);
                        newsFeedList = newsFeeds;
                        disposeOnDetach(mUserProfileRetriever.retrieveCurrentProfile());
                    }
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<NewsFeed>> request, APIException apiException) {
                errorHandling(apiException);
            }
        });
    }

    private void errorHandling(APIException apiException) {
        Log.w(LOG_TAG, "Error related to news feed", apiException);
        if (!ContextUtils.isAttachedToNotFinishing(this)) {
            return;
        }
        // A null swipeLayout means onCreateView has not run yet, so there are no views to update.
        if (swipeLayout == null) {
            return;
        }
        swipeLayout.setRefreshing(false);
        purpleView.setVisibility(View.VISIBLE);
        // The reverse of the hiding animation in downloadData: the banner slides from above back
        // to 0.
        ObjectAnimator animY = ObjectAnimator.ofFloat(purpleView, TRANSLATE_Y, -purpleView.getHeight(), 0);
        animY.setDuration(1000);
        animY.setInterpolator(new DecelerateInterpolator(2f));
        animY.start();

        // Previously loaded items stay visible after a failure. The internet-problem view replaces
        // the list only when no adapter exists yet or it is empty.
        if (adapter == null || adapter.getCount() == 0) {
            expandableListView.setVisibility(View.GONE);
            internetProblemView.setVisibility(View.VISIBLE);
        } else {
            expandableListView.setVisibility(View.VISIBLE);
            internetProblemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        downloadData();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (expandableListView == null) {
            return;
        }
        // Sends one likes-and-comments request per visible NewsFeed row. The header and other
        // non-feed rows fail the instanceof check and are skipped.
        int first = expandableListView.getFirstVisiblePosition();
        int last = expandableListView.getLastVisiblePosition();
        for (int position = first; position <= last; position++) {
            Object item = expandableListView.getItemAtPosition(position);
            if (!(item instanceof NewsFeed)) {
                continue;
            }
            String commentsAndLikeId = ((NewsFeed) item).getId();
            if (TextUtils.isEmpty(commentsAndLikeId)) {
                continue;
            }
            API.getInstance().asyncCallRequest(new CommentsAndLikesRequest(EndPointType.NEWS_FEED, commentsAndLikeId), new API.OnAPIAsyncResponse<Pair<List<Like>, List<Comment>>>() {
                @Override
                public void onAPIRequestSuccess(APIRequest<Pair<List<Like>, List<Comment>>> request, Pair<List<Like>, List<Comment>> likesAndComment) {
                    if (ContextUtils.isAttachedToNotFinishing(NewsFeedFragmentAbstract.this)) {
                        // The parent id is read back from the request because responses for
                        // several rows can arrive in any order.
                        CommentsAndLikesRequest castedRequest = (CommentsAndLikesRequest) request;
                        adapter.updateCommentsAndLike(castedRequest.getParentId(), likesAndComment);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onAPIRequestFailure(APIRequest<Pair<List<Like>, List<Comment>>> request, APIException apiException) {
                    Log.w(LOG_TAG, "API error while requesting commentsSubject and likes", apiException);
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No paging while the list is empty, while a load is showing its spinner, or after paging
        // has stopped.
        if (totalItemCount == 0 || swipeLayout.isRefreshing() || wasDownloadedForCurrentGroup) {
            return;
        }

        // Fires when the last visible row is within the final three positions, header included.
        // With 20 total and 5 visible from 13: 13+5=18 > 17, so it loads; starting from 12 gives
        // 17, so it does not.
        if (firstVisibleItem + visibleItemCount > totalItemCount - 3) {
            swipeLayout.setRefreshing(true);
            NewsFeed newsFeed = adapter.getLastNewsFeed();
            if (newsFeed != null && !TextUtils.isEmpty(newsFeed.getId())) {
                // A placeholder item at the end means there is nothing older to fetch, so paging
                // stops without a request.
                if (newsFeed.getId().startsWith(DEFAULT_NEWSFEED_PREFIX)) {
                    wasDownloadedForCurrentGroup = true;
                    swipeLayout.setRefreshing(false);
                    return;
                }
                // The oldest item's modified time bounds the next page to feeds modified before
                // it.
                Long modifiedBefore = newsFeed.getModified();
                API.getInstance().asyncCallRequest(getBuilder().setTag(tag)
                        .setModifiedBefore(modifiedBefore).build(), new API.OnAPIAsyncResponse<List<NewsFeed>>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<List<NewsFeed>> request, List<NewsFeed> newsFeeds) {
                        // Set first so that a detached fragment or an empty or one-item page
                        // leaves paging stopped.
                        wasDownloadedForCurrentGroup = true;
                        if (ContextUtils.isAttachedToNotFinishing(NewsFeedFragmentAbstract.this)) {
                            swipeLayout.setVisibility(View.VISIBLE);
                            internetProblemView.setVisibility(View.GONE);
                            swipeLayout.setRefreshing(false);
                            if (expandableListView == null) return;
                            // Only a page of two or more items is appended and re-enables paging;
                            // zero or one item ends it.
                            if (!newsFeeds.isEmpty() && newsFeeds.size() != 1) {
                                wasDownloadedForCurrentGroup = false;
                                adapter.addNewData(newsFeeds);
                                // Appends to a new copy rather than to the list received from an
                                // earlier callback.
                                newsFeedList = new ArrayList<>(newsFeedList);
                                newsFeedList.addAll(newsFeeds);
                            }
                        }
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<List<NewsFeed>> request, APIException apiException) {
                        wasDownloadedForCurrentGroup = true;
                        errorHandling(apiException);
                    }
                });
            } else {
                // A missing last item, or one without an id, ends paging for this list.
                wasDownloadedForCurrentGroup = true;
                swipeLayout.setRefreshing(false);
            }
        }
    }
}
