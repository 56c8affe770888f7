/*
 * Base fragment for a live tracking screen that binds to MotionMonitorService, keeps the pause,
 * resume and end buttons in step with the service's run state, and feeds step updates into
 * on-screen value holders, while location and accuracy updates go to subclass hooks. onCreate
 * binds to the service. When the binding comes up, the data listener is registered and an idle or
 * stopping service is started with a new live check-in. Service callbacks arrive on a binder
 * thread, and a nested listener posts them to the main thread while holding the fragment only
 * weakly. Ending a run goes pause, completion screen, onCompletionFragmentSuccess, social data
 * handed to the service, stop, then finishing the activity. The service state is cached in a
 * static field that every instance shares and that is saved across recreation.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.CompletionFragment;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.ads.InterstitatialAdFactory;
import com.tellalio.android.argus.main_menu.ads.InterstitialAdController;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener;
import com.tellalio.android.argus.sensor.MotionMonitorParameters;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyguardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.WindowUtils;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.android.argus.view.FloatingActionButton;
import com.tellalio.matlab.MotionProcessorLocation;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Subclasses supply the layout switch, location and accuracy handling, description visibility and
 * a pause hook. This class also receives profile results and completion-screen results through the
 * two listener interfaces.
 */
public abstract class AbstractMotionProcessorFragment extends DisposableFragment implements CompletionFragment.CompletionFragmentResultListener, UserProfileRetriever.UserRetrieveListener {

    /**
     * Request code given to the Play services error dialog for its resolution path.
     */
    public static final int GOOGLE_SERVICE_RESOLVE_ERROR = 1;

    /**
     * Cached enum constants that turn an ordinal received over the binder back into a State. For
     * example, an int of 0 maps to the first declared constant. Any int outside 0..length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final MotionMonitorService.State[] VALUES = MotionMonitorService.State.values();

    private static final String LOG_TAG = "MotionProcessorFragment";

    /**
     * Holders collected by buildValues in depth-first child order. Index i is paired with element
     * i of the layout descriptor.
     */
    protected ArrayList<DetailedValue> detailedValues;

    /**
     * Static, so it is shared by all instances and outlives fragment recreation in the same
     * process. It is written by the service connection, by state callbacks and by the start, stop
     * and end-dialog paths. Null means the state is unknown.
     */
    protected static MotionMonitorService.State lastKnownState = null;

    protected ActivityDefinition activityDefinition;

    protected UnitsType unitsType;

    protected FloatingActionButton resumeActionView, pauseActionView, endActionView;
    /**
     * Set when the end dialog is requested before any service state is known.
     */
    protected boolean pendingShowStop;

    public abstract void onLocationAccuracyChanged(float newAccuracy);

    /**
     * True for the states where tracking is not moving forward, which show resume and end instead
     * of pause. Null matches none of the four states, so an unknown state shows the pause button.
     */
    static boolean checkedStateForPauseResumeButton() {
        return lastKnownState == MotionMonitorService.State.IDLE
                || lastKnownState == MotionMonitorService.State.PAUSING
                || lastKnownState == MotionMonitorService.State.PAUSED
                || lastKnownState == MotionMonitorService.State.STOPPING;
    }

    /**
     * The end button qualifies only while pausing or paused. Null gives false.
     */
    static boolean visibilityForEndActivityButton() {
        return lastKnownState == MotionMonitorService.State.PAUSING
                || lastKnownState == MotionMonitorService.State.PAUSED;
    }

    /**
     * Everything except PAUSED, IDLE and LAUNCHED counts as transitioning, and that includes null.
     * For example, with the state unknown, neither button sends an intent.
     */
    private static boolean isTransitioningState() {
        return lastKnownState != MotionMonitorService.State.PAUSED &&
                lastKnownState != MotionMonitorService.State.IDLE &&
                lastKnownState != MotionMonitorService.State.LAUNCHED;
    }

    private InterstitialAdController interstitialAdController;

    /**
     * Hides the end button. The null check covers a call that comes after onDestroyView has
     * cleared the views.
     */
    public void onServiceDisconnected(ComponentName name) {
        if (endActionView != null){
            endActionView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containerView, Bundle savedInstanceState){
        // No layout is inflated here. The root is the ViewGroup stored as the container's tag, so
        // the host must set that tag before this runs, or the cast fails.
        View view = (ViewGroup) containerView.getTag();

        // Must run before any decoration, since attachNewHolders and the step updates index into
        // detailedValues.
        buildValues((ViewGroup) view);

        // Created once per retained instance and kept across view recreation. onDestroy clears it.
        if (motionMonitorServiceListener == null)
            motionMonitorServiceListener = new OnMotionMonitorServiceDataChangedListenerImplementation(this);

        // onDestroyView releases and nulls the controller, so a view rebuilt on the retained
        // instance needs a new one.
        if (interstitialAdController == null)
            interstitialAdController = InterstitatialAdFactory.newInstance(getActivity(), R.string.ad_interstitial_id_gps, "GPS_INTERSTITIAL_PREFERENCE", getResources().getInteger(R.integer.interstitial_show_delay_in_minutes));

        endActionView = view.findViewById(R.id.action_end);
        // Keeps the framework from saving and restoring this button's view state. Its visibility
        // is set from lastKnownState below instead.
        endActionView.setSaveEnabled(false);
        endActionView.setOnClickListener(createOnEndClick());

        pauseActionView = (FloatingActionButton) view.findViewById(R.id.fragment_map_gps_pause_button);
        resumeActionView = (FloatingActionButton) view.findViewById(R.id.fragment_map_gps_resume_button);

        // Applies the cached state right away, so the buttons are correct before the service
        // reconnects and reports.
        resumePauseStopButtonVisibility();

        // onPauseClick runs on every tap, including taps where the intent is skipped because the
        // state is unknown or transitioning.
        pauseActionView.setOnClickListener((v) -> { // if the state is already in a transition state then don't
            if (!isTransitioningState()) // call the intent to pause the service because the service is already there
                MotionMonitorService.startWithAction(applicationContext, "com.tellalio.android.caloriesbuddy.sensor.ARGUS_MOTION_PROCESSOR_PAUSE");
            onPauseClick(); // update the GUI intermediary button state
        });

        // No subclass hook runs on resume. The buttons change only when the service reports its
        // new state through onMotionProcessorStateChanged.
        resumeActionView.setOnClickListener((v) -> { // if the state is already in a transition state then don't
            if (!isTransitioningState())  // call the intent to resume the service because the service is already resumed
                MotionMonitorService.startWithAction(applicationContext, "com.tellalio.android.caloriesbuddy.sensor.ARGUS_MOTION_PROCESSOR_RESUME");
        });

        return view;
    }

    abstract public void onPauseClick();

    /**
     * Overridable end action. By default it asks for completion with the photo option on, because
     * the no-argument overload passes takePhoto true.
     */
    protected View.OnClickListener createOnEndClick() {
        return v -> showStopArgusMotionProcessorDialog();
    }

    public abstract void changeLayout(int periods);

    @Override
    public void onResume() {
        super.onResume();
        // The profile is fetched on every resume, and each result reapplies the layout through
        // onRetrieved.
        retrieveProfile();
    }

    /**
     * The result arrives in onRetrieved. The handle returned by the retrieval is passed to
     * disposeOnDetach.
     */
    protected void retrieveProfile() {
        UserProfileRetriever profileRetriever = new UserProfileRetriever();
        profileRetriever.setRetrieveListener(this);
        disposeOnDetach(profileRetriever.retrieveCurrentProfile());
    }

    /**
     * Pairs descriptor element i with holder i, up to the shorter list. For example, 5 elements
     * and 3 holders decorates holders 0 to 2 only. Element ids the factory does not know get the
     * duration decorator. With unitsType null, no decoration happens; a profile retrieval is
     * started for each paired index instead, and onRetrieved calls back here with units set.
     */
    protected void attachNewHolders(GpsLayoutDescriptor descriptor, UnitsType unitsType) {
        for (int i = 0; i < descriptor.getElements().size() && i < detailedValues.size(); i++){
            GpsTextViewHolderElement element = descriptor.getElements().get(i);
            DetailedViewDecorator decorator = TextViewDecoratorsFactory.getInstance().getDecorator(element.getId());

            if (decorator == null)
                decorator = getDurationDecorator();

            if (unitsType != null)
                decorator.decorate(AppContextProvider.getContext(), detailedValues.get(i), unitsType);
            else
                retrieveProfile();
        }
    }

    /**
     * Fallback decorator for element ids that the factory does not recognise.
     */
    protected DetailedViewDecorator getDurationDecorator() {
        return TextViewDecoratorsFactory.getInstance().getDecorator("duration");
    }

    /**
     * Depth-first walk that collects DetailedValue groups. It does not descend into a
     * DetailedValue, so holders nested inside another holder are not collected. Views that are not
     * groups are skipped.
     */
    private void findNextTag(ViewGroup vg){
        if (vg == null) return;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) v;
                if (viewGroup instanceof DetailedValue) {
                    detailedValues.add((DetailedValue) viewGroup);
                }else{
                    findNextTag(viewGroup);
                }
            }
        }
    }

    /**
     * Clearing first stops repeated view creation from appending duplicate holders. Description
     * visibility is then set on each holder from showDescription, which is called once per holder.
     */
    void buildValues(ViewGroup layoutGroup) {
        detailedValues.clear();
        findNextTag(layoutGroup);

        for (DetailedValue value : detailedValues){
            if (showDescription())
                value.getDescriptionView().setVisibility(View.VISIBLE);
            else
                value.getDescriptionView().setVisibility(View.GONE);
        }
    }

    public abstract boolean showDescription();

    /**
     * Only refreshes the buttons. The binder itself is handled by
     * motionProcessorServiceConnection.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        resumePauseStopButtonVisibility();
    }

    /**
     * Subclass hook. It runs after the binding has registered the listener, read the state and
     * refreshed the buttons.
     */
    protected void onServiceConnected() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The application context is used for binding, unbinding and service intents, so all of
        // them go through the same context regardless of which activity is attached.
        this.applicationContext = activity.getApplicationContext();

        // For a context that is not an Activity, only the application context is stored. The
        // activity field and any deferred error stay untouched.
        if (!(activity instanceof Activity)) {
            return;
        }
        Activity typedActivity = (Activity) activity;

        // A Play services failure that arrived while no activity was attached is shown now against
        // the new one, then cleared so it is shown once.
        if (passConnectionResultOnActivityReConnection != null) {
            resolveGoogleServicesConnectionResult(typedActivity, passConnectionResultOnActivityReConnection);
            passConnectionResultOnActivityReConnection = null;
        }

        this.activity = typedActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so configuration changes keep this instance, its binding and its listener, and
        // onCreate and onDestroy run once per real lifetime.
        setRetainInstance(true);
        detailedValues = new ArrayList<>();

        int interstitialDelay = getResources().getInteger(R.integer.interstitial_show_delay_in_minutes);
        // Created here and again in onCreateView when that finds none, with the same ad id,
        // preference name and delay.
        interstitialAdController = InterstitatialAdFactory.newInstance(getActivity(), R.string.ad_interstitial_id_gps, "GPS_INTERSTITIAL_PREFERENCE", interstitialDelay);
        Bundle bundle;

        // Saved state takes precedence over arguments. Whichever bundle is chosen must carry the
        // activity definition, or onCreate throws.
        if (savedInstanceState != null) {
            bundle = savedInstanceState; // use saved instance state
        } else {
            bundle = getArguments(); // if no saved instance state - then get the arguments
        }
        if (bundle != null) {
            activityDefinition = bundle.getParcelable("ACTIVITY DEFINITION");
        } else {
            throw new NullPointerException("MotionProcessorFragment requires at the very least the ActivityDefinition argument to be present!");
        }
        if (activityDefinition == null)
            throw new NullPointerException("MotionProcessorFragment requires at the very least the ActivityDefinition argument to be present!");

        // Restores the shared cached state. A missing key yields null, which overwrites whatever
        // another instance left there.
        lastKnownState = (MotionMonitorService.State) bundle.getSerializable(SAVED_INSTANCE_MOTION_PROCESSOR_SERVICE_STATE);

        // BIND_AUTO_CREATE creates the service if needed. The binding is made once per retained
        // instance and is paired with unbindService in onDestroy.
        applicationContext.bindService(
                new Intent(applicationContext, MotionMonitorService.class),
                motionProcessorServiceConnection,
                Context.BIND_ABOVE_CLIENT |
                        Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE
        );

    }

    /**
     * For example, PAUSED shows resume and end and hides pause, while LAUNCHED or null shows only
     * pause. endActionView is expected to be set whenever the other two are, because onCreateView
     * assigns all three together.
     */
    private void resumePauseStopButtonVisibility(){
        /*
         * Arrange the resume, pause and end buttons so that they match
         * the last known state of the MotionMonitorService.
         */
        if ((resumeActionView != null && pauseActionView != null)) {
            if (checkedStateForPauseResumeButton()) {
                resumeActionView.setVisibility(View.VISIBLE);
                pauseActionView.setVisibility(View.GONE);
                endActionView.setVisibility(View.VISIBLE);
            } else {
                resumeActionView.setVisibility(View.GONE);
                pauseActionView.setVisibility(View.VISIBLE);
                endActionView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one onCreate reads, so the definition survives recreation.
        outState.putParcelable("ACTIVITY DEFINITION", activityDefinition);

        // Keep the last known state across recreation.
        if(lastKnownState!= null)
            outState.putSerializable(SAVED_INSTANCE_MOTION_PROCESSOR_SERVICE_STATE, lastKnownState);
    }

    @Override
    public void onDestroyView() {
        // Nulling the views stops the retained fragment from holding the old hierarchy. Later
        // state callbacks then skip the button updates through the null checks.
        resumeActionView = null;
        pauseActionView = null;
        endActionView = null;
        if (interstitialAdController != null) {
            interstitialAdController.onDestroy();
            interstitialAdController = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // onDestroyView normally releases and nulls the controller first, so this acts only when
        // the controller is still set.
        if (interstitialAdController != null) interstitialAdController.onDestroy();
        // Listener cleanup happens only when bound. Removing queued messages and clearing the weak
        // reference stop the main-thread handler from calling into this instance.
        if (motionMonitorService != null) {
            try {
                motionMonitorService.unregisterOnMotionMonitorServiceDataChangedListener(motionMonitorServiceListener);
                /* Drop pending messages so none of them reach this fragment
                 * after it has been destroyed.
                 */
                motionMonitorServiceListener.mMainThreadHandler.removeCallbacksAndMessages(null);
                motionMonitorServiceListener.fragmentRef.clear();
                motionMonitorServiceListener = null;
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "Could not unregister on motion monitor service data change listener!", e);
            }
        }
        // Unbinds the connection made in onCreate, even if the service never connected.
        applicationContext.unbindService(motionProcessorServiceConnection);
        motionMonitorService = null;
        super.onDestroy();
    }

    /**
     * Creates an empty Checkin object to hand over to {@link MotionMonitorService}.
     *
     * @return An empty live Checkin object built from the currently
     * set ActivityDefinition.
     */
    private CheckIn createNewCheckIn() {
        // The check-in's own timestamp becomes its start time.
        final CheckIn checkIn = new CheckIn(activityDefinition);

        checkIn.setStart(checkIn.getTimeStamp());

        checkIn.setLive(true);
        return checkIn;
    }

    /**
     * Maps the service's state ordinal through VALUES. It returns the fallback when unbound or
     * when the call throws RemoteException. Every caller here passes null, so null means unknown.
     */
    private MotionMonitorService.State getMotionProcessorServiceCurrentStateIfAvailable(MotionMonitorService.State fallback) {
        MotionMonitorService.State candidate = fallback;
        if (motionMonitorService != null) {
            try {
                candidate = VALUES[motionMonitorService.getState()];
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "Could not get motion monitor service state!", e);
            }
        }
        return candidate;
    }

    /**
     * Starts only when the state is known and is not already LAUNCHED or LAUNCHING. For example,
     * IDLE, STOPPING or PAUSED all pass, while null only logs.
     */
    protected void startArgusMotionProcessor() {
        // First check to see if our motion processor service is started.
        lastKnownState = getMotionProcessorServiceCurrentStateIfAvailable(null);

        if (lastKnownState == null || lastKnownState == MotionMonitorService.State.LAUNCHED || lastKnownState == MotionMonitorService.State.LAUNCHING) {
            Log.e(LOG_TAG, motionMonitorService == null ?
                    "Could not start argus motion processor due to lack of MotionProcessorBinder!" :
                    "Argus motion processor already started!");
        } else {
            final CheckIn checkIn = createNewCheckIn();
            // Feature flags are read from the arguments and default to false when absent.
            final boolean enableGps = getArguments().getBoolean("GPS ENABLED", false);
            final boolean enableStepCounter = getArguments().getBoolean("STEP COUNTER ENABLED", false);
            final boolean enableHeartRate = getArguments().getBoolean("HEART RATE ENABLED", false);
            final boolean shouldLogMovement = getArguments().getBoolean("log_movement", false);
            // Location tracking needs both GPS and movement logging. For example, GPS on with
            // logging off gives no location.
            final boolean enableLocation = shouldLogMovement ? enableGps : false;
            final MotionMonitorParameters params = new MotionMonitorParameters(enableLocation, enableStepCounter, enableHeartRate, checkIn, shouldLogMovement);
            // Launches through a service intent. The resulting state comes back through the
            // listener, not from this call.
            MotionMonitorService.start(applicationContext, params, "com.tellalio.android.caloriesbuddy.sensor.ARGUS_MOTION_PROCESSOR_START");

            // The host is told only if it implements OnMotionProcessorFragmentAction.
            if (activity instanceof OnMotionProcessorFragmentAction) {
                ((OnMotionProcessorFragmentAction) activity).onMotionProcessorStart(this);
            }
        }
    }

    /**
     * Stops only from LAUNCHED, LAUNCHING, PAUSING, PAUSED or RESUMING. IDLE, STOPPING or an
     * unknown state only logs.
     */
    protected void stopArgusMotionProcessor() {
        lastKnownState = getMotionProcessorServiceCurrentStateIfAvailable(null);

        if ((lastKnownState == null) || (lastKnownState != MotionMonitorService.State.LAUNCHED &&
                lastKnownState != MotionMonitorService.State.LAUNCHING &&
                lastKnownState != MotionMonitorService.State.PAUSING &&
                lastKnownState != MotionMonitorService.State.PAUSED &&
                lastKnownState != MotionMonitorService.State.RESUMING)) {
            Log.e(LOG_TAG, motionMonitorService == null ?
                    "Could not stop argus motion processor due to lack of MotionProcessorBinder!" :
                    "Argus motion processor already stopped!");
        } else {
            MotionMonitorService.stop(applicationContext);
            if (activity instanceof OnMotionProcessorFragmentAction) {
                ((OnMotionProcessorFragmentAction) activity).onMotionProcessorStop(this);
            }
        }
    }

    /**
     * Paused or pausing goes straight to completion. Any other known state sends a pause intent
     * first, then opens completion. An unknown state only sets pendingShowStop. Any Throwable is
     * caught and logged.
     */
    public void showStopArgusMotionProcessorDialog(String note, boolean takePhoto) {
        try {
            lastKnownState = getMotionProcessorServiceCurrentStateIfAvailable(null);

            if (lastKnownState == null) {
                /* The service state is not available yet,
                 * so only remember that the stop was requested.
                 */
                pendingShowStop = true;
            } else if (lastKnownState == MotionMonitorService.State.PAUSED || lastKnownState == MotionMonitorService.State.PAUSING) {
                showStatusAndPhotoDialogFragment(note, takePhoto);
            } else {
                MotionMonitorService.startWithAction(applicationContext, "com.tellalio.android.caloriesbuddy.sensor.ARGUS_MOTION_PROCESSOR_PAUSE");
                showStatusAndPhotoDialogFragment(note, takePhoto);
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not execute showStopArgusMotionProcessorDialog()!", t);
        }
    }

    public void showStopArgusMotionProcessorDialog() {
        showStopArgusMotionProcessorDialog(true);
    }

    public void showStopArgusMotionProcessorDialog(boolean takePhoto) {
        showStopArgusMotionProcessorDialog(null, takePhoto);
    }

    /**
     * With no activity attached, the result is kept and shown in the next onAttach.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (activity != null) {
            resolveGoogleServicesConnectionResult(activity, connectionResult);
        } else {
            passConnectionResultOnActivityReConnection = connectionResult;
        }
    }

    /**
     * SUCCESS shows nothing. Any other code shows the Play services error dialog inside a child
     * DialogFragment. Cancelling that dialog runs the listener that finishes the activity, and
     * ErrorDialogFragment.onCancel finishes it too.
     */
    private void resolveGoogleServicesConnectionResult(Activity activity, ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();
        if (errorCode != ConnectionResult.SUCCESS) {
            Dialog errorDialog =
                    GooglePlayServicesUtil.getErrorDialog(errorCode, activity, GOOGLE_SERVICE_RESOLVE_ERROR,
                            dialog -> {
                                activity.finish();
                            });

            ErrorDialogFragment errorFragment = new ErrorDialogFragment();

            errorFragment.setDialog(errorDialog);

            errorFragment.show(getChildFragmentManager(), "Google Service Updates");
        }
    }

    /**
     * Each update fetches the check-in and the layout descriptor again, re-decorates every paired
     * holder, then passes the step data to its decorator. It does nothing when unbound or when the
     * service has no check-in.
     */
    public void onNewMotionProcessorStepCounterDetails(double totalNumberOfSteps, MotionProcessorStepCounterDetail[] newStepCounterDetails) {
        if (motionMonitorService != null) {
            try {
                CheckIn checkIn = motionMonitorService.getCheckInWithoutFragments();

                if (checkIn != null) {
                    GpsLayoutDescriptor descriptor = CustomGpsLayoutManager.getInstance().getLayoutDescriptor(activityDefinition, unitsType);

                    ArrayList<GpsTextViewHolderElement> elements = descriptor.getElements();
                    for (int i = 0; i < elements.size() && i < detailedValues.size(); i++) {
                        GpsTextViewHolderElement element = descriptor.getElements().get(i);
                        DetailedViewDecorator decorator = TextViewDecoratorsFactory.getInstance().getDecorator(element.getId());

                        if (decorator == null)
                            decorator = getDurationDecorator();

                        decorator.decorate(getActivity(), detailedValues.get(i), unitsType);
                        decorator.onNewMotionProcessorStepCounterDetails(detailedValues.get(i), totalNumberOfSteps, newStepCounterDetails, checkIn);
                    }
                }
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "Could not get check in from MotionMonitorService!", e);
            }
        }

    }

    public abstract void onNewMotionProcessorLocations(MotionProcessorLocation[] newLocations);

    public abstract void updateLocationAccuracy(float accuracyDisplayable);

    /**
     * Runs after the completion screen succeeds. The done runnable runs either after the
     * interstitial or at once. The restart flag is the inverse of the detail-page setting, so when
     * the detail page is forced, MainActivity is not restarted.
     */
    @Override
    public void onCompletionFragmentSuccess(CheckInSocialDataBundle checkInSocialData) {
        ActivityDoneRunnable activityDoneRunnable = new ActivityDoneRunnable(
                checkInSocialData,
                /* Don't restart MainActivity when the check-in detail page is opened. */
                !forceOpenCheckInDetailPage(getActivity()));

        // Show the interstitial Ad and run the Runnable there
        if (interstitialAdController.shouldShowInterstitial()) {
            interstitialAdController.showInterstitialAnd(activityDoneRunnable);
        } else { // else run the runnable to update the checkin
            activityDoneRunnable.run();
        }
    }

    /**
     * Order matters. The social data reaches the service first, then the optional detail page,
     * then the stop, then the activity finishes.
     */
    public void stopArgusMotionProcessor(CheckInSocialDataBundle checkInSocialData) {

        if (motionMonitorService != null) {
            try {
                motionMonitorService.updateCheckInSocialData(checkInSocialData);
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "Could not update check in note and image uri!", e);
            }
        } else {
            Log.e(LOG_TAG, "MotionMonitorService is null - could not set note and image uri!");
        }

        // The detail page needs the bound service to fetch the full check-in.
        if (motionMonitorService != null && forceOpenCheckInDetailPage(activity))
            openCheckInDetailPage();

        /* Stop the MotionMonitorService only after the social data
         * has been handed over to it.
         */
        stopArgusMotionProcessor();

        // Returns early when ContextUtils.isDetachedOrAttachedToFinishing reports true. Otherwise
        // the host activity is finished.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }

        activity.finish();
    }

    /**
     * Resource flag that decides whether the check-in detail page opens after posting.
     */
    boolean forceOpenCheckInDetailPage(Context activity) {
        return activity.getResources().getBoolean(R.bool.force_show_checkin_detail_after_post);
    }

    private void openCheckInDetailPage() {
        try {
            CheckIn checkIn = motionMonitorService.getCheckIn();
            if (checkIn != null) {
                openCheckInDetailPage(checkIn);
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Error while starting CheckinDetailActivity!!", e);
        }
    }

    protected void openCheckInDetailPage(CheckIn checkIn) {
        // The single check-in is passed wrapped in a mutable ArrayList.
        CheckinDetailActivity.start(new ArrayList<>(Collections.singletonList(checkIn)));
    }

    /**
     * Called on the main thread by the listener's handler. It updates the shared cache, then the
     * buttons, which does nothing once the view is gone.
     */
    public void onMotionProcessorStateChanged(MotionMonitorService.State newState) {
        AbstractMotionProcessorFragment.lastKnownState = newState;

        resumePauseStopButtonVisibility();
    }

    protected void showStatusAndPhotoDialogFragment(boolean takePhoto) {
        showStatusAndPhotoDialogFragment(null, takePhoto);
    }

    /**
     * Returns quietly when the activity is gone. With a keyguard alert, completion opens only from
     * the dialog's click, after the window's keyguard flags are cleared.
     */
    protected void showStatusAndPhotoDialogFragment(String initialNoteText, boolean takePhoto) {
        Activity activity = getActivity();
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return;
        }
        if (KeyguardUtils.displayKeyguardAlert()) {
            KeyguardUtils.buildAlertDialog(
                    getContext(),
                    (dialog, which) -> {
                        // Clear the keyguard flags of the window before finishing the workout.
                        WindowUtils.clearKeyguardFlags(activity.getWindow());
                        showCompletionActivity(initialNoteText, takePhoto);
                    })
                    .show();
        } else {
            showCompletionActivity(initialNoteText, takePhoto);
        }
    }

    private void showCompletionActivity(boolean takePhoto) {
        showCompletionActivity(null, takePhoto);
    }

    private void showCompletionActivity(String initialNoteText, boolean takePhoto) {
        try {
            // Fetches the current check-in from the service and hands it to CompletionActivity
            // with the note and the photo flag.
            CompletionActivity.startActivityForResult(getActivity(), motionMonitorService.getCheckIn(), initialNoteText, takePhoto);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Error while starting CompletionActivity!!", e);
        }
    }

    /**
     * Applies one alpha to every holder's container. The null check covers calls made before
     * onCreate.
     */
    protected void setHoldersAlpha(float alpha) {
        if (detailedValues != null) {
            for (DetailedValue value : detailedValues) {
                value.getContainerView().setAlpha(alpha);
            }
        }
    }

    @Override
    public void onRetrieved(UserProfile profile) {
        // Units come from the profile, falling back to its default. The descriptor for those units
        // is then applied to the holders.
        unitsType = profile.getUnitsOrDefault();
        attachNewHolders(CustomGpsLayoutManager.getInstance().getLayoutDescriptor(activityDefinition, unitsType), unitsType);
    }

    private Activity activity;
    /**
     * On connect, the binder is wrapped, the listener registered and the state read. IDLE or
     * STOPPING starts a new run. On disconnect, the stale proxy is dropped and a new bind is
     * requested.
     */
    private final ServiceConnection motionProcessorServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                motionMonitorService = IMotionMonitorService.Stub.asInterface(binder);
                motionMonitorService.registerOnMotionMonitorServiceDataChangedListener(motionMonitorServiceListener);

                lastKnownState = VALUES[motionMonitorService.getState()];
                if (lastKnownState == MotionMonitorService.State.IDLE || lastKnownState == MotionMonitorService.State.STOPPING) {
                    // Start the service right away when it is not running.
                    startArgusMotionProcessor();
                    // Set after the start call, because startArgusMotionProcessor stored the
                    // reported IDLE or STOPPING. The buttons then show pause until the service
                    // reports.
                    lastKnownState = MotionMonitorService.State.LAUNCHING;
                }
                resumePauseStopButtonVisibility();
                AbstractMotionProcessorFragment.this.onServiceConnected();

            } catch (RemoteException e) {
                // Shows the exception message as a long toast, then logs it.
                Toast.makeText(AppContextProvider.getContext(), "re " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                Log.e(LOG_TAG, "Could not execute service connected methods!", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Cleared so other binder calls fall into their null checks instead of reaching a dead
            // proxy.
            motionMonitorService = null;

            // Bind again so the fragment reconnects to the service.
            if (motionProcessorServiceConnection != null) {
                applicationContext.bindService(
                        new Intent(applicationContext, MotionMonitorService.class),
                        motionProcessorServiceConnection,
                        Context.BIND_ABOVE_CLIENT |
                                Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE
                );
            }
        }
    };

    /**
     * The stub registered with the service. onDestroy unregisters it and sets it to null.
     */
    private OnMotionMonitorServiceDataChangedListenerImplementation motionMonitorServiceListener;
    protected Context applicationContext;
    protected IMotionMonitorService motionMonitorService;

    private static final String SAVED_INSTANCE_MOTION_PROCESSOR_SERVICE_STATE = "MOTION PROCESSOR STATE";

    /**
     * Holds a connection failure until the next onAttach.
     */
    private ConnectionResult passConnectionResultOnActivityReConnection;

    /**
     * Receives the service callbacks on a binder thread and hands them to the fragment on the main thread.
     */
    private static class OnMotionMonitorServiceDataChangedListenerImplementation extends IOnMotionMonitorServiceDataChangedListener.Stub {

        /**
         * Message codes, one for each listener callback, that the handler switches on.
         */
        private static final int WHAT_STATE_CHANGED = 0;
        private static final int WHAT_NEW_STEP_COUNTER_DETAILS = 1;
        private static final int WHAT_NEW_LOCATIONS = 2;
        private static final int WHAT_ACCURACY_CHANGED = 3;
        private static final int WHAT_GOOGLE_SERVICE_CONNECTION_FAILED = 4;

        /**
         * Bound to the main looper, so all fragment callbacks run on the UI thread in the order
         * they were posted.
         */
        private final Handler mMainThreadHandler;

        /**
         * Weak, so the binder-held stub does not keep the fragment alive. Once the reference is
         * cleared, messages are dropped.
         */
        private final WeakReference<AbstractMotionProcessorFragment> fragmentRef;

        public OnMotionMonitorServiceDataChangedListenerImplementation(AbstractMotionProcessorFragment motionProcessorFragmentInstance) {
            fragmentRef = new WeakReference<>(motionProcessorFragmentInstance);
            // The callback returns true for every message, including dropped and unknown ones, so
            // the handler's own handleMessage is never reached.
            mMainThreadHandler = new Handler(Looper.getMainLooper(), msg -> {

                AbstractMotionProcessorFragment motionProcessorFragment = fragmentRef.get();
                if (motionProcessorFragment == null) {
                    return true;
                }

                switch (msg.what) {
                    case WHAT_STATE_CHANGED:
                        // arg1 carries the state ordinal.
                        motionProcessorFragment.onMotionProcessorStateChanged(VALUES[msg.arg1]);
                        break;
                    case WHAT_NEW_STEP_COUNTER_DETAILS:
                        Bundle bundle = msg.getData();
                        motionProcessorFragment.onNewMotionProcessorStepCounterDetails(
                                bundle.getDouble("totalSteps"),
                                (MotionProcessorStepCounterDetail[]) bundle.getParcelableArray("newStepCounterDetails"));
                        break;
                    case WHAT_NEW_LOCATIONS:
                        motionProcessorFragment.onNewMotionProcessorLocations((MotionProcessorLocation[]) msg.getData().getParcelableArray("newLocations"));
                        break;
                    case WHAT_ACCURACY_CHANGED:
                        motionProcessorFragment.onLocationAccuracyChanged(msg.getData().getFloat("accuracy"));
                        break;
                    case WHAT_GOOGLE_SERVICE_CONNECTION_FAILED:
                        Bundle errorConnectionBundle = msg.getData();
                        int errorCode = errorConnectionBundle.getInt("errorCode");
                        PendingIntent pendingIntent = errorConnectionBundle.getParcelable("pendingIntent");
                        // Rebuilt from the error code and pending intent that came over the
                        // callback as separate values.
                        ConnectionResult connectionResult = new ConnectionResult(errorCode, pendingIntent);
                        motionProcessorFragment.onConnectionFailed(connectionResult);
                        break;
                }
                return true;
            });
        }

        @Override
        public void onMotionProcessorStateChanged(int newState) throws RemoteException {
            // The state travels in arg1, so no Bundle is needed.
            mMainThreadHandler.sendMessage(mMainThreadHandler.obtainMessage(WHAT_STATE_CHANGED, newState, 0));
        }

        @Override
        public void onNewMotionProcessorStepCounterDetails(double totalNumberOfSteps, MotionProcessorStepCounterDetail[] newStepCounterDetails) throws RemoteException {
            // Arrays go into a Bundle under keys that the handler reads back.
            Message msg = mMainThreadHandler.obtainMessage(WHAT_NEW_STEP_COUNTER_DETAILS);
            Bundle data = new Bundle();
            data.putDouble("totalSteps", totalNumberOfSteps);
            data.putParcelableArray("newStepCounterDetails", newStepCounterDetails);
            msg.setData(data);
            mMainThreadHandler.sendMessage(msg);
        }

        @Override
        public void onNewMotionProcessorLocations(MotionProcessorLocation[] newLocations) throws RemoteException {
            Message msg = mMainThreadHandler.obtainMessage(WHAT_NEW_LOCATIONS);
            Bundle data = new Bundle();
            data.putParcelableArray("newLocations", newLocations);
            msg.setData(data);
            mMainThreadHandler.sendMessage(msg);
        }

        @Override
        public void onLocationAccuracyChanged(float newAccuracy) throws RemoteException {
            Message msg = mMainThreadHandler.obtainMessage(WHAT_ACCURACY_CHANGED);
            Bundle data = new Bundle();
            data.putFloat("accuracy", newAccuracy);
            msg.setData(data);
            mMainThreadHandler.sendMessage(msg);
        }

        @Override
        public void onGoogleServiceConnectionFailed(int errorCode, PendingIntent pendingIntent) throws RemoteException {
            Message msg = mMainThreadHandler.obtainMessage(WHAT_GOOGLE_SERVICE_CONNECTION_FAILED);
            Bundle data = new Bundle();
            data.putInt("errorCode", errorCode);
            data.putParcelable("pendingIntent", pendingIntent);
            msg.setData(data);
            mMainThreadHandler.sendMessage(msg);
        }
    }

    /**
     * Notifies the hosting Activity when the motion processor is started or stopped.
     */
    public interface OnMotionProcessorFragmentAction {
        void onMotionProcessorStart(AbstractMotionProcessorFragment sender);

        void onMotionProcessorStop(AbstractMotionProcessorFragment sender);
    }

    /**
     * Shows a Dialog handed in through setDialog before show. Cancelling finishes the host
     * activity.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog mDialog = null;

        public ErrorDialogFragment() {
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

    /**
     * Final step after completion. It stops with the social data, then for workouts may relaunch
     * MainActivity.
     */
    private class ActivityDoneRunnable implements Runnable {
        private final CheckInSocialDataBundle mData;
        private final Boolean mRestartMainActivity;

        public ActivityDoneRunnable(CheckInSocialDataBundle mData, boolean mRestartMainActivity) {
            this.mData = mData;
            this.mRestartMainActivity = mRestartMainActivity;
        }

        @Override
        public void run() {
            stopArgusMotionProcessor(mData);

            if (WorkoutDetector.isWorkout(activityDefinition)) {
                if (mRestartMainActivity) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // These flags clear the existing task, so MainActivity starts as the root of a
                    // new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
    }
}
