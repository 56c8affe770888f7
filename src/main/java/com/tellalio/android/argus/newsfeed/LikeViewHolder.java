/*
 * Shows a post's likes as a strip of avatar images. inflate creates the row and weakly keeps the
 * activity, and fill rebuilds the strip from the list, capped at nine pictures. Each avatar
 * carries its user id as a tag. Tapping an avatar opens that user's details through the held
 * activity, or does nothing once the activity is gone. inflate must precede fill and getView.
 */
package com.tellalio.android.argus.newsfeed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.HexImageView;
import com.tellalio.android.argus.view.ImageContainer;

import java.lang.ref.WeakReference;
import java.util.List;

public class LikeViewHolder {
    private WeakReference<Activity> weakActivity;

    private LinearLayout root;
    private ImageContainer view;

    public LikeViewHolder() {
    }

    public void inflate(final Activity activity) {
        this.weakActivity = new WeakReference<>(activity);
        root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.type_like, null, false);

        view = (ImageContainer) root.findViewById(R.id.likes_linear_layout);

        root.setOnClickListener(v -> {

        });
    }

    public LinearLayout getView() {
        return root;
    }

    public void fill(List<Like> likes, int likeCount, String postId, String type) {
        // Receives both the number of loaded likes and the total count as separate values. The
        // container is then emptied so that repeated fills do not stack avatars.
        view.setAllElements(likes.size(), likeCount);
        view.removeAllViews();
        view.setData(postId, type);

        // At most nine avatars are shown: with 12 likes, indices 0 to 8 appear; with 4 likes, all
        // four appear.
        for (int i = 0; i < 9 && i < likes.size(); i++) {
            Like like = likes.get(i);

            HexImageView hexImageView = new HexImageView(AppContextProvider.getContext());
            // The request waits until the view has been laid out, so its real width is known.
            hexImageView.post(() -> PicassoImageLoader.buildAvatarRequest(API.getUserProfilePictureUrl(like.getFrom().getId(), hexImageView.getWidth()), hexImageView));
            hexImageView.setTag(like.getFrom().getId());
            hexImageView.setOnClickListener(goToUserDetailsActivity);

            view.addView(hexImageView);
        }
    }

    View.OnClickListener goToUserDetailsActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = weakActivity.get();
            if (activity == null) {
                return;
            }

            String user_id = (String) v.getTag();
            UserDetailsActivity.Companion.start(activity, v, user_id);
        }
    };
}
