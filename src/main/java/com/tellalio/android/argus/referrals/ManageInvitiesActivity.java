/*
 * Screen that lists the user's unredeemed referral rewards and reward history, with a premium
 * expiration date, a send-invites button and a progress overlay. It binds its views, creates a
 * ManageInvitiesPresenter and forwards lifecycle events and clicks to it. The presenter calls back
 * through the View methods here, which fill two ListViews with RewardsAdapter instances. Rows in
 * the current-rewards list carry an activate action that leads back to the presenter's
 * onActivateEarnedPremium.
 */
package com.tellalio.android.argus.referrals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Reward;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ManageInvitiesActivity extends BaseCommonActivity implements ManageInvitiesContract.View {

    private static final String TAG = ManageInvitiesActivity.class.getSimpleName();
    @BindView(R.id.reward_list_view) protected ListView rewardListView;
    @BindView(R.id.reward_history_list_view) protected ListView rewardHistoryListView;
    @BindView(R.id.expiration_view) protected RelativeLayout expirationView;
    @BindView(R.id.expiration_date) protected TextView expirationDate;
    @BindView(R.id.sendInvites) protected Button sendInvites;
    @BindView(R.id.noRewardsView) protected TextView noRewardsView;
    @BindView(R.id.full_screen_progress)protected View progressView;
    @BindView(R.id.toolbar_main) protected Toolbar toolbar;

    private ManageInvitiesContract.Presenter presenter;
    private RewardsAdapter<Reward> rewardsHistoryAdapter;
    private RewardsAdapter<String> rewardsAdapter;
    private TintDrawableHelper tintDrawableHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_invities);
        // Views must be bound before the presenter is created, because presenter.onCreate
        // immediately calls view methods that touch these fields.
        ButterKnife.bind(this);

        tintDrawableHelper = new TintDrawableHelper(this);

        presenter = new ManageInvitiesPresenter(this, this);
        // Starts the profile lookup and both reward loads; their results come back later through
        // the View methods below.
        presenter.onCreate();

        TextView titleText = (TextView) findViewById(R.id.toolbar_text_view_title);
        titleText.setText(R.string.manage_invites);
        setSupportActionBar(toolbar);
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar);
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);
        titleText.setTextColor(tintDrawableHelper.getToolbarColorStateList());
        Drawable backDrawable = tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationIcon(backDrawable);
        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color),
                ContextCompat.getColor(this, R.color.calories_color));

        sendInvites.setOnClickListener(view -> presenter.onSendInvites());
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void showCurrentRewards(List<String> rewards) {
        Log.d(TAG, "Current rewards: list size - " + rewards.size());
        // An empty list shows the no-rewards message instead, for example when the account has
        // zero credits.
        noRewardsView.setVisibility(rewards.size() > 0 ? View.GONE : View.VISIBLE);
        // A new adapter replaces any earlier one on each call, so a reload after redeeming
        // rebuilds the list. The three-argument constructor turns the activate button on for these
        // rows.
        rewardsAdapter = new RewardsAdapter<>(this, rewards,
                view -> presenter.onActivateEarnedPremium());
        rewardListView.setAdapter(rewardsAdapter);
    }

    @Override
    public void showRewardHistory(List<Reward> rewards) {
        Log.d(TAG, "Reward history: list size - " + rewards.size());
        // History rows are built with showActivate false and no listener, so they show no activate
        // action.
        rewardsHistoryAdapter = new RewardsAdapter<>(this, rewards, false, null);
        rewardHistoryListView.setAdapter(rewardsHistoryAdapter);
    }

    @Override
    public void setPremiumExpirationVisible(boolean visible) {
        Log.d(TAG, "Premium expiration visible:: " + visible);
        expirationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPremiumExpirationDate(Date date) {
        // A null date leaves the expiration view as it was.
        if (date == null) {
            return;
        }
        // Day and month are two digits and the year is four, in the default locale and time zone.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // This makes the view visible even if setPremiumExpirationVisible(false) ran earlier.
        expirationView.setVisibility(View.VISIBLE);
        String premiumExpiration = dateFormat.format(date);
        expirationDate.setText(premiumExpiration.toString());
    }

    @Override
    public void showProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSendInvitesVisible(boolean visible) {
        Log.d(TAG, "Invites visible: " + visible);
    }

    @Override
    public void showAlreadyPremiumMessage() {
        Toast.makeText(this, R.string.branch_already_premium_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the list's size is used. Each row shows fixed text and never reads the item, so T can
     * be String or Reward.
     */
    public static class RewardsAdapter<T> extends BaseAdapter {

        private List<T> rewardsList;
        private Context context;
        private LayoutInflater inflater;
        private final View.OnClickListener onActivateListener;
        private boolean showActivate;
        public RewardsAdapter(Context context, List<T> rewardsList, View.OnClickListener onActivateListener) {
            // Defaults showActivate to true.
            this(context, rewardsList, true, onActivateListener);
        }

        public RewardsAdapter(Context context, List<T> rewardsList, boolean showActivate,
                              View.OnClickListener onActivateListener) {
            this.context = context;
            this.rewardsList = rewardsList;
            this.showActivate = showActivate;
            this.onActivateListener = onActivateListener;
        }

        @Override
        public int getCount() {
            return rewardsList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the list element.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // New rows are inflated and cache their holder in the view tag, and recycled rows
            // reuse that holder instead of looking the views up again.
            if (view == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated without a parent; the ListView attaches it after getView
                // returns.
                view = inflater.inflate(R.layout.cell_rewards_view, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Both branches need a non-empty list. History rows read "1 Month" with activate
            // hidden; current rows read "1 Month Membership" with activate shown and wired. Each
            // branch sets visibility explicitly, so a recycled row never keeps the other mode's
            // state.
            if (rewardsList.size() > 0 && !showActivate) {
                holder.membershipText.setText("1 Month");
                holder.activateView.setVisibility(View.GONE);
            } else if (rewardsList.size() > 0 && showActivate) {
                holder.membershipText.setText("1 Month Membership");
                holder.activateView.setVisibility(View.VISIBLE);
                holder.activateView.setOnClickListener(onActivateListener);
            }
            // Every row's activate view gets the calories colour background, even when it is
            // hidden.
            Globals.changeDrawableBackground(holder.activateView, context, R.color.calories_color);

            return view;
        }

        /**
         * Created once per inflated row and reused through the view tag.
         */
        static class ViewHolder {

            @BindView(R.id.activateView) protected LinearLayout activateView;
            @BindView(R.id.membershipText) protected TextView membershipText;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Opens this screen on top of the given activity without extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ManageInvitiesActivity.class);
        activity.startActivity(intent);
    }
}
