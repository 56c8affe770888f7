/*
 * Hosts the social area: a two-tab pager with the news feed and discover screens, a toolbar with a
 * notification bell and a premium button, and a left drawer that holds NotificationDrawerFragment.
 * Views are bound in onCreateView, but the pager, the drawer fragment and the toolbar are set up
 * only on the first setUserVisibleHint(true) after that, guarded by uiInitialized, which
 * onDestroyView resets. The drawer fragment reports counts to setNotificationAmount for the badge,
 * and PremiumStatusHandler pushes status into update to hide or show the premium button. Drawer
 * callbacks switch the drawer between locked closed and unlocked.
 */
package com.tellalio.android.argus.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.main_menu.TitledFragment;
import com.tellalio.android.argus.main_menu.drawer.NotificationDrawerFragment;
import com.tellalio.android.argus.main_menu.drawer.NotificationDrawerListener;
import com.tellalio.android.argus.newsfeed.DiscoverFragment;
import com.tellalio.android.argus.newsfeed.NewsFeedsFragment;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.TitledViewPagerAdapter;
import com.tellalio.android.argus.view.ViewPagerTabView;
import com.facebook.appevents.AppEventsLogger;

import java.util.Arrays;
import java.util.List;

public class SocialFragment extends Fragment implements Observer<PremiumStatus>, NotificationDrawerListener,
        DrawerLayout.DrawerListener {

    /**
     * Event name and parameter sent to AppEventsLogger when the premium button is tapped.
     */
    private static final String KEY_SELECTION_SCREEN = "Selection Screen";
    private static final String SELECTION_SCREEN_VALUE = "Friends Tab";
    private static final String AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select";
    @BindView(R.id.activity_main_view_pager)
    protected ViewPager viewPager;
    @BindView(R.id.toolbar_tab_view)
    protected ViewPagerTabView viewPagerTabView;
    @BindView(R.id.main_menu_toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.drawer_slider)
    protected DrawerLayout drawerLayout;
    @BindView(R.id.main_menu_toolbar_notification_badge)
    protected CenteredCustomFontView badge;
    @BindView(R.id.action_premium)
    protected CenteredCustomFontView actionPremium;
    @BindView(R.id.main_menu_toolbar_notification)
    protected CenteredCustomFontView notificationView;
    /**
     * Created for each view in onCreateView and used by the premium button to log its selection
     * event.
     */
    private AppEventsLogger mEventsLogger;

    private ActionBarDrawerToggle drawerToggle;

    /**
     * Latest status from update; it drives only the premium button's visibility.
     */
    private boolean isPremium;
    private NotificationDrawerFragment notificationDrawerFragment;
    /**
     * Makes the pager and drawer setup run once per view; it is reset in onDestroyView so that a
     * new view is set up again.
     */
    private boolean uiInitialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_social, container, false);
        ButterKnife.bind(this, v);
        mEventsLogger = AppEventsLogger.newLogger(getActivity());
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("SocialFragment", "Visible: " + isVisibleToUser);
        // Order matters: the pager step creates notificationDrawerFragment, which onDrawerClosed
        // calls, and the drawer listener that leads there is added only afterwards by the toolbar
        // step; both steps need the views bound in onCreateView.
        if (isVisibleToUser && !uiInitialized) {
            initViewPagerAndSlidingTabLayout();
            initToolbarAndDrawerLayout();
            uiInitialized = true;
        }
    }

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        Fragment fragment = new SocialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected void initToolbarAndDrawerLayout() {
        // The toggle and this fragment both receive drawer events: the toggle ties the drawer to
        // the toolbar's navigation button, and this class handles locking.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);

        drawerLayout.addDrawerListener(this);

        String bell = String.valueOf(MaterialDesignIconMap.getInstance().get("bell"));
        notificationView.setText(bell);
        // The drawer is locked closed, so the bell is the way to open it, since openDrawer works
        // despite the lock.
        notificationView.setOnClickListener(v -> {
            drawerLayout.openDrawer(Gravity.LEFT);
        });

        drawerLayout.setScrimColor(0xcc091332);
        // Locked closed means an edge swipe cannot open the drawer; onDrawerOpened unlocks it so
        // it can be dragged shut, and onDrawerClosed locks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);

        actionPremium.setText(ArgusIconMap.getInstance().get("go_premium"));
        actionPremium.setOnClickListener(v -> {
            // Logs the selection together with the screen name before opening the purchase screen.
            Bundle eventValues = new Bundle();
            eventValues.putString(KEY_SELECTION_SCREEN, SELECTION_SCREEN_VALUE);
            mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, eventValues);
            PremiumPurchaseActivity.start(getActivity());
        });
    }

    private void initViewPagerAndSlidingTabLayout() {
        // Uses the child fragment manager because the two tab fragments belong to this fragment.
        TitledViewPagerAdapter adapter = new TitledViewPagerAdapter(getChildFragmentManager(),
                getFragments());
        viewPager.setAdapter(adapter);
        viewPagerTabView.setViewPager(viewPager);
        int badgeRadius = getResources().getDimensionPixelSize(R.dimen.badge_rounded_corner_radius);
        int color = ContextCompat.getColor(getActivity(), R.color.badge_color);
        ViewUtils.setRoundedBackgroundToView(badge, badgeRadius, color);
        // The drawer fragment goes into the activity's fragment manager, so its lifecycle follows
        // the activity rather than this fragment; onDestroy clears its listener so it stops
        // calling back here.
        FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
        notificationDrawerFragment = new NotificationDrawerFragment();
        notificationDrawerFragment.setListener(this);
        tr.replace(R.id.fragment_right_drawer, notificationDrawerFragment);
        // commitAllowingStateLoss commits even after the activity has saved its state, at the cost
        // of the change being lost if that state is restored.
        tr.commitAllowingStateLoss();
    }

    private List<TitledFragment> getFragments() {
        // The cast makes Arrays.asList infer List<TitledFragment> instead of a list of some common
        // supertype of the two concrete classes.
        return Arrays.asList((com.tellalio.android.argus.main_menu.TitledFragment) new NewsFeedsFragment(),
                new DiscoverFragment());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume; the matching removal is in onDestroyView.
        PremiumStatusHandler.addPremiumObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PremiumStatusHandler.removePremiumObserver(this);
        uiInitialized = false;
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        // Called only while this fragment is registered, between onResume and onDestroyView, when
        // actionPremium is bound.
        isPremium = PremiumStatus.isPremium(data);
        updatePremium();
    }

    private void updatePremium() {
        actionPremium.setVisibility(isPremium ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setNotificationAmount(int amount) {
        // Guards against a call before the views are bound; any count above zero shows the badge,
        // while zero or less hides it even though the text is still updated.
        if (badge != null) {
            badge.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
            badge.setText(String.valueOf(amount));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationDrawerFragment != null) {
            // The drawer fragment can outlive this one, so its listener is cleared to stop calls
            // into a destroyed fragment.
            notificationDrawerFragment.setListener(null);
        }
        drawerLayout.removeDrawerListener(this);
    }

    @Override
    public void onDrawerSlide(View view, float v) {

    }

    @Override
    public void onDrawerOpened(View view) {
        // Unlocking while the drawer is open lets the user swipe it shut.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
    }

    @Override
    public void onDrawerClosed(View view) {
        // notificationDrawerFragment is set by the pager setup, which runs before this listener is
        // added, so it is non-null here.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        notificationDrawerFragment.onNotificationDrawerClose();
    }

    @Override
    public void onDrawerStateChanged(int i) {

    }
}
