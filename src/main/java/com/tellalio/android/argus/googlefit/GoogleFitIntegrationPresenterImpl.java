/*
 * Drives the Google Fit settings screen. It reads the service's enabled flag and pushes a status
 * code and the visibility of the connect and disconnect buttons to the view. It logs screen-open,
 * connect and disconnect events through the Facebook event helper. Connect and disconnect requests
 * subscribe to reactive streams from the service, and each subscription is kept in a
 * CompositeDisposable. onDestroy clears that container and then drops the activity and view
 * references. Connection events from the enable stream are turned into view state changes or one
 * of three error messages.
 */
package com.tellalio.android.argus.googlefit;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class GoogleFitIntegrationPresenterImpl implements GoogleFitIntegrationContract.Presenter {
    private final GoogleFitService service;
    private AppCompatActivity activity;
    private final FBLogEventsHelper fbLogger;
    private GoogleFitIntegrationContract.View view;
    /**
     * Holds every subscription started by onConnectionRequest and onDisconnectRequest so that
     * onDestroy can dispose them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public GoogleFitIntegrationPresenterImpl(AppCompatActivity activity, GoogleFitIntegrationContract.View view) {
        this.activity = activity;
        this.view = view;

        service = new GoogleFitServiceImpl();
        fbLogger = new FBLogEventsHelper(activity.getApplicationContext());

    }

    @Override
    public void onCreate(String moreTab) {
        // At creation the status comes only from the stored enabled flag; for example, true gives
        // status 0 with only the disconnect button visible.
        presentConnectionStatus(service.isIntegrationEnabled());
        logEventGoogleFitScreenOpened(moreTab);
    }

    private void logEventGoogleFitScreenOpened(String moreTab) {
        // The tab name handed to onCreate is sent under the "More Tab" key of the "Google Fit Menu
        // Opened" event.
        Map<String, Object> params = new HashMap<>();
        params.put("More Tab",moreTab);
        fbLogger.logEvent("Google Fit Menu Opened",params);
    }

    // connection status 0 means connected, 2 means disconnected
    private void presentConnectionStatus(boolean integrationEnabled) {
        view.setConnectionStatus(integrationEnabled ? 0 : 2);
        // The two buttons are always set opposite to each other, so exactly one of them is
        // visible.
        view.setConnectionButtonVisible(!integrationEnabled);
        view.setDisconnectButtonVisible(integrationEnabled);
    }

    @Override
    public void onResume() {
        // While integration is disabled the screen keeps the status set in onCreate.
        if (!service.isIntegrationEnabled()) {
            return;
        }
        checkActualConnectionState();
    }

    private void checkActualConnectionState() {
            boolean connected = service.isIntegrationEnabled();
            presentConnectionStatus(connected);
    }

    @Override
    public void onDestroy() {
        // clear() disposes the pending connect and disconnect subscriptions, and the container
        // stays usable afterwards.
        disposables.clear();
        activity = null;
        view = null;
    }

    @Override
    public void onConnectionRequest() {
        fbLogger.logEvent("GoogleFit Connect");

        // The enable stream can emit several connection events, and each is routed through
        // onGoogleFitConnectionEvent; an error is logged and shown as the generic Google Fit
        // error.
        Disposable disposable = service.enableIntegration(activity)
                .subscribe(
                        connectionEvent -> onGoogleFitConnectionEvent(connectionEvent),
                        e -> {
                            Log.e(e);
                            view.showGoogleFitError();
                        }
                );
        disposables.add(disposable);
    }

    private void onGoogleFitConnectionEvent(GoogleFitConnectionEvent connectionEvent) {
            // Authorization failure and a missing Android permission share one message; a value
            // with no case here leaves the view unchanged.
            switch (connectionEvent) {
                case AUTHORIZATION_FAILURE:
                case MISSING_ANDROID_PERMISSION:
                    view.showAuthorizationError();
                    break;
                case CONNECTED:
                    onConnected();
                    break;
                case DISCONNECTED:
                    onDisconnected();
                    break;
                case INTERNET_FAILURE:
                    view.showOfflineError();
                    break;
                case PLAY_SERVICES_FAILURE:
                    view.showGoogleFitError();
                    break;
            }
    }

    /**
     * Sets the same view state as presentConnectionStatus(true); onDisconnected mirrors
     * presentConnectionStatus(false).
     */
    private void onConnected() {
        view.setConnectionStatus(0);
        view.setDisconnectButtonVisible(true);
        view.setConnectionButtonVisible(false);
    }

    private void onDisconnected() {
        view.setConnectionStatus(2);
        view.setDisconnectButtonVisible(false);
        view.setConnectionButtonVisible(true);
    }

    @Override
    public void onDisconnectRequest() {
        // The disconnected state is shown and the event is logged only when disabling completes;
        // on error the failure is only logged and the view keeps its state.
        Disposable disposable = service.disableIntegration(activity).subscribe(
                ()-> {
                    onDisconnected();
                    fbLogger.logEvent("GoogleFit Disconnect");
                },
                Log::e
        );
        disposables.add(disposable);
    }
}
