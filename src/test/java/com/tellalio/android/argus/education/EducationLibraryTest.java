/*
 * Hosts the education library fragment in two test activities and checks what it shows. Each test
 * signs a new user up, sets AzbServiceImpl, and syncs the app settings off the main thread before
 * building a host. Host puts the fragment straight into a container. PagerHost makes it page 0 of
 * a two-page ViewPager, so leaving it and coming back can be driven, and it counts the welcome
 * dialogs among the fragment's children.
 */
package com.tellalio.android.argus.education;

import static com.tellalio.android.host.Host.nextStarted;
import static com.tellalio.android.host.Host.viewWithText;

import static com.tellalio.android.argus.v3logger.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.education.articles.EduLibArticleListActivity;
import com.tellalio.android.argus.main_menu.EduLibFragmentImpl;
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.v3logger.SignedIn;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The education library's discover tab lists the categories and their courses from the
 * library's files (named by the app settings); a premium course is locked for a user without
 * premium and opens the purchase screen, a free course opens its article list. No screen of the app
 * hosts the library fragment, so it is hosted here as the main menu's page would be.
 */
@RunWith(HostRunner.class)
public class EducationLibraryTest {

    /**
     * This nested Host shadows the simple name, so in this file the other Host class is reached
     * only through the static imports of nextStarted and viewWithText.
     */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_with_fragment);
            // commitNow adds the fragment before onCreate returns, so its views exist once setup
            // completes.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_with_fragment_container, EduLibFragmentImpl.Companion.newInstance())
                    .commitNow();
        }
    }

    /** The library as the first of two pages of a pager, as a tabbed main screen holds it. */
    public static class PagerHost extends FragmentActivity {
        /**
         * The library is created once and kept in a field. getItem then returns the same fragment
         * each time, and welcomeDialogs can inspect that fragment's child manager.
         */
        final Fragment library = EduLibFragmentImpl.Companion.newInstance();
        ViewPager pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pager = new ViewPager(this);
            // FragmentPagerAdapter needs its container to have a view id, because it tags its
            // fragments with it. Without this generated id the adapter would reject the pager.
            pager.setId(View.generateViewId());
            setContentView(pager);
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Page 1 is an empty Fragment, there only so the pager can move away from the
                    // library.
                    return position == 0 ? library : new Fragment();
                }

                @Override
                public int getCount() {
                    return 2;
                }
            });
        }

        /**
         * Counts only EduLibWelcomeDialog fragments in the library's child manager. The test
         * expects 1 both before and after the round trip.
         */
        long welcomeDialogs() {
            return library.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof EduLibWelcomeDialog).count();
        }
    }

    @Test
    public void asAPagerPageTheWelcomeShowsOnceAndNotAgainWhenTheUserComesBack() throws Exception {
        SignedIn.newUser();
        AZB.setService(new AzbServiceImpl());
        SignedIn.offMain(() -> AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet());
        // The popup-shown flag is reset to false, so the welcome is due the first time the library
        // is shown.
        new ProjectPreferencesImpl().setEducationLibraryWelcomePopupShown(false);

        PagerHost host = Robolectric.buildActivity(PagerHost.class).setup().get();
        await(() -> host.welcomeDialogs() == 1);
        // Moves to page 1 and back to the library, with a settling pause after each move. The
        // welcome count must still be 1 afterwards.
        host.pager.setCurrentItem(1);
        SignedIn.settle(200);
        host.pager.setCurrentItem(0);
        SignedIn.settle(200);
        assertEquals(1, host.welcomeDialogs());
    }

    @Test
    public void coursesAreListedAndThePremiumOneIsLocked() throws Exception {
        SignedIn.newUser();
        AZB.setService(new AzbServiceImpl());
        // as the launcher syncs the app settings
        SignedIn.offMain(() -> AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet());

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Waits for the free course's title to appear. The other titles are then read at once.
        View free = await(() -> viewWithText(host, "Eating well"));
        View locked = viewWithText(host, "Insulin in depth");
        assertNotNull(viewWithText(host, "Diabetes basics"));
        // The lock icon sits in the same row as the title and is reached through the title's
        // parent. The premium row must show it and the free row must hide it.
        assertEquals(View.VISIBLE, ((View) locked.getParent()).findViewById(R.id.premiumLockImage).getVisibility());
        assertEquals(View.GONE, ((View) free.getParent()).findViewById(R.id.premiumLockImage).getVisibility());

        ((View) locked.getParent()).performClick();
        // Clicking the locked row must start the purchase screen. nextStarted is polled until it
        // returns an intent.
        Intent purchase = await(() -> nextStarted());
        assertEquals(PremiumPurchaseActivity.class.getName(), purchase.getComponent().getClassName());

        ((View) free.getParent()).performClick();
        Intent articles = await(() -> nextStarted());
        assertEquals(EduLibArticleListActivity.class.getName(), articles.getComponent().getClassName());
    }
}
