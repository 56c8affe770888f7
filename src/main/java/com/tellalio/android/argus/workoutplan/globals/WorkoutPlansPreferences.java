/*
 * Singleton wrapper over one private SharedPreferences file, with keys taken from the Prefs enum.
 * TPUserSettings is stored as a single JSON string through the shared Jackson mapper:
 * getTPUserSettings decodes it and setTPUserSettings encodes it. Any change to the settings is
 * therefore a read-modify-write that callers must save back. Subscription, free play, pending
 * receipt and DB version flags are read with fixed defaults, and a workout queue is kept as one
 * comma-separated string. clearProgram resets the program fields and returns the app to free play.
 */
package com.tellalio.android.argus.workoutplan.globals;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.workoutplan.TPUserSettings;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class WorkoutPlansPreferences
{
    private static final String TAG = WorkoutPlansPreferences.class.getSimpleName();

    private SharedPreferences prefs;
    /**
     * One editor is reused for every write. Each setter calls apply, which updates memory at once
     * and writes to disk in the background.
     */
    private SharedPreferences.Editor mEditor;

    private static WorkoutPlansPreferences instance;


    private WorkoutPlansPreferences(Context context)
    {
        prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        mEditor = prefs.edit();
    }

    public static WorkoutPlansPreferences getInstance()
    {
        // Built from the app-wide context on first use. Callers have no way to pass a context.
        if (instance == null)
            instance = new WorkoutPlansPreferences(AppContextProvider.getContext());

        return instance;
    }

    /**
     * Maps each setting to its stored key. The field values holds that single key string.
     */
    private enum Prefs
    {
        SUBSCRIBED("subscribed"),
        TP_USER_SETTINGS("tpusersettings"),
        TP_FREE_PLAY("tpfreeplay"),
        TP_PURCHASE_RECEIPT("tp_purchase_receipt"),
        TP_SUB_PERIOD("tp_sub_period"),
        PENDING_RECEIPT("pendingReceipt"),
        CURRENT_DB_VERSION("currentDBVersion"),
        WORKOUT_QUEUE("workout_queue");

        private String values;

        Prefs(String value)
        {
            this.values = value;
        }
    }

    public boolean isSubscribed()
    {
        return prefs.getBoolean(Prefs.SUBSCRIBED.values, false);
    }

    /**
     * Never returns null: a missing key or JSON that fails to decode yields a new empty
     * TPUserSettings. A read error therefore looks the same as having no saved settings.
     */
    public TPUserSettings getTPUserSettings()
    {
        String result = prefs.getString(Prefs.TP_USER_SETTINGS.values, null);

        TPUserSettings current = null;

        if (result != null)
        {
            ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
            try
            {
                // Jackson's mapping and parse exceptions are subclasses of IOException, so they
                // must be caught before it.
                current = mapper.readValue(result, TPUserSettings.class);
            }
            catch (JsonMappingException e)
            {
                Log.e(TAG, "Exception: ", e);
            }
            catch (JsonParseException e)
            {
                Log.e(TAG, "Exception: ", e);
            }
            catch (IOException e)
            {
                Log.e(TAG, "Exception: ", e);
            }
        }

        if (current == null)
            current = new TPUserSettings();

        return current;
    }

    public void setTPUserSettings(TPUserSettings tpUserSettings)
    {
        ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
        try
        {
            String jsonString = mapper.writeValueAsString(tpUserSettings);
            mEditor.putString(Prefs.TP_USER_SETTINGS.values, jsonString);
            mEditor.apply();
        }
        catch (JsonProcessingException e)
        {
            // When serialization fails, nothing is written and the previously stored settings
            // remain.
            String errorMessageTag = TAG + " JsonProcessingException :" + e;
            Log.e(TAG, errorMessageTag, new RuntimeException(errorMessageTag));
        }
    }

    public void setFreePlayMode(Boolean isFree)
    {
        mEditor.putBoolean(Prefs.TP_FREE_PLAY.values, isFree);
        mEditor.apply();
    }

    public boolean isFreePlayMode()
    {
        // Defaults to true, so a user with no stored value is in free play mode.
        return prefs.getBoolean(Prefs.TP_FREE_PLAY.values, true);
    }

    public boolean pendingReceipt()
    {
        return prefs.getBoolean(Prefs.PENDING_RECEIPT.values, false);
    }

    public void setPendingReceipt(Boolean receipt)
    {
        mEditor.putBoolean(Prefs.PENDING_RECEIPT.values, receipt);
        mEditor.apply();
    }

    public float getCurrentDBVersion()
    {
        return prefs.getFloat(Prefs.CURRENT_DB_VERSION.values, 0);
    }


    ArrayList<String> getWorkoutQueue()
    {
        String workoutString = prefs.getString(Prefs.WORKOUT_QUEUE.values, "");
        // The length check stops split from turning an empty string into a list with one empty id.
        // For example, "a,b" becomes [a, b].
        if (workoutString.length() > 0)
        {
            String[] workoutList = workoutString.split(",");
            return new ArrayList<>(Arrays.asList(workoutList));
        }
        return new ArrayList<String>();
    }

    /**
     * Duplicates are skipped, so the queue keeps first-added order. An id containing a comma would
     * be split into two on the next read.
     */
    void addWorkoutToQueue(String workoutId)
    {
        ArrayList<String> workoutList = getWorkoutQueue();
        if (!workoutList.contains(workoutId))
            workoutList.add(workoutId);

        String result = TextUtils.join(",", workoutList);
        mEditor.putString(Prefs.WORKOUT_QUEUE.values, result);
        mEditor.apply();
    }

    public void clearProgram()
    {
        try
        {
            TPUserSettings tpUser = getTPUserSettings();
            // This check always passes, because getTPUserSettings never returns null.
            if(tpUser != null){
                tpUser.setProg(null);
                tpUser.setScheduleId(null);
                tpUser.setCurrentWorkout(null);
                tpUser.setState(null);
                tpUser.setScheduleData(null);
                tpUser.setScheduleDays(null);
                tpUser.setWorkoutExperience(null);
                tpUser.setGoal(null);
                // Saves the cleared fields before switching to free play. getInstance returns this
                // same object, since the private constructor is called only from getInstance.
                setTPUserSettings(tpUser);
                getInstance().setFreePlayMode(true);
            }

        }
        catch (Exception e)
        {
            com.tellalio.android.argus.utils.Log.e(TAG, "Exception while clearProgram ", e);
        }
    }

}
