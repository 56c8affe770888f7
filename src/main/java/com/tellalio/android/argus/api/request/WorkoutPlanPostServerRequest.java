/*
 * Sends workout plan schedule settings to a caller-given path with a caller-given HTTP method and
 * maps the reply onto WorkoutPlanPostServerModel. The settings are held until getHttpParameters
 * runs. initializeRequest then reads the program, dates, weekdays, goal and experience from them,
 * adds the device time zone name and offset, and serializes everything into the single "json" form
 * parameter. The reply passes the base class error check before Jackson maps it.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.WorkoutPlanPostServerModel;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.workoutplan.TPUserSettings;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WorkoutPlanPostServerRequest extends AbstractAPIRequest<WorkoutPlanPostServerModel> {
    private static final String TAG = "WorkoutPlanPostServerRequest";
    private String path;

    private TPUserSettings dicSettings;
    public WorkoutPlanPostServerRequest(String path, String method,TPUserSettings userSettings) {
        super(method);
        this.path = path;
        this.dicSettings = userSettings;
    }

    private String initializeRequest() {


        /*Build request params */

        // Get programID
        DataProgram prog = dicSettings.getProg();
        // dicSettings and its program must both be non-null, or this call chain throws
        // NullPointerException.
        String progID = prog.getProgramId();

        // startdate and reminder time
        String dScheduleDate, dReminderTime;
        // Both branches format with the same pattern and the "UTC" zone, so the shape of the
        // string never changes and only the instant differs; a missing start date takes the time
        // of this call.
        if (dicSettings.getScheduleStartDate() == null) {
            /*If no date selected assume today*/
            Date currentTime = new Date();
            dScheduleDate = DateUtils.getFormattedDateString(currentTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
        } else {
            Date selectedDate = new Date(dicSettings.getScheduleStartDate().longValue());
            dScheduleDate = DateUtils.getFormattedDateString(selectedDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
        }

        if (dicSettings.getReminderTime() == null) {
            /*If no reminder time selected use the epoch*/
            Date currentTime = new Date(0);
            dReminderTime = DateUtils.getFormattedDateString(currentTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");

        } else {
            Date selectedReminderTime = new Date(dicSettings.getReminderTime().longValue());
            dReminderTime = DateUtils.getFormattedDateString(selectedReminderTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
        }

        // convert days to ints
        String days = dicSettings.getScheduleDays();
        List<Integer> daysInts = new ArrayList<Integer>();
        // getScheduleDays must be non-null. "MON,WED,FRI" gives [1, 3, 5], with Sunday as 0.
        // Because contains is used, " MON" with a space still matches. An entry that matches no
        // day is skipped without error, and duplicates are kept.
        String[] daysArray = days.split(",");
        for (int i = 0; i < daysArray.length; i++) {
            if (daysArray[i].contains("SUN")) {
                daysInts.add(0);
            } else if (daysArray[i].contains("MON")) {
                daysInts.add(1);
            } else if (daysArray[i].contains("TUE")) {
                daysInts.add(2);
            } else if (daysArray[i].contains("WED")) {
                daysInts.add(3);
            } else if (daysArray[i].contains("THU")) {
                daysInts.add(4);
            } else if (daysArray[i].contains("FRI")) {
                daysInts.add(5);
            } else if (daysArray[i].contains("SAT")) {
                daysInts.add(6);
            }
        }


        // get timezone info and convert seconds to hours
        int tzSeconds = (int) DateUtils.getTimeZoneSeconds(DateUtils.getTimeZoneValue(DateUtils.getLocalTimeZoneName()));
        // Dividing by 3600.00 keeps fractions, so 20700 seconds becomes 5.75 hours, where integer
        // division would give 5.
        double tzHours = tzSeconds / 3600.00;
        String tz = DateUtils.getLocalTimeZoneName();
        // %g gives six significant digits, e.g. 5.5 becomes "5.50000" and -8 becomes "-8.00000".
        // Locale.US keeps the decimal separator a point whatever the device's locale.
        String hours = String.format(Locale.US, "%g", tzHours);

        // put vals into map
        Map<String, Object> postMap = new HashMap<String, Object>();

        String json = null;

        postMap.put("program_id", progID);
        // String.format with %s writes a null goal or experience as the text "null" and otherwise
        // uses its toString value, so both fields always go out as strings.
        postMap.put("goal", String.format("%s", dicSettings.getGoal()));
        postMap.put("experience", String.format("%s", dicSettings.getWorkoutExperience()));
        postMap.put("start_date", dScheduleDate);
        postMap.put("reminder_time", dReminderTime);
        postMap.put("workout_days", daysInts);
        postMap.put("timezone", tz);
        postMap.put("offset", hours);

        // A new default ObjectMapper is used rather than the shared one. The key order in the JSON
        // follows HashMap iteration, so it is not fixed.
        ObjectMapper om = new ObjectMapper();

        try {
            json = om.writeValueAsString(postMap);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "Exception in POST REQUEST", e);
        }

        // fall back to an empty JSON object when serialization failed
        if (json == null) {
            json = "{}";
        }
        return json;
    }


    @Override
    public String getEncodedPath() {
        return path;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        Map<String, String> params = new HashMap<>();
        // initializeRequest runs on every call, so the default start date reflects the moment the
        // parameters are requested.
        params.put("json", initializeRequest());
        return params;
    }

    @Override
    public WorkoutPlanPostServerModel parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            return mapper.treeToValue(node, WorkoutPlanPostServerModel.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
