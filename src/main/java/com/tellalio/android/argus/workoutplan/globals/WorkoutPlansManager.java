/*
 * Lazily created singleton holding the application context, with helpers for the workout-plan
 * screens: reading the saved program and current workout from WorkoutPlansPreferences, dp and
 * pixel conversion, a connection-failure dialog and id helpers. addToLog collects step names in
 * eventLog, and LogEvent sends them as one Flurry event joined by "->" and then empties the list,
 * so a trail is reported only when those calls come in that order. Settings are re-read from
 * preferences on every call and not cached here.
 */
package com.tellalio.android.argus.workoutplan.globals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.workoutplan.TPUserSettings;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class WorkoutPlansManager
{
    private static final String TAG = WorkoutPlansManager.class.getSimpleName();

    private static WorkoutPlansManager instance;
    private Context contextinternal;

    /**
     * Only the first non-null context creates the instance. Later calls return the existing one
     * and ignore their argument. With a null context and no instance, the method returns null.
     */
    public static WorkoutPlansManager initialize(Context context)
    {
        if(context != null && instance == null)
            instance = new WorkoutPlansManager(context);
        return instance;
    }

    public static WorkoutPlansManager getInstance()
    {
        // Falls back to the app-wide context, so callers need not call initialize first.
        if (instance == null) initialize(AppContextProvider.getContext());
        return instance;
    }

    /**
     * After this, the next getInstance builds a fresh manager with an empty event log.
     */
    public static void clear()
    {
        if (instance != null) instance = null;
    }

    private WorkoutPlansManager(Context context)
    {
        // Keeps the application context rather than the passed one, so the singleton does not keep
        // a screen alive.
        this.contextinternal = context.getApplicationContext();
    }

    public static boolean reloadPlan = false;
    /**
     * Persists across calls: it is null until addToLog runs and is set back to null by LogEvent.
     */
    ArrayList<String> eventLog;

    /**
     * Returns null both when no program is saved and when reading settings throws.
     * getTPUserSettings itself yields an empty settings object, not null, on missing or bad JSON.
     */
    public DataProgram getProgram()
    {
        DataProgram dataProgram = null;
        try
        {
            TPUserSettings tpUserSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            if(tpUserSettings.getProg() != null)
            {
                dataProgram = tpUserSettings.getProg();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "JSONException while getProgram ", e);
            return null;
        }
        return dataProgram;
    }

    public DataProgramWorkout getCurrentWorkout()
    {
        DataProgramWorkout dataProgramWorkout;
        try
        {
            TPUserSettings tpUserSettings  = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            dataProgramWorkout = tpUserSettings.getCurrentWorkout();
        }
        catch (Exception e)
        {
            Log.e(TAG, "JSONException while getCurrentWorkout: ", e);
            return null;
        }
        return dataProgramWorkout;
    }

    public int convertToPixels(int dp)
    {
       // Multiplies by the screen density and truncates: 10 dp at density 2.75 gives 27.5,
       // returned as 27.
       return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, contextinternal.getResources().getDisplayMetrics());
    }

    /**
     * Inverse of convertToPixels without truncation: 27 px at density 2.75 gives about 9.82. A
     * return of -1 means no context is set.
     */
    public float pxToDp(float px)
    {
        if(contextinternal != null) {
            Resources resources = contextinternal.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            return px / (metrics.density);
        }
        return -1;
    }

    public boolean fileExistsAtPath(String location)
    {
        File file = new File(location);
        return file.exists();
    }

    //show failed connection dialog
    public void failedConnection(Context mContext)
    {
        // A null context shows nothing. The dialog's only button just cancels it.
        if (mContext == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.connection_required));
        builder.setMessage(mContext.getString(R.string.internet_connection));
        builder.setNegativeButton(mContext.getString(R.string.action_ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * With clear set to true, earlier entries are dropped first, so the trail restarts. A null log
     * only makes sure the list exists, so addToLog(null, true) simply empties the trail.
     */
    public void addToLog(String log, boolean clear)
    {
        if (eventLog != null && clear)
        {
            eventLog.clear();
            eventLog = null;
        }

        if (eventLog == null)
            eventLog = new ArrayList<>();

        if (log != null)
            eventLog.add(log);
    }


    public void LogEvent()
    {
        if (eventLog != null)
        {
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : eventLog)
            {
                // E.g. ["Plans","Start"] builds "Plans->Start->", and the trailing arrow is then
                // cut to give "Plans->Start".
                stringBuilder.append(s).append("->");
            }
            String log = stringBuilder.toString();

            if (log.endsWith("->"))
            {
                log = log.substring(0, log.length() - 2);
            }

            FlurryAgent.logEvent(log);

            // Resetting here means each trail is sent once. A second LogEvent with no new addToLog
            // calls sends nothing.
            eventLog.clear();
            eventLog = null;
        }
    }

    /**
     * Any unparseable input, including null, yields 0, so "0" and "abc" both return 0.
     */
    public Integer tryParseInt(String value)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch(NumberFormatException number)
        {
            return 0;
        }
    }

    public String getUUID()
    {
        return UUID.randomUUID().toString();
    }

    //Get currently logged in user's schedule id
    public String getScheduleId()
    {
        TPUserSettings tpUserSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
        // Formats the stored schedule id as a decimal string.
        return String.format("%d", tpUserSettings.getScheduleId());
    }

    //Get logged in user's current workout id
    public String getCurrentWorkoutId()
    {
        TPUserSettings tpUserSettings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
        DataProgramWorkout currentWorkout = tpUserSettings.getCurrentWorkout();
        // Returns null when no current workout is set, as after clearProgram.
        if (currentWorkout == null) return null;
        return currentWorkout.getId();
    }
}
