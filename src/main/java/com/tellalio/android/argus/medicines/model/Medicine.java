/*
 * Holds one medicine as Jackson reads and writes it as JSON, leaving null fields out of the
 * output, and carries it through a Parcel. The goal flag is a nullable Boolean that getTrackAsGoal
 * reads with null treated as false, and isTraceable reports that same flag. Equality and hash code
 * use only the id, so a cache can find a medicine by any copy with the same id.
 */
package com.tellalio.android.argus.medicines.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A medicine the user takes (a "glucose item" of the server, type "medicine"). Two medicines are
 * the same when their ids are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Medicine implements Parcelable, Serializable {

    /**
     * The values the dosageType field may hold. isFixedDosage compares against DOSAGE_FIXED.
     */
    public static final String DOSAGE_FIXED = "Fixed";
    public static final String DOSAGE_FLEXIBLE = "Flexible";

    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    /** "medicine" for the user's medicines. */
    @JsonProperty("type")
    public String type;

    @JsonProperty("units")
    public String units;

    /** The insulin kind, null for a medicine that is no insulin. */
    @JsonProperty("insulin_type")
    public String insulin_type;

    /** The usual dose. */
    @JsonProperty("dosage")
    public Double dosage;

    /** "Fixed" or "Flexible"; null for medicines saved before the dosage type existed. */
    @JsonProperty("dosageType")
    public String dosageType;

    @JsonProperty("frequency")
    public MedicineFrequency frequency;

    /**
     * Nullable, so an absent value stays distinct from an explicit false. getTrackAsGoal reads
     * null as false.
     */
    @JsonProperty("trackAsGoal")
    private Boolean trackAsGoal;

    public Medicine() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Dosage and the goal flag use
     * readValue so that null survives the trip, and the frequency is rebuilt from its API string
     * through MedicineFrequency.fromApiValue.
     */
    protected Medicine(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        units = in.readString();
        insulin_type = in.readString();
        dosage = (Double) in.readValue(Double.class.getClassLoader());
        dosageType = in.readString();
        frequency = MedicineFrequency.fromApiValue(in.readString());
        trackAsGoal = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public boolean getTrackAsGoal() {
        // Null and false both give false, so a medicine loaded without trackAsGoal is not tracked.
        return Boolean.TRUE.equals(trackAsGoal);
    }

    public void setTrackAsGoal(boolean trackAsGoal) {
        this.trackAsGoal = trackAsGoal;
    }

    public String getDosageType() {
        return dosageType;
    }

    public void setDosageType(String dosageType) {
        this.dosageType = dosageType;
    }

    /** A medicine tracked as a daily goal: its doses are followed on the diabetes calendar. */
    @JsonIgnore
    public boolean isTraceable() {
        return getTrackAsGoal();
    }

    @JsonIgnore
    public boolean isFixedDosage() {
        // Calling equals on the constant makes a null dosageType give false without a null check.
        // The comparison is case-sensitive, so "Flexible", "fixed" and null all count as not
        // fixed.
        return DOSAGE_FIXED.equals(dosageType);
    }

    @JsonIgnore
    public boolean hasDosageType() {
        // An empty string counts as no dosage type, the same as null.
        return dosageType != null && !dosageType.isEmpty();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(units);
        dest.writeString(insulin_type);
        dest.writeValue(dosage);
        dest.writeString(dosageType);
        // A null frequency is written as a null string; otherwise its API value is written.
        dest.writeString(frequency == null ? null : frequency.getApiValue());
        dest.writeValue(trackAsGoal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Medicine)) return false;
        Medicine medicine = (Medicine) o;
        // Two medicines that both lack an id count as equal.
        return id != null ? id.equals(medicine.id) : medicine.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Shows the id, name, and dosage with its units, for example "dosage=2.0 mg". The other
        // fields are left out.
        return "Medicine{id='" + id + "', name='" + name + "', dosage=" + dosage + " " + units + "}";
    }

    public static final Creator<Medicine> CREATOR = new Creator<Medicine>() {
        @Override
        public Medicine createFromParcel(Parcel in) {
            return new Medicine(in);
        }

        @Override
        public Medicine[] newArray(int size) {
            return new Medicine[size];
        }
    };
}
