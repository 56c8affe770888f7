/*
 * Tests the other-user profile screen end to end against the API server. One user, named Grace
 * through a profile update, posts a public weight check-in. A second user, whose profile is stored
 * locally, opens a deep link to Grace, and the link must start the user details activity. The test
 * waits for Grace's name and an enabled follow button, then checks the name's position and the
 * header's contrast, then waits for the timeline's first check-in. Last, it follows Grace and asks
 * her to be friends, each confirmed by reading Grace as the viewer sees her on the server.
 */
package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.User;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.api.request.UpdateUserProfileRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.api.request.UserRequest;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.adapters.TimelineCursorCollectionAdapter;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.Collections;

import hell.views.CollectionView;
import hell.views.ItemPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Another user's profile, opened from a link to them: their profile and public timeline come from the server,
 * and following them and asking them to be friends reach the server.
 */
@RunWith(HostRunner.class)
public class UserDetailsActivityTest {

    @Test
    public void anotherUsersProfileAndTimelineAreShownAndTheyAreFollowedAndAskedToBeFriends() throws Exception {
        Session grace = Host.signUp("user");
        shadowOf(Looper.getMainLooper()).idle(); // the session observers run before the next step
        UserProfile named = API.getInstance().callRequest(new UserProfileRequest(grace));
        // Only the difference between the two profiles is sent, so the request carries just the
        // changed first name.
        UserProfile edited = new UserProfile(named);
        edited.setFirstName("Grace");
        API.getInstance().callRequest(new UpdateUserProfileRequest(grace, UserProfile.generateDifferenceUserProfile(named, edited)));
        CheckIn publicWeight = new CheckIn("weight");
        publicWeight.setValue(61);
        // Public, so it can appear on the timeline another user sees.
        publicWeight.setPrivacy(Privacy.PUBLIC.getIntValue());
        API.getInstance().callRequest(new CheckInsRequest.Builder().setSession(grace).setCheckIns(Collections.singletonList(publicWeight)).build());

        Session me = Host.signUp("user");
        shadowOf(Looper.getMainLooper()).idle();
        UserProfile myProfile = API.getInstance().callRequest(new UserProfileRequest(me)); // as the sign-in stores it
        myProfile.setName("Ada");
        myProfile.setPicture(System.getProperty("argus.api.server") + "v2/photos/ada");
        // Stored locally as the signed-in user's profile, with a name and a picture on the API
        // server.
        TestProfileRepositoryImpl.INSTANCE.updateUser(myProfile);

        // A link to the user (as a notification about them carries it), opened as the system opens it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUtils.SCHEME + "://user/" + grace.getUserId()))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Host.activityClass resolves the activity that handles the link; that activity is
        // launched with the link and must start the profile screen.
        Robolectric.buildActivity(Host.activityClass(link), link).setup();
        Intent profile = Host.awaitStartedActivity(5000);
        assertEquals(UserDetailsActivity.class.getName(), profile.getComponent().getClassName());

        UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class, profile).setup().get();
        TextView title = details.findViewById(R.id.user_details_title);
        CenteredCustomFontViewWithText follow = details.findViewById(R.id.activity_user_details_right_button);
        // The name comes from the server, so the title and an enabled follow button are awaited
        // together.
        Host.await(() -> "Grace".contentEquals(title.getText()) && follow.isEnabled() ? true : null);
        // their name is on the screen, below the toolbar
        View name = Host.viewWithText(details.getSupportFragmentManager().findFragmentById(R.id.fragment_user_profile).requireView(), "Grace");
        Rect onScreen = new Rect(), toolbar = new Rect();
        // Both rectangles must be visible, and the name's top must be at or below the toolbar's
        // bottom, so the toolbar does not cover the name.
        Host.await(() -> name.getGlobalVisibleRect(onScreen) && details.findViewById(R.id.user_details_toolbar).getGlobalVisibleRect(toolbar)
                && onScreen.top >= toolbar.bottom);
        // they have no picture: the header under the white back arrow is still dark
        int header = ColorUtils.compositeColors(((ColorDrawable) details.findViewById(R.id.background_color).getBackground()).getColor(), Color.WHITE);
        // The background colour is blended over white before it is measured, so a translucent
        // colour is judged as it looks on white; the white arrow needs a contrast of at least 3:1
        // against it.
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, header) >= 3);
        CollectionView collection = details.findViewById(R.id.collection_view);
        ICheckIn shown = Host.await(() -> {
            TimelineCursorCollectionAdapter timeline = (TimelineCursorCollectionAdapter) collection.getAdapter();
            // The adapter may be absent or still loading, or its item at 0,0 may be the progress
            // hexagon, so a timeline object is taken only once the first item is a real one.
            TimelineObject first = timeline != null && timeline.isDataValid() && timeline.getSectionsCount() > 0
                    && timeline.getItemViewFactoryId(collection, new ItemPath(0, 0)) != R.id.progress_hexagon_view_factory
                    ? timeline.getTimelineObject(new ItemPath(0, 0)) : null;
            // The first check-in of the first item must be Grace's weight of 61.
            return first != null ? first.getAssociatedCheckIns().get(0) : null;
        });
        assertEquals(61.0, shown.getValue(), 1e-9);

        follow.performClick();
        // The server is polled until it reports that the viewer follows Grace; then the button
        // must be enabled again and checked.
        Host.await(() -> seenBy(me, grace).isFollowing() ? true : null);
        Host.await(() -> follow.isEnabled() && follow.isChecked() ? true : null);

        // The left button asks for friendship, confirmed on the server as an outgoing friend
        // request.
        details.findViewById(R.id.activity_user_details_left_button).performClick();
        Host.await(() -> seenBy(me, grace).isOutgoingFriendRequest() ? true : null);
    }

    /** The other user as the server shows them to the viewer. */
    private static User seenBy(Session viewer, Session other) throws Exception {
        return API.getInstance().callRequest(new UserRequest(viewer, other.getUserId()));
    }
}
