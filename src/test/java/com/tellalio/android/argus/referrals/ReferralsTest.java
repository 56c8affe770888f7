/*
 * Drives the invite screens with a user signed up through SignedInUser, seeding the server's state
 * through StandInRecords where credits are needed. The share test follows the invite click to a
 * chooser and reads the text of the share intent wrapped inside it. The credits test seeds two
 * credits, which show as two rows; one activation must empty the reward list and add one history
 * row. The welcome test needs no user and checks only that closing leads to MainActivity.
 */
package com.tellalio.android.argus.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.premium.SignedInUser;
import com.tellalio.android.argus.premium.StandInRecords;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Sending an invite shares the invitation text; managing invites shows the earned credits and the
 * history from the server and redeems the credits there; the invited user's welcome page leads to the
 * main screen.
 */
@RunWith(HostRunner.class)
public class ReferralsTest {

    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    @Test
    public void sendingAnInviteSharesTheInvitationText() throws Exception {
        SignedInUser.signUp();
        SendReferralActivity activity = Robolectric.buildActivity(SendReferralActivity.class).setup().get();
        View invite = activity.findViewById(R.id.getPremiumView);
        // The invite view stays hidden until the screen's data arrives, so it is awaited before
        // the click.
        assertTrue(StandInRecords.await(() -> invite.getVisibility() == View.VISIBLE, 5000));

        invite.performClick();

        Intent chooser = Host.awaitStartedActivity(5000);
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, so the text is read from that
        // inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.app_name)));
    }

    /**
     * A fixed screen size lets the list rows be laid out, so getGlobalVisibleRect can report them
     * as on screen.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void earnedCreditsAreShownAndRedeemedOnTheServer() throws Exception {
        Session session = SignedInUser.signUp();
        // The credits are seeded under the new user's id in the server's mReferralCredits map
        // before the screen loads them.
        StandInRecords.put("mReferralCredits", session.getUserId(), 2);
        ManageInvitiesActivity activity = Robolectric.buildActivity(ManageInvitiesActivity.class).setup().get();
        ListView rewards = activity.findViewById(R.id.reward_list_view);
        // Two credits are expected as two reward rows.
        assertTrue(StandInRecords.await(() -> rewards.getAdapter() != null && rewards.getAdapter().getCount() == 2, 5000));
        assertEquals(View.GONE, activity.findViewById(R.id.noRewardsView).getVisibility());

        // the row's button is its word in a box: the box takes the tap
        View activate = Host.await(() -> Host.viewWithText(rewards, "Activate"));
        // getGlobalVisibleRect is true only for a view laid out on screen, so the button is
        // checked to be really visible before its box is tapped.
        assertTrue(activate.getGlobalVisibleRect(new Rect()));
        ((View) activate.getParent()).performClick();

        ListView history = activity.findViewById(R.id.reward_history_list_view);
        // The activation must add one history row and clear the reward list, both on the server's
        // answer.
        assertTrue(StandInRecords.await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1, 5000));
        assertTrue(StandInRecords.await(() -> rewards.getAdapter().getCount() == 0, 5000));
        // the redeemed month is a row of the history; the empty list says why it is empty
        assertTrue(Host.await(() -> Host.viewWithText(history, "1 Month")).getGlobalVisibleRect(new Rect()));
        // With no rewards left, the empty-rewards text must now be visible too.
        assertTrue(Host.viewWithText(activity, activity.getString(R.string.manage_invites_no_rewards))
                .getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void closingTheInvitedUsersWelcomeOpensTheMainScreen() throws Exception {
        UserInvitedActivity activity = Robolectric.buildActivity(UserInvitedActivity.class).setup().get();

        // The cross must open the main screen and finish the welcome page.
        activity.findViewById(R.id.cross).performClick();

        Intent next = Host.awaitStartedActivity(2000);
        assertNotNull(next);
        assertEquals(MainActivity.class, Host.activityClass(next));
        assertTrue(activity.isFinishing());
    }
}
