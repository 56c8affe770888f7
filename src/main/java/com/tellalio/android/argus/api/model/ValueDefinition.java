/*
 * Describes one numeric value a form can ask for: its title, kind, tag, allowed range, default,
 * precision text, unit, and whether it may be left out. Jackson builds it through the annotated
 * constructor, which fills in missing text and type. It travels between Android components as a
 * Parcelable whose fields are written and read in one fixed order. Equality and hashing cover all
 * nine fields, so two definitions parsed from identical JSON are equal.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

public class ValueDefinition extends AbstractAPIObject {

    private static final String LOG_TAG = "ValueDefinition";

    public static final Parcelable.Creator<ValueDefinition> CREATOR = new Parcelable.Creator<ValueDefinition>() {
        @Override
        public ValueDefinition createFromParcel(Parcel source) {
            return new ValueDefinition(source);
        }

        @Override
        public ValueDefinition[] newArray(int size) {
            return new ValueDefinition[size];
        }
    };

    public enum ValueType {
        DATETIME			("datetime"),
        DURATION			("duration"),
        DISTANCE			("distance"),
        TEMPERATURE			("temperature"),
        WEIGHT				("weight"),
        PERCENTAGE			("percentage"),
        NUMBER				("number");

        @JsonCreator
        public static ValueType fromStringValue(String value) {

            // Tries a case-insensitive match against each name in turn. Anything unmatched, null
            // included, is logged at debug level and becomes NUMBER, so parsing never fails on the
            // type.
            if(DATETIME.getStringValue().equalsIgnoreCase(value)) {
                return DATETIME;
            } else if(DURATION.getStringValue().equalsIgnoreCase(value)) {
                return DURATION;
            } else if(DISTANCE.getStringValue().equalsIgnoreCase(value)) {
                return DISTANCE;
            } else if(TEMPERATURE.getStringValue().equalsIgnoreCase(value)) {
                return TEMPERATURE;
            } else if(WEIGHT.getStringValue().equalsIgnoreCase(value)) {
                return WEIGHT;
            } else if(PERCENTAGE.getStringValue().equalsIgnoreCase(value)) {
                return PERCENTAGE;
            } else if(NUMBER.getStringValue().equalsIgnoreCase(value)) {
                return NUMBER;
            } else {
                Log.d(LOG_TAG, "Value \""+value+"\" is not a valid for property \"type\"! Assigning NUMBER enum value.");
                return NUMBER;
            }

        }

        private final String value;

        private ValueType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getStringValue() {
            return value;
        }
    }

    @JsonProperty("title")
    private final String title;

    @JsonProperty("type")
    private final ValueType valueType;

    @JsonProperty("tag")
    private final String tag;

    @JsonProperty("min")
    private final double minimumValue;

    @JsonProperty("max")
    private final double maximumValue;

    @JsonProperty("default")
    private final double defaultValue;

    @JsonProperty("precision")
    private final String precision;

    @JsonProperty("unit")
    private final String unit;

    @JsonProperty("optional")
    private final boolean optional;


    @JsonCreator
    public ValueDefinition(
            @JsonProperty("type") ValueType valueType,
            @JsonProperty("title") String title,
            @JsonProperty("tag") String tag,
            @JsonProperty("min") double minimumValue,
            @JsonProperty("max") double maximumValue,
            @JsonProperty("default") double defaultValue,
            @JsonProperty("precision") String precision,
            @JsonProperty("unit") String unit,
            @JsonProperty("optional") boolean optional
    ) {
        // A null title or tag becomes an empty string and a null type becomes NUMBER, so the
        // getters for these three never return null after JSON creation. Precision is stored as
        // given and may be null.
        this.title = title == null ? "" : title;
        this.tag = tag == null ? "" : tag;
        this.valueType = valueType == null ? ValueType.NUMBER : valueType;
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        this.defaultValue = defaultValue;
        this.precision = precision;
        // A unit of exactly "0" is treated the same as no unit and stored as null.
        this.unit = unit == null || unit.equals("0") ? null : unit;
        this.optional = optional;
    }

    protected ValueDefinition(Parcel source) {
        super();
        // Reads in exactly the order writeToParcel writes: title, tag, type string, min, max,
        // default, then the nullable precision and unit and the boolean flag. Changing one side
        // without the other misaligns every later field.
        this.title = source.readString();
        this.tag = source.readString();
        // The type crosses the parcel as its string and comes back through fromStringValue, which
        // yields NUMBER for anything unrecognized.
        this.valueType = ValueType.fromStringValue(source.readString());
        this.minimumValue = source.readDouble();
        this.maximumValue = source.readDouble();
        this.defaultValue = source.readDouble();
        this.precision = ParcelHelper.readNullableString(source);
        this.unit = ParcelHelper.readNullableString(source);
        this.optional = ParcelHelper.readBoolean(source);
    }

    /**
     * Overridden as a no-op, so JSON keys that the annotations do not map are discarded here.
     */
    @Override
    protected void handleUnknownJsonKeyValuePair(String key, Object value) {
        // Unknown keys are ignored
    }

    public String getTitle() {
        return title;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public String getTag() {
        return tag;
    }

    public double getMinimumValue() {
        return minimumValue;
    }

    public double getMaximumValue() {
        return maximumValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public String getPrecision() {
        return precision;
    }

    public boolean isOptional() {
        return optional;
    }

    @JsonIgnore
    public int getFractionDigitsCount() {
        // Splits the precision text on a literal dot and parses the part after it as an integer;
        // for example, "0.2" gives 2 and "1" gives 0. A null precision, more than one dot, or a
        // trailing dot leaves a part count other than two and yields 0.
        String[] precisionInParts = getPrecision() != null ? getPrecision().split("[.]") : null;
        try {
            if (precisionInParts != null && precisionInParts.length == 2)
                return Integer.parseInt(precisionInParts[1]);
        } catch (Throwable t) {
            // A non-numeric fraction such as "0.x" throws NumberFormatException, which is logged
            // as a warning before falling back to 0.
            Log.w(LOG_TAG, "Could not extract precision digits count!", t);
        }
        return 0;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ValueDefinition)) return false;

        ValueDefinition that = (ValueDefinition) o;

        // Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
        // which matches the bit-based hashing below.
        if (Double.compare(that.defaultValue, defaultValue) != 0) return false;
        if (Double.compare(that.maximumValue, maximumValue) != 0) return false;
        if (Double.compare(that.minimumValue, minimumValue) != 0) return false;
        if (precision != null ? !precision.equals(that.precision) : that.precision != null)
            return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null)
            return false;
        if (unit != null ? !unit.equals(that.unit) : that.unit != null)
            return false;
        if (valueType != that.valueType)
            return false;
        return optional == that.optional;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = title != null ? title.hashCode() : 0;
        result = 31 * result + (valueType != null ? valueType.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        // Folds each double's 64 bits into an int by XORing the high half into the low half, using
        // the same bits that Double.compare distinguishes in equals.
        temp = Double.doubleToLongBits(minimumValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maximumValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(defaultValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (precision != null ? precision.hashCode() : 0);
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        result = 31 * result + (optional ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "{ " +
                " title = '" + title +
                "',  valueType = " + valueType +
                ",  tag = '" + tag +
                "',  minimumValue = " + minimumValue +
                ",  maximumValue = " + maximumValue +
                ",  defaultValue = " + defaultValue +
                ",  precision = '" + precision +
                "',  unit = '" + unit +
                "',  optional = " + optional +
                " }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.tag);
        // valueType is non-null after either constructor, so this write always has a value.
        dest.writeString(this.valueType.getStringValue());
        dest.writeDouble(this.minimumValue);
        dest.writeDouble(this.maximumValue);
        dest.writeDouble(this.defaultValue);
        // Precision and unit may be null, so they go through the nullable helpers. Title and tag
        // use plain writes, and the JSON constructor never leaves those two null.
        ParcelHelper.writeNullable(dest, this.precision);
        ParcelHelper.writeNullable(dest, this.unit);
        ParcelHelper.write(dest, this.optional);
    }
}
