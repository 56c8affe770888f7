/*
 * Drives the manage-invites screen. On create it requests the logged-in profile, builds the
 * referrals API and loads available credits and referral history, pushing each result to the view.
 * While resumed it watches premium status and updates the expiration display. Redeeming calls the
 * API, then refreshes premium status and reloads both lists. Every subscription goes into one
 * CompositeDisposable that onDestroy clears, and onDestroy also swaps in the no-op view and drops
 * the context.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.ApiFactory;
import com.tellalio.android.argus.api.ReferralsApi;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.LooperAwareObservable;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

public class ManageInvitiesPresenter implements ManageInvitiesContract.Presenter, PremiumStatusHandler.PremiumWatcher,
    UserProfileRetriever.UserRetrieveListener {

    /**
     * Holds every in-flight request so that onDestroy can cancel them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private UserProfile userProfile;
    private Context context;
    private ManageInvitiesContract.View view;
    private ReferralsApi api;
    /**
     * Latest premium status, from the observer or from a refresh after redeeming; null until one
     * arrives.
     */
    private PremiumStatus premiumStatus;
    private final UserProfileRetriever retriever;
    /**
     * Cached invitation link, built on first use.
     */
    private Uri generatedLink;

    public ManageInvitiesPresenter(Context activity, ManageInvitiesContract.View view) {
        context = activity;
        this.view = view;
        retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
    }

    @Override
    public void onCreate() {
        view.setPremiumExpirationVisible(false);
        view.setSendInvitesVisible(false);
        // The profile arrives later through onRetrieved; until then userProfile is null and
        // onSendInvites does nothing.
        retriever.retrieve(UserProfileSources.LOGGED);
        // The API must be set before the two loads below use it.
        api = ApiFactory.getReferralsAPI();
        // The overlay is shown once, and each load hides it on success, so it disappears when the
        // first load finishes.
        view.showProgressVisible(true);
        loadRewards();
        loadRewardHistory();
    }

    private void loadRewardHistory() {
        disposables.add(api.getReferralHistory()
                .flatMap(refs -> Observable.fromIterable(refs.data))
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .subscribe((list, e) -> {
                    // On failure only a toast is shown and the view is not updated.
                    if (e != null) {
                        onNetworkError();
                        return;
                    }
                    view.showProgressVisible(false);
                    view.showRewardHistory(list);
                }));
    }

    private void onNetworkError() {
        Toast.makeText(context, "Internet connection is not available!", Toast.LENGTH_SHORT).show();
    }

    private void loadRewards() {
        disposables.add(api.getAvailableCredits()
                .flatMap(credits -> Observable.range(0, credits.credits))
                .map(integer -> "1 month")
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .subscribe((list, e) -> {
                    if (e != null) {
                        onNetworkError();
                        return;
                    }
                    view.showProgressVisible(false);
                    view.showCurrentRewards(list);
                }));
    }

    @Override
    public void onDestroy() {
        // clear cancels the pending work but leaves the container reusable.
        disposables.clear();
        view = ManageInvitiesContract.View.NULL;
        context = null;
    }

    @Override
    public void onResume() {
        // Premium updates are observed only while the screen is resumed and reach this object
        // through update.
        PremiumStatusHandler.addPremiumObserver(this);
    }

    @Override
    public void onPause() {
        PremiumStatusHandler.removePremiumObserver(this);
    }

    @Override
    public void onSendInvites() {
        if (userProfile == null) {
            return;
        }

        // The profile check above guarantees getInvitationLink has a user to build the link from.
        ReferralsManager.shareReferralLink(getInvitationLink(), context);
    }

    private Uri getInvitationLink() {
        if (generatedLink == null) {
            // Uses the application context rather than the activity context held here.
            generatedLink = ReferralsManager.createReferralLink(userProfile, AppContextProvider.getContext());
        }
        return generatedLink;
    }

    @Override
    public void onActivateEarnedPremium() {
        // Redeeming is refused only when the user is premium and that premium is not from an
        // award, or the status is unknown. For example, premium from a subscription shows the
        // message, while premium from an award goes on to redeem.
        if (PremiumStatus.isPremium(premiumStatus) && isUserPremiumFromSubscription()) {
            view.showAlreadyPremiumMessage();
            return;
        }
        view.showProgressVisible(true);
        disposables.add(api.redeemReferrals()
                .compose(SchedulersHelper.ioCompletable())
                .subscribe(() -> onPremiumRedeemed(),
                        e -> onRedeemFailure()));
    }

    private boolean isUserPremiumFromSubscription() {
        if (premiumStatus == null) {
            // An unknown status counts as subscription premium.
            return true;
        }
        return !PremiumStatus.isPremiumFromAward(premiumStatus);
    }

    private void onRedeemFailure() {
        view.showProgressVisible(false);
        Toast.makeText(context, "Failed to redeem premium!", Toast.LENGTH_SHORT).show();
    }

    private void onPremiumRedeemed() {
        PremiumStatusHandler premiumStatusHandler = new PremiumStatusHandler();
        // After a redeem succeeds, the status is fetched again. A failure at this step is reported
        // the same way as a failed redeem.
        disposables.add(premiumStatusHandler.checkAndSetUserStatus(SessionController.getDefaultSession()).subscribe((premiumStatus, e) -> {
            if (e != null) {
                onRedeemFailure();
                return;
            }
            view.showProgressVisible(false);
            onPremiumRefreshed(premiumStatus);
        }));
    }

    private void onPremiumRefreshed(PremiumStatus status) {
        if (status == null) {
            return;
        }

        // Reuses the observer path with no observable to record the new status and refresh the
        // expiration display.
        update(null, status);
        loadRewards();
        loadRewardHistory();
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus status) {
        premiumStatus = status;
        view.showProgressVisible(false);
        // A missing status hides the expiration view.
        if (status == null) {
            view.setPremiumExpirationVisible(false);
            return;
        }
        if (PremiumStatus.isPremium(status)) {
            view.setPremiumExpirationVisible(true);
            view.showPremiumExpirationDate(status.getExpirationDate());
        } else {
            view.setPremiumExpirationVisible(false);
        }
    }

    @Override
    public void onRetrieved(UserProfile user) {
        userProfile = user;
        view.setSendInvitesVisible(true);
    }
}
