/*
 * Controls the motion recorder from "checkins" app-scheme links. Pause and resume send actions to
 * MotionMonitorService, stop opens the motion processor to end the recording, and the bare
 * recorder path reopens the running recording. Each decision depends on the service state, which
 * is read through a binder the caller must hand in with setIMotionMonitorService; the binder is
 * only weakly held. Without a connected binder the state is null, yet the handler still claims
 * each of the four recorder paths.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity;
import com.tellalio.android.argus.check_ins.gps.WorkoutDetector;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.IMotionMonitorServiceNotPresentException;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This class handles the motion recorder deep links: open, pause, resume and stop.
 */
public class CheckInRecorderUriHandler implements UriHandler {

  private static final String LOG_TAG = "CheckInRecorderUriHandler";

  private static final String SLASH_PATH_RECORDER = "/recorder";

  private static final String SLASH_PATH_RECORDER_PAUSE = SLASH_PATH_RECORDER + "/pause";

  private static final String SLASH_PATH_RECORDER_RESUME = SLASH_PATH_RECORDER + "/resume";

  private static final String SLASH_PATH_RECORDER_STOP = SLASH_PATH_RECORDER + "/stop";

  /**
   * Maps the integer state from the binder to the enum by ordinal, so the service's numbering must
   * follow the declaration order of State.
   */
  private static final MotionMonitorService.State[] VALUES = MotionMonitorService.State.values();

  private WeakReference<IMotionMonitorService> mWeakMotionMonitorBinder;

  /**
   * Throws when no binder is set or it has been collected. Returns null when the remote call
   * fails.
   */
  public MotionMonitorService.State getState() throws IMotionMonitorServiceNotPresentException {
    IMotionMonitorService binder = ensureMotionMonitorBinderIsConnected();
    MotionMonitorService.State state = null;
    try {
      // Example: a binder reporting 2 gives VALUES[2], the third declared state. The value must
      // lie between 0 and VALUES.length - 1.
      state = VALUES[binder.getState()];
    } catch (RemoteException e) {
      Log.e(LOG_TAG, "Could not get motion monitor state!", e);
    }
    return state;
  }

  @Override
  public boolean handleUri(Context context, Uri uri, Bundle startActivityOptions) {
    if (DeepLinkUtils.isAppScheme(uri) && "checkins".equalsIgnoreCase(uri.getAuthority())) {
      String path = uri.getPath();
      MotionMonitorService.State state = null;
      try {
        // A missing binder is only logged. state stays null, and path matching goes on with it.
        state = getState();
      } catch (IMotionMonitorServiceNotPresentException e) {
        Log.e(LOG_TAG, "MotionMonitorService connection failed for path: " + path);
      }
      // If the service is already pausing or paused, nothing happens. If it is launched, launching
      // or resuming, the pause action is sent. In any other state, null included, a warning is
      // logged. In every case the link counts as handled.
      if (SLASH_PATH_RECORDER_PAUSE.equalsIgnoreCase(path)) {
        if (MotionMonitorService.State.PAUSING != state && MotionMonitorService.State.PAUSED != state) {
          if (MotionMonitorService.State.LAUNCHED == state || MotionMonitorService.State.LAUNCHING == state ||
              MotionMonitorService.State.RESUMING == state) {
            MotionMonitorService.startWithAction(context, "com.tellalio.android.caloriesbuddy.sensor.ARGUS_MOTION_PROCESSOR_PAUSE");
          } else {
            Log.w(LOG_TAG, "MotionMonitorService is not in pausable state: " + state + "! Ignoring deep link \"" + uri + "\"!");
          }
        }
        return true;
      } else if (SLASH_PATH_RECORDER_RESUME.equalsIgnoreCase(path)) {
        // Running states need no action, so this empty branch leaves them alone. Paused or pausing
        // gets the resume action, and any other state, null included, is logged.
        if (MotionMonitorService.State.LAUNCHED == state || MotionMonitorService.State.LAUNCHING == state ||
            MotionMonitorService.State.RESUMING == state) {
        } else {
          if (MotionMonitorService.State.PAUSED == state || MotionMonitorService.State.PAUSING == state) {
            MotionMonitorService.startWithAction(context, "com.tellalio.android.caloriesbuddy.sensor.ARGUS_MOTION_PROCESSOR_RESUME");
          } else {
            Log.w(LOG_TAG, "MotionMonitorService is not in resumable state: " + state + "! Ignoring deep link \"" + uri + "\"!");
          }
        }
        return true;
      } else if (SLASH_PATH_RECORDER_STOP.equalsIgnoreCase(path)) {
        // Any state other than IDLE or STOPPING, null included, opens MotionProcessorActivity with
        // the STOP extra; the actual stop is left to that screen.
        if (MotionMonitorService.State.IDLE != state && MotionMonitorService.State.STOPPING != state) {
          Intent intent = new Intent(context, MotionProcessorActivity.class);
        /*
         * adding Intent.FLAG_ACTIVITY_CLEAR_TOP and Intent.FLAG_ACTIVITY_SINGLE_TOP
         * to clear back stack
         */
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          intent.putExtra("STOP", true);
          ContextUtils.startActivity(context, intent, startActivityOptions);
        } else {
          Log.w(LOG_TAG, "MotionMonitorService is not in stoppable state: " + state + "! Ignoring deep link \"" + uri + "\"!");
        }
        return true;
      } else if (SLASH_PATH_RECORDER.equalsIgnoreCase(path)) {
        // Unlike stop, a null state is rejected here, so the recorder screen opens only with a
        // connected binder that reports a state other than idle or stopping.
        if (state != null && MotionMonitorService.State.IDLE != state && MotionMonitorService.State.STOPPING != state) {
          Intent intent = new Intent(context, MotionProcessorActivity.class);
            try {
                // When the current check-in is a workout, the exercise logger is started with an
                // empty list instead, and the prepared intent is never used.
                if (WorkoutDetector.isWorkout(getIMotionMonitorService().getCheckIn())) {
                    ((BaseApplication)(context.getApplicationContext())).getExercisesProvider()
                            .provide(context).startExerciseLogger(new ArrayList<Parcelable>());
                    return true;
                }
            } catch (RemoteException e) {
                // If the remote call fails, the trace is printed and the processor screen opens as
                // it would for a non-workout.
                e.printStackTrace();
            }
              /*
         * adding Intent.FLAG_ACTIVITY_CLEAR_TOP and Intent.FLAG_ACTIVITY_SINGLE_TOP
         * to clear back stack
         */
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          ContextUtils.startActivity(context, intent, startActivityOptions);
        } else {
          Log.w(LOG_TAG, "MotionMonitorService is not in running: " + state + "! Ignoring deep link \"" + uri + "\"!");
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Passing null clears the reference. Only a weak reference is kept, so the caller must hold the
   * binder for as long as links are to be handled.
   */
  public void setIMotionMonitorService(IMotionMonitorService motionMonitorBinder) {
    if (motionMonitorBinder != null) {
      mWeakMotionMonitorBinder = new WeakReference<IMotionMonitorService>(motionMonitorBinder);
    } else {
      mWeakMotionMonitorBinder = null;
    }
  }

  public IMotionMonitorService getIMotionMonitorService() {
    IMotionMonitorService binder = null;
    if (mWeakMotionMonitorBinder != null) {
      binder = mWeakMotionMonitorBinder.get();
    }
    return binder;
  }

  /**
   * Turns an absent or collected binder into the checked exception that getState declares.
   */
  private IMotionMonitorService ensureMotionMonitorBinderIsConnected() throws IMotionMonitorServiceNotPresentException {
    IMotionMonitorService binder = getIMotionMonitorService();
    if (binder == null) {
      throw new IMotionMonitorServiceNotPresentException("Handling uri without MotionMonitorBinder connected is not supported!");
    }
    return binder;
  }
}
