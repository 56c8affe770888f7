package com.tellalio.android.argus.medicines.model;

import java.io.Serializable;

/**
 * A medicine as the goal screens edit it: its name, dosage, dosage type, frequency and whether it
 * is tracked as a goal, all read from and written to the wrapped medicine.
 */
public class GoalMedicineWrapper implements Serializable {

    private final Medicine medicine;

    public GoalMedicineWrapper(Medicine medicine) {
        this.medicine = medicine;
    }

    public Medicine getMedicine() {
        return medicine;
    }

    public String getName() {
        return medicine.name == null ? "" : medicine.name;
    }

    public void setName(String name) {
        medicine.name = name;
    }

    public Double getDosage() {
        return medicine.dosage;
    }

    public String getDosageType() {
        return medicine.getDosageType();
    }

    public boolean hasDosageType() {
        return medicine.hasDosageType();
    }

    public MedicineFrequency getFrequency() {
        return medicine.frequency;
    }

    public void setFrequency(MedicineFrequency frequency) {
        medicine.frequency = frequency;
    }

    public boolean getTrackAsGoal() {
        return medicine.getTrackAsGoal();
    }

    public void setTrackAsGoal(boolean trackAsGoal) {
        medicine.setTrackAsGoal(trackAsGoal);
    }
}
