/*
 * Shows a list of people loaded from the server and opens a profile when a row is tapped. start
 * passes the list type, user id and title as extras. onCreate builds the list view and then calls
 * load with the request from createRequest, which subclasses may override. load shows the spinner
 * and runs the request asynchronously. On success, show refills both the users list and the
 * adapter of names; on failure, the empty view shows a network error.
 */
package com.tellalio.android.argus.community;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of people (a user's friends, the users they follow or their followers); tapping a person
 * opens their profile.
 */
public class UserPointerListActivity extends BaseCommonActivity {
    private static final String LOG_TAG = UserPointerListActivity.class.getSimpleName();
    static final String EXTRA_LIST_TYPE = "LIST_TYPE";
    static final String EXTRA_USER_ID = "USER_ID";
    static final String EXTRA_TITLE = "TITLE";

    /**
     * Kept in step with the adapter's names, in the same order, so a tapped row position picks the
     * matching user.
     */
    private final List<UserPointer> users = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View progress;
    private TextView emptyView;

    /**
     * @param listType "friends", "following" or "followers"
     */
    public static void start(Context context, String listType, String userId, String title) {
        Intent intent = new Intent(context, UserPointerListActivity.class);
        intent.putExtra(EXTRA_LIST_TYPE, listType);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) findViewById(R.id.user_list_title)).setText(title);
        findViewById(R.id.user_list_close).setOnClickListener(v -> finish());
        progress = findViewById(R.id.user_list_progress);
        emptyView = findViewById(R.id.user_list_empty);
        ListView listView = findViewById(R.id.user_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener((parent, view, position, id) -> openUser(this, users.get(position)));
        // Must run after the views are looked up, because load uses progress and emptyView.
        load(createRequest());
    }

    protected APIRequest<List<UserPointer>> createRequest() {
        return new UserPointerListRequest(getIntent().getStringExtra(EXTRA_LIST_TYPE),
                getIntent().getStringExtra(EXTRA_USER_ID));
    }

    protected void load(APIRequest<List<UserPointer>> request) {
        progress.setVisibility(View.VISIBLE);
        // Clears the empty text so an empty list shows no message while loading.
        emptyView.setText(null);
        API.getInstance().asyncCallRequest(request, new API.OnAPIAsyncResponse<List<UserPointer>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<UserPointer>> request, List<UserPointer> result) {
                // The callback may arrive after the activity is gone or finishing, and the views
                // are then left untouched.
                if (ContextUtils.isGoneOrFinishing(UserPointerListActivity.this)) {
                    return;
                }
                progress.setVisibility(View.GONE);
                show(result);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<UserPointer>> request, APIException exception) {
                // Logged before the lifecycle check, so failures are recorded even after the
                // screen has closed.
                Log.e(LOG_TAG, "Could not load the list", exception);
                if (ContextUtils.isGoneOrFinishing(UserPointerListActivity.this)) {
                    return;
                }
                progress.setVisibility(View.GONE);
                emptyView.setText(R.string.error_network_problem);
            }
        });
    }

    private void show(List<UserPointer> result) {
        // Both collections are cleared together, so a reload replaces the rows instead of
        // appending to them.
        users.clear();
        adapter.clear();
        // A null result is handled like an empty list.
        if (result != null) {
            users.addAll(result);
            for (UserPointer user : result) {
                adapter.add(user.getName());
            }
        }
        // Set even when rows were added, because the list view shows the empty view only when the
        // adapter has no items.
        emptyView.setText(R.string.user_list_empty);
    }

    static void openUser(Context context, UserPointer user) {
        // Prefers the pointer id over the plain id; with neither, the tap does nothing. The id is
        // URL-encoded as the path of a user deep link built from the scheme and the user
        // authority.
        String id = user.getPointerId() != null ? user.getPointerId() : user.getId();
        if (id != null) {
            ParseDeepLinkActivity.launchDeepLinkActivity(context,
                    Uri.parse(DeepLinkUtils.SCHEME + "://" + DeepLinkUtils.AUTHORITY_USER + "/" + Uri.encode(id)));
        }
    }
}
