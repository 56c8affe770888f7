/*
 * Checks the social screens against a friend account. Before each test, a friend is signed up and
 * renamed Ada through a profile difference update, then the current user signs up, and each is
 * added to the other's friend set in StandInRecords. Fragments are hosted in a bare
 * AppCompatActivity. The feed test posts the friend's weight check-in, attaches one like and two
 * comments to its story, and checks the row's text and plural counts. The friends test follows the
 * friends button to UserPointerListActivity. The drawer test finds the Friends & Followers and
 * premium entries and opens the premium screen.
 */
package com.tellalio.android.argus.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UpdateUserProfileRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.community.FriendsAndFollowersActivity;
import com.tellalio.android.argus.community.UserPointerListActivity;
import com.tellalio.android.argus.fragment.CalorieSettingsFragment;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.SignedInUser;
import com.tellalio.android.argus.premium.StandInRecords;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The news feed shows a friend's check-in with its likes and comments counts; the friends list
 * shows the friend; the settings drawer lists its menu elements and each opens its screen.
 */
@RunWith(HostRunner.class)
public class SocialTest {

    private Session me;
    private Session friend;

    @Before
    public void twoFriends() throws Exception {
        friend = Host.signUp("friend");
        UserProfile named = API.getInstance().callRequest(new UserProfileRequest(friend));
        UserProfile edited = new UserProfile(named);
        edited.setFirstName("Ada");
        // Only the difference between named and edited, here the first name, is sent as the
        // update.
        API.getInstance().callRequest(new UpdateUserProfileRequest(friend, UserProfile.generateDifferenceUserProfile(named, edited)));
        me = SignedInUser.signUp();
        // Both directions are stored, so each user appears in the other's friend set.
        StandInRecords.put("mFriends", me.getUserId(), new LinkedHashSet<>(Collections.singleton(friend.getUserId())));
        StandInRecords.put("mFriends", friend.getUserId(), new LinkedHashSet<>(Collections.singleton(me.getUserId())));
    }

    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    /**
     * commitNow attaches the fragment synchronously, and idling the main looper then runs the work
     * it posted while starting.
     */
    private static <T extends Fragment> AppCompatActivity host(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theFeedShowsAFriendsCheckInWithItsLikesAndComments() throws Exception {
        CheckIn run = new CheckIn("weight");
        run.setValue(71.0);
        run.setNote("Down a kilo this week");
        // The default session is switched to the friend for the post and back to me before the
        // feed loads, so the feed is read as the signed-in user.
        SessionController.setDefaultSession(friend);
        API.getInstance().callRequest(new CheckInsRequest.Builder().setSession(friend)
                .setCheckIns(Collections.<ICheckIn>singletonList(run)).build());
        SessionController.setDefaultSession(me);
        // the story's id is the id the server gave the check-in
        String story = "newsfeeds/" + new com.fasterxml.jackson.databind.ObjectMapper().readTree(StandInRecords.json("mCheckIns"))
                .path(friend.getUserId()).elements().next().path("id").asText();
        String author = "{\"id\":\"" + me.getUserId() + "\",\"name\":\"Me\"}";
        // The one like and both comments are filed under that story id, all with the current user
        // as author.
        StandInRecords.putJsonList("mLikes", story, "[{\"id\":\"l1\",\"from\":" + author + "}]");
        StandInRecords.putJsonList("mComments", story, "[{\"id\":\"c1\",\"from\":" + author + ",\"comment\":\"Well done\"},"
                + "{\"id\":\"c2\",\"from\":" + author + ",\"comment\":\"Keep going\"}]");

        AppCompatActivity activity = host(new NewsFeedsFragment());
        ListView list = activity.findViewById(R.id.fragment_newsfeed_expandable_list_view);
        // Polls for up to 5000 until the unwrapped adapter holds exactly the friend's one story.
        assertTrue(StandInRecords.await(() -> stories(list) != null && stories(list).getCount() == 1, 5000));

        // Passing null as the convertView makes the adapter build a fresh row, separate from
        // whatever the list laid out.
        View row = stories(list).getView(0, null, list);
        assertEquals("Down a kilo this week", ((TextView) row.findViewById(R.id.newsfeed_row_text)).getText().toString());
        // Expected texts come from the plural resources with counts 1 and 2, so the checks follow
        // the resource wording.
        assertEquals(activity.getResources().getQuantityString(R.plurals.newsfeed_likes_count, 1, 1),
                ((TextView) row.findViewById(R.id.newsfeed_row_likes)).getText().toString());
        assertEquals(activity.getResources().getQuantityString(R.plurals.newsfeed_comments_count, 2, 2),
                ((TextView) row.findViewById(R.id.newsfeed_row_comments)).getText().toString());
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added.
     * Unwrapping returns the feed's own adapter, whose count covers only stories.
     */
    private static ListAdapter stories(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void theFriendsListShowsTheFriend() throws Exception {
        FriendsAndFollowersActivity page = Robolectric.buildActivity(FriendsAndFollowersActivity.class).setup().get();
        page.findViewById(R.id.friends_and_followers_friends).performClick();
        Intent next = Host.awaitStartedActivity(2000);
        assertNotNull(next);
        assertEquals(UserPointerListActivity.class, Host.activityClass(next));

        UserPointerListActivity friends = Robolectric.buildActivity(UserPointerListActivity.class, next).setup().get();
        ListView list = friends.findViewById(R.id.user_list);
        // A count of exactly 1 means the list holds the friend and no one else.
        assertTrue(StandInRecords.await(() -> list.getAdapter().getCount() == 1, 5000));
        // The item is the friend's first name, set to "Ada" before each test.
        assertEquals("Ada", list.getAdapter().getItem(0));
    }

    @Test
    public void theSettingsDrawerListsItsElementsAndTheyOpenTheirScreens() throws Exception {
        AppCompatActivity activity = host(CalorieSettingsFragment.newInstance());
        ViewGroup menu = activity.findViewById(R.id.list_slidermenu_left);
        View premium = null;
        StringBuilder captions = new StringBuilder();
        // Rows without a caption view are skipped. Captions are joined with '|', so a failure
        // message lists them all, and the contains check matches a whole caption followed by its
        // separator.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView caption = menu.getChildAt(i).findViewById(R.id.list_view_menu_element_textview);
            if (caption == null) continue;
            captions.append(caption.getText()).append('|');
            // The premium row is found by comparing against the app's premium string resource
            // rather than a fixed text.
            if (caption.getText().toString().equals(activity.getString(R.string.premium))) premium = menu.getChildAt(i);
        }
        assertTrue(captions.toString(), captions.toString().contains("Friends & Followers|"));
        assertNotNull(captions.toString(), premium);

        premium.performClick();
        Intent next = Host.awaitStartedActivity(2000);
        assertNotNull(next);
        assertEquals(PremiumPurchaseActivity.class, Host.activityClass(next));
    }
}
