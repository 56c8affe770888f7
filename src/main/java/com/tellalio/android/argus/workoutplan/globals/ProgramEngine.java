package com.tellalio.android.argus.workoutplan.globals;

import android.app.Activity;
import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.WorkoutPlanProgramDetailsModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanDownloadProgramDetailsRequest;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.workoutplan.TPUserSettings;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

import java.util.ArrayList;
import java.util.Map;

/**
 * The legacy workout plan engine: whether the user follows a subscribed program, and that
 * program's workouts from the server.
 */
public final class ProgramEngine {

    private static final String TAG = ProgramEngine.class.getSimpleName();
    private static ProgramEngine instance;

    /** Told whether the user has an active plan subscription. */
    public interface SubscriptionListener {
        void success(boolean hasSubscription);

        void failure(Exception error);
    }

    private ProgramEngine() {
    }

    public static synchronized ProgramEngine getInstance() {
        if (instance == null) instance = new ProgramEngine();
        return instance;
    }

    /**
     * A subscription needs premium status and a program the user has subscribed to (kept in the
     * plan preferences).
     */
    public void getSubscription(boolean isPremium, SubscriptionListener listener, Context context) {
        try {
            final WorkoutPlansPreferences preferences = WorkoutPlansPreferences.getInstance();
            final TPUserSettings settings = preferences.getTPUserSettings();
            listener.success(isPremium && preferences.isSubscribed() && settings.getProg() != null);
        } catch (Exception e) {
            listener.failure(e);
        }
    }

    /**
     * Fetches the workouts of the user's program and hands them to the handler (null on failure
     * or without a program). isPaused skips the progress dialog.
     */
    public void fetchDataProgramWorkouts(final IDataProgramWorkoutsHandler handler, Activity activity, boolean isPaused) {
        final DataProgram program = WorkoutPlansPreferences.getInstance().getTPUserSettings().getProg();
        if (program == null || program.getProgramId() == null) {
            handler.setWorkoutList(null);
            return;
        }
        if (!isPaused && handler.getDialog() != null) {
            handler.getDialog().show();
        }
        API.getInstance().asyncCallRequest(new WorkoutPlanDownloadProgramDetailsRequest(program.getProgramId()),
                new API.OnAPIAsyncResponse<WorkoutPlanProgramDetailsModel>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<WorkoutPlanProgramDetailsModel> request, WorkoutPlanProgramDetailsModel result) {
                        handler.clearDialog();
                        handler.setWorkoutList(readWorkouts(result));
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<WorkoutPlanProgramDetailsModel> request, APIException exception) {
                        Log.e(TAG, "Failed to fetch program workouts", exception);
                        handler.clearDialog();
                        handler.setWorkoutList(null);
                    }
                });
    }

    /** The workouts are listed under "workouts" (or "data") of the program details. */
    static ArrayList<DataProgramWorkout> readWorkouts(WorkoutPlanProgramDetailsModel details) {
        final ArrayList<DataProgramWorkout> workouts = new ArrayList<>();
        if (details == null || details.getValues() == null) return workouts;
        final Map<String, Object> values = details.getValues();
        Object list = values.get("workouts");
        if (list == null) list = values.get("data");
        if (list == null) return workouts;
        final ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
        final JsonNode node = mapper.valueToTree(list);
        for (JsonNode element : node) {
            try {
                workouts.add(mapper.treeToValue(element, DataProgramWorkout.class));
            } catch (Exception e) {
                Log.e(TAG, "Unreadable workout", e);
            }
        }
        return workouts;
    }

    /** The detail of a workout is the workout itself here; it is handed on as it is. */
    public void fetchDataProgramWorkoutDetail(IDataProgramWorkoutsHandler handler, DataProgramWorkout workout) {
        handler.onFetchDataProgramWorkoutDetails(workout);
    }
}
