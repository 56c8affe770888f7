package com.tellalio.android.argus.medicines.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * How often a medicine is taken. The spinner lists the values in this order; the JSON value is the
 * server's name of the frequency.
 */
public enum MedicineFrequency {
    ONCE_A_DAY("once_a_day", "Once a day", 1),
    TWICE_A_DAY("twice_a_day", "Twice a day", 2),
    THREE_TIMES_A_DAY("three_times_a_day", "3 times a day", 3),
    FOUR_TIMES_A_DAY("four_times_a_day", "4 times a day", 4),
    AS_NEEDED("as_needed", "As needed", 1);

    private final String apiValue;
    private final String label;
    private final Integer rate;

    MedicineFrequency(String apiValue, String label, Integer rate) {
        this.apiValue = apiValue;
        this.label = label;
        this.rate = rate;
    }

    /** Doses a day (an as-needed medicine counts as one dose a day). */
    public Integer getRate() {
        return rate;
    }

    @JsonValue
    public String getApiValue() {
        return apiValue;
    }

    /** The frequency with the given server name (or enum name), null when none matches. */
    @JsonCreator
    public static MedicineFrequency fromApiValue(String value) {
        if (value == null) {
            return null;
        }
        for (MedicineFrequency frequency : values()) {
            if (frequency.apiValue.equalsIgnoreCase(value) || frequency.name().equalsIgnoreCase(value)) {
                return frequency;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return label;
    }
}
