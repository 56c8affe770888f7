/*
 * Ties an AdsContainer to a host activity's lifecycle, to in-app payments and to analytics.
 * initialize builds the ad view right away. onUserUpdated waits for AZB to sync app settings for
 * the current version code, then rebuilds the ads and loads them with an AdsListener. That
 * listener forwards purchases to PaymentManager, events to the Facebook AppEventsLogger and
 * premium events to PremiumLogger, and an optional callback runs afterwards. Sync subscriptions
 * collect in one CompositeDisposable, which onDestroy disposes before releasing the container and
 * the payment manager.
 */
package com.tellalio.android.argus.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class AdPaymentHelper {

    private final AdsContainer adsContainer;
    /**
     * Created from the activity for this helper; it handles purchases the ads request and needs
     * onActivityResult forwarded to finish them.
     */
    final PaymentManager paymentManager;
    final AppEventsLogger mEventsLogger;
    final PremiumLogger premiumLogger;

    /**
     * Not final because onDestroy clears it; the premium event listener reads it when the event
     * fires.
     */
    Activity activity;
    /**
     * Empty means no app name; initialize and the sync callback pass the name to setupAds only
     * when it is non-empty.
     */
    private String mAppName = "";

    /**
     * Leaves mAppName empty, so ad setup always uses the no-argument setupAds.
     */
    public AdPaymentHelper(AdsContainer adsContainer, DisposableActivity activity) {
        this.adsContainer = adsContainer;
        this.activity = activity;
        paymentManager = new PaymentManager(activity);
        mEventsLogger = AppEventsLogger.newLogger(activity);
        premiumLogger = new PremiumLogger();

        compositeDisposable = new CompositeDisposable();
    }

    public AdPaymentHelper(AdsContainer adsContainer, DisposableActivity activity, String appName) {
        this.adsContainer = adsContainer;
        this.activity = activity;
        mAppName = appName;
        paymentManager = new PaymentManager(activity);
        mEventsLogger = AppEventsLogger.newLogger(activity);
        premiumLogger = new PremiumLogger();

        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Builds the ad view immediately, without waiting for a settings sync, so the container
     * already has a provider before onUserUpdated runs.
     */
    public void initialize() {
        if(mAppName.length() > 0)
            adsContainer.setupAds(mAppName);
        else
            adsContainer.setupAds();
    }

    public void onUserUpdated(final UserProfile support) {
        onUserUpdated(support, null);
    }

    /**
     * Collects every settings-sync subscription so onDestroy can cancel any that are still
     * pending; both constructors initialise it.
     */
    private final CompositeDisposable compositeDisposable;

    /**
     * Each call starts a new sync. The emitted Boolean is ignored, so ads are rebuilt and reloaded
     * whether or not new settings arrived. setupAds discards the previous provider before loadAd
     * runs, so loadAd always targets the fresh one. A sync error goes to Log.e and skips both the
     * reload and the callback.
     */
    public void onUserUpdated(final UserProfile support, final Runnable afterAdsCreatedCallback) {
        final Disposable disposable = AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode())
                .compose(SchedulersHelper.<Boolean>ioSingle())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean newSettingsFetched) throws Exception {
                        if(mAppName.length() > 0)
                            adsContainer.setupAds(mAppName);
                        else
                            adsContainer.setupAds();

                        adsContainer.loadAd(support, new AdsListener() {
                            @Override
                            public void purchaseProduct(String interactionType) {
                                // The ad supplies only an interaction type; the second purchase
                                // argument is passed empty.
                                paymentManager.purchaseProduct(interactionType, "");
                            }

                            @Override
                            public void logEvent(String eventName, Bundle parameters) {
                                mEventsLogger.logEvent(eventName, parameters);
                            }

                            @Override
                            public void logPremiumEvent() {
                                premiumLogger.logEvent(activity);
                            }
                        });

                        // Runs only after loadAd returns, so the callback sees the new provider in
                        // place.
                        if(afterAdsCreatedCallback != null) {
                            afterAdsCreatedCallback.run();
                        }
                    }
                }, Log::e);

        compositeDisposable.add(disposable);
    }

    /**
     * Disposing first stops a late sync result from rebuilding ads after the container and payment
     * manager are released.
     */
    public void onDestroy() {
        compositeDisposable.dispose();
        activity = null;
        adsContainer.release();
        paymentManager.release();
    }

    public void changePage(int position) {
        // Copies the field into a local and checks it for null before forwarding the page to the
        // container.
        final AdsContainer adsContainer = this.adsContainer;
        if(adsContainer != null) {
            adsContainer.changePage(position);
        }
    }

    /**
     * The host activity must call this from its own onActivityResult for purchase results to reach
     * the payment manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        paymentManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onPause() {
        adsContainer.pause();
    }

    public void onResume() {
        adsContainer.resume();
    }
}
