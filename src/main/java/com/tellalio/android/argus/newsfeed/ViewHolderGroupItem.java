package com.tellalio.android.argus.newsfeed;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.NewsFeed;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.HexImageView;

import java.text.DateFormat;
import java.util.Date;

/**
 * One story row of the feed: the author, the story text and picture, and its likes and comments
 * counts. Tapping the row opens the story, tapping the counts opens its likes and comments.
 */
public class ViewHolderGroupItem {

    private final HexImageView avatar;
    private final TextView userName;
    private final TextView time;
    private final TextView title;
    private final TextView text;
    private final ImageView picture;
    private final TextView likes;
    private final TextView comments;
    private final View root;

    public ViewHolderGroupItem(View view) {
        root = view;
        avatar = view.findViewById(com.tellalio.android.argus.R.id.newsfeed_row_avatar);
        userName = view.findViewById(com.tellalio.android.argus.R.id.newsfeed_row_user_name);
        time = view.findViewById(com.tellalio.android.argus.R.id.newsfeed_row_time);
        title = view.findViewById(com.tellalio.android.argus.R.id.newsfeed_row_title);
        text = view.findViewById(com.tellalio.android.argus.R.id.newsfeed_row_text);
        picture = view.findViewById(com.tellalio.android.argus.R.id.newsfeed_row_picture);
        likes = view.findViewById(com.tellalio.android.argus.R.id.newsfeed_row_likes);
        comments = view.findViewById(com.tellalio.android.argus.R.id.newsfeed_row_comments);
    }

    public void fillData(final NewsFeed newsFeed, int position, UserProfile userProfile, final Activity activity,
                         NewsFeedsListViewAdapter adapter) {
        UserPointer from = newsFeed.getFrom();
        userName.setText(from != null ? from.getName() : null);
        if (from != null && from.getId() != null) {
            avatar.post(() -> PicassoImageLoader.buildAvatarRequest(
                    API.getUserProfilePictureUrl(from.getId(), Math.max(avatar.getWidth(), 1)), avatar));
        }
        Long created = newsFeed.getCreated();
        time.setText(created != null ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(created)) : null);
        setTextOrHide(title, newsFeed.getTitle());
        setTextOrHide(text, newsFeed.getText());
        if (!TextUtils.isEmpty(newsFeed.getPicture())) {
            picture.setVisibility(View.VISIBLE);
            PicassoImageLoader.getInstance().load(newsFeed.getPicture()).into(picture);
        } else {
            picture.setVisibility(View.GONE);
        }
        int likeCount = newsFeed.getLikesHeader() != null ? newsFeed.getLikesHeader().getCount() : 0;
        int commentCount = newsFeed.getCommentsHeader() != null ? newsFeed.getCommentsHeader().getCount() : 0;
        likes.setText(activity.getResources().getQuantityString(com.tellalio.android.argus.R.plurals.newsfeed_likes_count, likeCount, likeCount));
        comments.setText(activity.getResources().getQuantityString(com.tellalio.android.argus.R.plurals.newsfeed_comments_count, commentCount, commentCount));
        root.setOnClickListener(v -> openStory(activity, newsFeed, false));
        View.OnClickListener openComments = v -> openStory(activity, newsFeed, true);
        likes.setOnClickListener(openComments);
        comments.setOnClickListener(openComments);
    }

    private static void setTextOrHide(TextView view, CharSequence value) {
        view.setText(value);
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    private static void openStory(Activity activity, NewsFeed newsFeed, boolean comments) {
        Uri.Builder builder = new Uri.Builder().scheme(DeepLinkUtils.SCHEME)
                .authority(DeepLinkUtils.AUTHORITY_CHECK_IN).appendPath(newsFeed.getId());
        if (comments) {
            builder.appendPath("comments");
        }
        if (newsFeed.getType() != null) {
            builder.encodedFragment("type=" + Uri.encode(newsFeed.getType()));
        }
        ParseDeepLinkActivity.launchDeepLinkActivity(activity, builder.build());
    }
}
