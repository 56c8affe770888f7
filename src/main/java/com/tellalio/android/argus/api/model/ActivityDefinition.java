package com.tellalio.android.argus.api.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Describes one kind of activity that can be checked in (type and subtype): its title, icon and
 * color, how its values look, its goal, its template and how its calories are counted.
 */
public class ActivityDefinition extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ActivityDefinition> CREATOR = new Parcelable.Creator<ActivityDefinition>() {
        @Override
        public ActivityDefinition createFromParcel(Parcel source) {
            return JsonParcels.read(source, ActivityDefinition.class);
        }

        @Override
        public ActivityDefinition[] newArray(int size) {
            return new ActivityDefinition[size];
        }
    };

    @JsonProperty("type")
    private String type;
    @JsonProperty("subtype")
    private String subtype;
    @JsonProperty("title")
    private String title;
    @JsonProperty("icon")
    private String icon;
    @JsonProperty("iconColor")
    private String iconColor;
    @JsonProperty("category")
    private String category;
    @JsonProperty("background")
    private String background;
    @JsonProperty("url")
    private String url;
    @JsonProperty("detailsLayout")
    private String detailsLayout;
    @JsonProperty("met")
    private double met;
    @JsonProperty("metLow")
    private double metLow;
    @JsonProperty("metMedium")
    private double metMedium;
    @JsonProperty("metHigh")
    private double metHigh;
    @JsonProperty("speedMetLow")
    private double speedMetLow;
    @JsonProperty("speedMetMedium")
    private double speedMetMedium;
    @JsonProperty("speedMetHigh")
    private double speedMetHigh;
    @JsonProperty("values")
    private List<ValueDefinition> valueDefinitions;
    @JsonProperty("goal")
    private GoalDefinition goal;
    @JsonProperty("template")
    private TemplateDefinition template;
    @JsonProperty("caloriesCountingMethod")
    private CaloriesCountingMethod caloriesCountingMethod;
    @JsonProperty("gps")
    private boolean gpsAvailable;
    @JsonProperty("aggregationQuantity")
    private String aggregationQuantity;

    public ActivityDefinition() {
    }

    public ActivityDefinition(String type, String subtype, String title) {
        this.type = type;
        this.subtype = subtype;
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The icon color as a color int; black when none or not a color.
     */
    @JsonIgnore
    public int getIconColor() {
        if (iconColor != null) {
            try {
                return Color.parseColor(iconColor.trim());
            } catch (IllegalArgumentException e) {
                // not a color
            }
        }
        return Color.BLACK;
    }

    public String getCategory() {
        return category;
    }

    public String getBackground() {
        return background;
    }

    public String getUrl() {
        return url;
    }

    public String getDetailsLayout() {
        return detailsLayout;
    }

    public double getMet() {
        return met;
    }

    public double getMetLow() {
        return metLow;
    }

    public double getMetMedium() {
        return metMedium;
    }

    public double getMetHigh() {
        return metHigh;
    }

    public double getSpeedMetLow() {
        return speedMetLow;
    }

    public double getSpeedMetMedium() {
        return speedMetMedium;
    }

    public double getSpeedMetHigh() {
        return speedMetHigh;
    }

    public List<ValueDefinition> getValueDefinitions() {
        return valueDefinitions;
    }

    public GoalDefinition getGoal() {
        return goal;
    }

    public TemplateDefinition getTemplate() {
        return template;
    }

    public CaloriesCountingMethod getCaloriesCountingMethod() {
        return caloriesCountingMethod;
    }

    /** Whether the activity can be tracked with GPS (a route, distance and pace). */
    @JsonIgnore
    public boolean isGPSAvailable() {
        return gpsAvailable;
    }

    /**
     * The quantity the activity's check-ins are summed by: "distance" for the activities that
     * move over a distance (GPS tracked, or with speed-dependent METs such as running, walking
     * and cycling), else "duration"; a value given in the definition wins.
     */
    @JsonIgnore
    public String getAggregationQuantity() {
        if (aggregationQuantity != null) {
            return aggregationQuantity;
        }
        return gpsAvailable || speedMetLow > 0 || speedMetMedium > 0 || speedMetHigh > 0 ? "distance" : "duration";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    @Override
    public String toString() {
        return "ActivityDefinition{" + type + (subtype != null ? "/" + subtype : "") + "}";
    }
}
