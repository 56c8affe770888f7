/*
 * Turns a check-in type, or a list of existing check-ins, into the AddCheckinData form fields
 * shown for entry. Each private factory builds the fields for one type with a display name, icon
 * key and unit hint; blood pressure yields three fields that share one type. configureForType
 * returns fields for a new entry, while configureForCheckinTypes also fills each field's value
 * from its check-in, converting glucose into the user's units.
 */
package com.tellalio.android.argus.addmulticheckin.ui;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.model.AddCheckinData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.glucose.GlucoseConverter;

import java.util.ArrayList;
import java.util.List;

public class AddCheckinUiFieldsConfigurator {

    private static final String GLUCOSE = "glucose";
    private static final String A1C = "a1c";
    private static final String BLOOD_PRESSURE = "bloodpressure";
    private static final String KETONES = "ketones";
    private static final String CONSUMED_CALORIES = "consumedcalories";

    public List<AddCheckinData> configureForType(String checkinType, UserProfile userProfile) {
        List<AddCheckinData> addCheckinDataList = new ArrayList<>();

        // Unknown types match no case and give an empty list.
        switch (checkinType) {
            case GLUCOSE:
                // Glucose has no break, so it gives glucose then carbs (2 fields), while
                // consumedcalories alone gives carbs only.
                addCheckinDataList.add(createGlucoseData(userProfile));
                // fall through
            case CONSUMED_CALORIES:
                addCheckinDataList.add(createCarbsData());
                break;
            case BLOOD_PRESSURE:
                // Adds systolic, diastolic and heart rate, in that order.
                addCheckinDataList.addAll(createBloodPressureData());
                break;
            case A1C:
                addCheckinDataList.add(createA1CData());
                break;
            case KETONES:
                addCheckinDataList.add(createKetonesData());
                break;
        }

        return addCheckinDataList;
    }

    private AddCheckinData createKetonesData() {
        // The four-argument constructor marks the field required, with showIcon false.
        AddCheckinData ketonesData = new AddCheckinData(KETONES, "value", "argus-ketones", true);
        ketonesData.name = "Ketones";
        ketonesData.hintId = R.string.glucose_unit;

        return ketonesData;
    }

    private AddCheckinData createA1CData() {
        AddCheckinData a1CData = new AddCheckinData(A1C, "value", "water", true);
        a1CData.name = "A1C";
        a1CData.hintId = R.string.a1c_unit;

        return a1CData;
    }

    private List<AddCheckinData> createBloodPressureData() {
        List<AddCheckinData> bloodPressure = new ArrayList<>();

        // All three rows share the bloodpressure type and differ by valueType, the property key
        // each one feeds.
        AddCheckinData systolicData = new AddCheckinData(BLOOD_PRESSURE, "systolic", "GB-bloodpressure", true);
        systolicData.name = "Systolic";
        systolicData.hintId = R.string.blood_pressure_unit;
        bloodPressure.add(systolicData);

        AddCheckinData diastolicData = new AddCheckinData(BLOOD_PRESSURE, "diastolic", "GB-bloodpressure", true);
        diastolicData.name = "Diastolic";
        diastolicData.hintId = R.string.blood_pressure_unit;
        bloodPressure.add(diastolicData);

        AddCheckinData heartRateData = new AddCheckinData(BLOOD_PRESSURE, "heartrate", "argus-heart-rate", true);
        heartRateData.name = "Heart Rate";
        heartRateData.hintId = R.string.heart_rate_unit;
        bloodPressure.add(heartRateData);

        return bloodPressure;
    }

    private AddCheckinData createGlucoseData(UserProfile userProfile) {
        AddCheckinData glucoseData = new AddCheckinData(GLUCOSE, "value", "argus-GB-glucose2", true);
        glucoseData.name = "Glucose";
        // The hint depends on the user's glucose units, so it is resolved per profile rather than
        // taken from a fixed string resource.
        glucoseData.hintId = GlucoseConverter.setupUnitHint(userProfile.getGlucoseUnitsOrDefault());

        return glucoseData;
    }

    private AddCheckinData createCarbsData() {
        // The three-argument constructor leaves carbs not required, unlike every other field here.
        AddCheckinData carbsData = new AddCheckinData(CONSUMED_CALORIES, "totalCarbs", "argus-GB-carbs");
        carbsData.name = "Carbs";
        carbsData.hintId = R.string.carbs_unit;

        return carbsData;
    }

    public List<AddCheckinData> configureForCheckinTypes(List<? extends ICheckIn> checkins, UserProfile userProfile) {
        List<AddCheckinData> addCheckinDataList = new ArrayList<>();

        for (ICheckIn checkIn : checkins) {
            String checkinType = checkIn.getType();
            // Types without a case, including consumedcalories, add no fields, so the result can
            // be shorter than the input list.
            switch (checkinType) {
                case GLUCOSE:
                    AddCheckinData glucoseData = createGlucoseData(userProfile);
                    // Converts the stored server value into the user's units and passes it through
                    // formatGlucose before boxing it as a double, so the field starts in the units
                    // its hint shows.
                    glucoseData.value = Double.valueOf(GlucoseConverter.formatGlucose(
                            GlucoseConverter.convertFromServerValue(
                                checkIn.getValue(),
                                userProfile
                            )
                    )).doubleValue();
                    glucoseData.hintId = GlucoseConverter.setupUnitHint(userProfile.getGlucoseUnitsOrDefault());
                    addCheckinDataList.add(glucoseData);
                    break;
                case BLOOD_PRESSURE:
                    List<AddCheckinData> bloodPressureData = createBloodPressureData();
                    // Indexes 0 to 2 rely on the order createBloodPressureData builds; a property
                    // that is not a Number throws ClassCastException.
                    bloodPressureData.get(0).value = (Number) checkIn.getProperty("systolic");
                    bloodPressureData.get(1).value = (Number) checkIn.getProperty("diastolic");
                    bloodPressureData.get(2).value = (Number) checkIn.getProperty("heartrate");
                    addCheckinDataList.addAll(bloodPressureData);
                    break;
                case A1C:
                    AddCheckinData a1CData = createA1CData();
                    // A1C and ketones take the check-in's main value unchanged.
                    a1CData.value = checkIn.getValue();
                    addCheckinDataList.add(a1CData);
                    break;
                case KETONES:
                    AddCheckinData ketonesData = createKetonesData();
                    ketonesData.value = checkIn.getValue();
                    addCheckinDataList.add(ketonesData);
                    break;
            }
        }

        return addCheckinDataList;
    }

}
