/*
 * Collects the check-in builders for one multi-entry form, one per check-in type, with medicine
 * doses kept in a separate map keyed by dose. New entries come from add(type) or addMed, and
 * existing ones from add(MutableCheckIn), which also records their group id. Loading any medicine
 * check-in switches removeMeds into delete-and-sync mode. getBuilders merges both maps for saving,
 * and getOrCreateAndSetGroupId hands all entries one shared group id.
 */
package com.tellalio.android.argus.addmulticheckin.model;

import android.content.Context;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.MutableCheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.Medicine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiCheckinBuilder {
    /**
     * At most one builder per type: adding the same type again replaces the earlier builder.
     */
    private final Map<String, CheckinBuilder> checkinBuilderByType = new HashMap<>();
    private final UserProfile profile;
    private final Map<DoseOfMedicine, CheckinBuilder> medsCheckins = new HashMap<>();
    /**
     * Set once any existing medicine check-in is loaded; removeMeds then sends a deleted copy of a
     * removed dose through CheckinSyncServiceAPI instead of only dropping it.
     */
    private boolean editMeds;
    private String groupId;

    public MultiCheckinBuilder(UserProfile profile) {
        this.profile = profile;
    }

    public void add(String checkinType) {
        add(checkinType, null);
    }

    public void add(String checkinType, String subtype) {
        checkinBuilderByType.put(checkinType, new CheckinBuilder(checkinType, profile, subtype));
    }

    public void add(MutableCheckIn checkIn) {
        // Each loaded check-in overwrites groupId, so the last one added wins.
        groupId = checkIn.getGroupRemoteId();
        if(checkIn.getType().equals("medicine")){
            editMeds = true;
            // The dose rebuilt from the check-in's properties becomes the map key, so whether
            // removeMeds or updateMedCheckin later finds this entry depends on how DoseOfMedicine
            // compares.
            DoseOfMedicine doseOfMedicine = extractFromCheckin(checkIn);
            // The cast requires a CheckIn; any other MutableCheckIn throws ClassCastException.
            medsCheckins.put(doseOfMedicine, new CheckinBuilder((CheckIn) checkIn, profile));
        }else {
            checkinBuilderByType.put(checkIn.getType(), new CheckinBuilder((CheckIn) checkIn, profile));
        }
    }

    public Object getSpecificValueFromType(String checkinType, String key) {
        // The type must have been added first, otherwise get returns null and this call throws
        // NullPointerException; the same holds for the two methods below.
        return checkinBuilderByType.get(checkinType).getValue(key);
    }

    public void setSpecificValueForType(String checkinType, String key, Number value) {
        checkinBuilderByType.get(checkinType).setValue(key, value);
    }

    public void removeSpecificValueForType(String checkinType, String valueKey) {
        checkinBuilderByType.get(checkinType).removeValue(valueKey);
    }

    public Collection<CheckinBuilder> getBuilders() {
        // Returns a new list, type builders first and then medicine builders, so callers can
        // change it without touching the maps.
        Collection<CheckinBuilder> builders = new ArrayList<>(checkinBuilderByType.values());
        builders.addAll(medsCheckins.values());

        return builders;
    }

    public List<DoseOfMedicine> getMeds(){
        return new ArrayList<>(medsCheckins.keySet());
    }

    public boolean isMultiCheckin() {
        int completedCount = 0;
        // Counts completed builders; for example, a completed glucose plus one completed medicine
        // dose gives 2, so the result is true, while a single completed entry gives false.
        for (CheckinBuilder checkinBuilder : getBuilders()) {
            completedCount += checkinBuilder.isCompleted() ? 1 : 0;
        }

        return completedCount > 1;
    }

    public String getOrCreateAndSetGroupId() {
        // Generates an id only when none was loaded or created before, so later calls return the
        // same id.
        groupId = groupId != null ? groupId : APIObjectUtils.generateNewRemoteId();

        return groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Reads the same property keys that addMed writes, so a loaded dose and a newly added one
     * carry matching fields.
     */
    private DoseOfMedicine extractFromCheckin(MutableCheckIn checkIn){
        Medicine medicine = new Medicine();
        medicine.id = checkIn.getPropertyAsString("medicine_id");
        medicine.insulin_type = checkIn.getPropertyAsString("insulin_type");
        medicine.type = checkIn.getType();
        medicine.name = checkIn.getPropertyAsString("name");
        medicine.units = checkIn.getPropertyAsString("units");
        Double value = checkIn.getPropertyAsDouble("value");
        return new DoseOfMedicine(medicine, value);
    }

    public void addMed(DoseOfMedicine doseOfMedicine){
        MutableCheckIn checkIn = new CheckIn("medicine");
        CheckinBuilder builder = new CheckinBuilder((CheckIn) checkIn, profile);
        builder.setValue("medicine_id", doseOfMedicine.getMedicine().id);
        builder.setValue("insulin_type", doseOfMedicine.getMedicine().insulin_type);
        builder.setValue("name", doseOfMedicine.getMedicine().name);
        builder.setValue("units", doseOfMedicine.getMedicine().units);
        builder.setValue("value", doseOfMedicine.getDose());

        // Adding an equal dose again replaces its builder.
        medsCheckins.put(doseOfMedicine, builder);
    }

    public void removeMeds(Context context, DoseOfMedicine doseOfMedicine) {
        if (editMeds) {
            // The dose must be in the map, otherwise get returns null and this throws.
            ICheckIn medCheckIn = medsCheckins.get(doseOfMedicine).build();
            // setDeleted acts on a separate CheckIn made from the built primary and secondary
            // values, not on the object the builder returned.
            CheckIn checkIn = new CheckIn(medCheckIn.getPrimaryValues(), medCheckIn.getSecondaryValues());
            checkIn.setDeleted(true);
            CheckinSyncServiceAPI.createOrUpdateCheckin(context, checkIn);
        }

        medsCheckins.remove(doseOfMedicine);
    }

    public void updateMedCheckin(DoseOfMedicine doseOfMedicine){
        // Doses not in the map are ignored, and only the value property is refreshed.
        if (medsCheckins.containsKey(doseOfMedicine)) {
            medsCheckins.get(doseOfMedicine).setValue("value", doseOfMedicine.getDose());
        }
    }
}
