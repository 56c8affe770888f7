/*
 * Builds and fills one news-feed comment row. inflate creates the view and weakly remembers the
 * activity, and fill writes the message with its tag spans, the author name, the timestamp and the
 * avatar, then wires two actions. Tapping the avatar opens that user's details. Long-pressing the
 * row offers a delete dialog that sends a DeleteCommentRequest and hands the result to the
 * caller's callback. inflate must run before fill or getView, since both rely on innerView.
 */
package com.tellalio.android.argus.newsfeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.request.DeleteCommentRequest;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.SpannableTags;
import com.tellalio.android.argus.utils.datetime.DateDifference;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.HexImageView;

import java.lang.ref.WeakReference;

public class CommentViewHolder {
    private View innerView;
    /**
     * Weak so that a held holder does not keep the activity alive; both click paths check it
     * before using it.
     */
    private WeakReference<Activity> weakActivity;

    public CommentViewHolder() {

    }

    public void inflate(Activity activity) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        this.innerView = layoutInflater.inflate(R.layout.type_comment, null);
        weakActivity = new WeakReference<>(activity);
    }

    public void fill(final Comment comment, final String storyId, final API.OnAPIAsyncResponse<Boolean> response) {
        // The story id is kept on the row itself, and the delete action reads it back from this
        // tag when confirmed.
        innerView.setTag(storyId);
        ((TextView) innerView.findViewById(R.id.newsfeed_comment_message)).setClickable(true);
        ((TextView) innerView.findViewById(R.id.newsfeed_comment_message)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) innerView.findViewById(R.id.newsfeed_comment_message)).setText(SpannableTags.build(comment.getComment(), comment.getTags(), false));

        ((TextView) innerView.findViewById(R.id.newsfeed_comment_user_name)).setText(comment.getFrom().getName());
        // A comment whose id is the literal "id", in any letter case, shows SENDING instead of a
        // relative time.
        if ("id".equalsIgnoreCase(comment.getId())) {
            ((TextView) innerView.findViewById(R.id.newsfeed_comment_timestamp)).setText("SENDING");
        } else {
            ((TextView) innerView.findViewById(R.id.newsfeed_comment_timestamp)).setText(DateDifference.getInstance().getLocalizedDifferenceFromNow(comment.getTimestamp()));
        }
        // This is 50 dp in pixels for this screen, truncated to int: at a density of 2.0 it is 100
        // px, used both as the avatar's size and as the requested picture width.
        int wantedWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, innerView.getContext().getResources().getDisplayMetrics());


        HexImageView avatar = ((HexImageView) innerView.findViewById(R.id.newsfeed_comment_avatar));
        avatar.setLayoutParams(new RelativeLayout.LayoutParams(wantedWidth, wantedWidth));
        PicassoImageLoader.buildAvatarRequest(API.getUserProfilePictureUrl(comment.getFrom().getId(), wantedWidth), avatar);
        // The user id travels on the avatar's tag, which goToUserDetailsActivity reads on click.
        avatar.setTag(comment.getFrom().getId());
        avatar.setOnClickListener(goToUserDetailsActivity);

        innerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true still consumes the long press, just without a dialog, when the
                // activity is gone or finishing.
                if (ContextUtils.isGoneOrFinishing(weakActivity.get())) {
                    return true;
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
                alertDialog
                        .setMessage(R.string.dialog_delete_check_in_message)
                        .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Read at confirm time, so it is whatever storyId the most recent
                                // fill call set on the row.
                                String story_id = (String) innerView.getTag();
                                DeleteCommentRequest request = new DeleteCommentRequest(EndPointType.NEWS_FEED, story_id, comment.getId());
                                // The callback passed into fill receives the outcome of the delete
                                // request.
                                API.getInstance().asyncCallRequest(request, response);

                            }
                        }).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    // An empty handler: the dialog's own button dismissal is all that Cancel does.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.create().show();
                return true;
            }
        });

    }

    public View getView() {
        return innerView;
    }

    private View.OnClickListener goToUserDetailsActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = weakActivity.get();
            // If the activity has been collected, the tap does nothing.
            if (activity == null) {
                return;
            }

            String user_id = (String) v.getTag();
            UserDetailsActivity.Companion.start(activity, v, user_id);
        }
    };
}
