/*
 * Shows how many likes an item has and its comments, each with author and time, in a scroll view
 * built in code. Every time the view is created, load sends a CommentsAndLikesRequest for the
 * endpoint type and item id under the default session, and the callback fills the list through
 * show. Missing arguments or a failed request show a failure message instead. Both callbacks check
 * that the fragment is still attached before touching the view.
 */
package com.tellalio.android.argus.check_ins;

import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CommentsAndLikesRequest;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.authentication.SessionController;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The likes and comments of an item (a check-in or another end point): the number of likes, then
 * each comment with its author and time, loaded from the server.
 */
public class LikesAndCommentsDetailsFragment extends Fragment {

    /**
     * Argument keys written by newInstance; load reads only the endpoint and the item id.
     */
    private static final String ARG_ENDPOINT = "ITEM_ENDPOINT";
    private static final String ARG_ITEM_ID = "ITEM_ID";
    private static final String ARG_ITEM_TYPE = "ITEM_TYPE";
    private static final String ARG_ITEM_SUBTYPE = "ITEM_SUBTYPE";
    private static final String ARG_FROM_USER_ID = "FROM_USER_ID";

    /**
     * The vertical list that show and showMessage add rows to. It is created anew in each
     * onCreateView.
     */
    private LinearLayout mList;

    public static LikesAndCommentsDetailsFragment newInstance(EndPointType endPointType, String itemId, String itemType,
                                                              String itemSubtype, String fromUserId) {
        LikesAndCommentsDetailsFragment fragment = new LikesAndCommentsDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_ENDPOINT, endPointType);
        arguments.putString(ARG_ITEM_ID, itemId);
        arguments.putString(ARG_ITEM_TYPE, itemType);
        arguments.putString(ARG_ITEM_SUBTYPE, itemSubtype);
        arguments.putString(ARG_FROM_USER_ID, fromUserId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Converts density-independent pixels to whole pixels for the current display, for example 16
     * dp at density 2.0 gives 32 px.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        mList = new LinearLayout(inflater.getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        mList.setPadding(dp(16), dp(16), dp(16), dp(16));
        scrollView.addView(mList);
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads again on every view creation, because each onCreateView makes a new empty list.
        load();
    }

    private void load() {
        // requireArguments throws when the fragment has no arguments; newInstance always sets
        // them.
        Bundle arguments = requireArguments();
        EndPointType endPointType = (EndPointType) arguments.getSerializable(ARG_ENDPOINT);
        String itemId = arguments.getString(ARG_ITEM_ID);
        // Without an endpoint type or an item id no request can be built, so only the failure
        // message is shown.
        if (endPointType == null || itemId == null) {
            showMessage(getString(R.string.likes_and_comments_failed));
            return;
        }
        CommentsAndLikesRequest request = new CommentsAndLikesRequest(SessionController.getDefaultSession(), endPointType, itemId);
        API.getInstance().asyncCallRequest(request, new API.OnAPIAsyncResponse<Pair<List<Like>, List<Comment>>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<Pair<List<Like>, List<Comment>>> request, Pair<List<Like>, List<Comment>> result) {
                // The answer may come after the fragment has been detached, so the views are
                // filled only while it is added and the list exists.
                if (isAdded() && mList != null) {
                    // A null result shows zero likes and the empty message.
                    show(result != null ? result.first : null, result != null ? result.second : null);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<Pair<List<Like>, List<Comment>>> request, APIException exception) {
                if (isAdded() && mList != null) {
                    showMessage(getString(R.string.likes_and_comments_failed));
                }
            }
        });
    }

    private void show(List<Like> likes, List<Comment> comments) {
        // Clears any earlier rows before the new content goes in.
        mList.removeAllViews();
        TextView likesView = new TextView(requireContext());
        // Only the number of likes is shown, and a null list counts as 0.
        likesView.setText(getString(R.string.likes_and_comments_likes, likes != null ? likes.size() : 0));
        likesView.setPadding(0, 0, 0, dp(12));
        mList.addView(likesView);
        // With no comments, the empty message is added under the likes line.
        if (comments == null || comments.isEmpty()) {
            showMessage(getString(R.string.likes_and_comments_empty));
            return;
        }
        // Medium date and short time in the default locale.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        for (Comment comment : comments) {
            TextView commentView = new TextView(requireContext());
            // A comment without an author or an author name gets an empty author part.
            String author = comment.getFrom() != null && comment.getFrom().getName() != null ? comment.getFrom().getName() : "";
            // The timestamp is read as milliseconds since the epoch. A missing one leaves the time
            // out, and the " - " separator with it.
            String time = comment.getTimestamp() != null ? format.format(new Date(comment.getTimestamp())) : "";
            // The row is "author - time", a line break, then the text. With no author and no time
            // it starts with the line break.
            commentView.setText(author + (time.isEmpty() ? "" : " - " + time) + "\n" + (comment.getComment() != null ? comment.getComment() : ""));
            commentView.setPadding(0, dp(8), 0, dp(8));
            mList.addView(commentView);
        }
    }

    /**
     * Appends the message under whatever the list already holds, without clearing it.
     */
    private void showMessage(String message) {
        TextView messageView = new TextView(requireContext());
        messageView.setText(message);
        mList.addView(messageView);
    }
}
