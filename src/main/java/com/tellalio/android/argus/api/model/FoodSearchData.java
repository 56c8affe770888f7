/*
 * Carries one food between the API's JSON and the app's screens: Jackson fills the annotated
 * fields, getters and setters expose them, and JsonParcels carries the object through a Parcel. A
 * food can nest further foods in foods, which getFoods treats as a recipe's ingredients.
 * updateFoodItemFromIntent is the only method with logic of its own; it copies a serving choice
 * from an Intent into a food and creates the serving size when there is none. The setters store
 * what they are given without copying, so lists and maps stay shared with the caller.
 */
package com.tellalio.android.argus.api.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Map;

/**
 * A food as the food search, the recipes and the food check-ins exchange it: names, nutrition per serving, serving sizes and the servings eaten.
 */
public class FoodSearchData extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    /**
     * Android finds this field by name to rebuild the food from a parcel; it reads with
     * JsonParcels, the same way writeToParcel writes.
     */
    public static final Parcelable.Creator<FoodSearchData> CREATOR = new Parcelable.Creator<FoodSearchData>() {
        @Override
        public FoodSearchData createFromParcel(Parcel source) {
            return JsonParcels.read(source, FoodSearchData.class);
        }

        @Override
        public FoodSearchData[] newArray(int size) {
            return new FoodSearchData[size];
        }
    };

    @JsonProperty("id")
    private String id;
    @JsonProperty("parentId")
    private String parentId;
    /**
     * The JSON key "remoteid" is all lower case, unlike the camel-case keys around it; Jackson
     * matches keys by exact name, so a different spelling would not fill this field.
     */
    @JsonProperty("remoteid")
    private String remoteId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("brand")
    private String brand;
    @JsonProperty("barcode")
    private String barCode;
    /**
     * nutrition holds numbers keyed by string, while nutritionParsed holds untyped values, so
     * anyone reading the parsed map must check each value's type before casting.
     */
    @JsonProperty("nutrition")
    private Map<String,Double> nutrition;
    @JsonProperty("nutritionParsed")
    private Map<String,Object> nutritionParsed;
    @JsonProperty("meal")
    private String meal;
    @JsonProperty("type")
    private String type;
    /**
     * The flags are boxed Booleans, so null (not sent) is kept apart from false, and unboxing a
     * null value throws.
     */
    @JsonProperty("validated")
    private Boolean validated;
    /**
     * updateFoodItemFromIntent changes only this single serving size and never the servingSizes
     * list.
     */
    @JsonProperty("servingSize")
    private ServingSizeData servingSize;
    @JsonProperty("servingSizes")
    private List<ServingSizeData> servingSizes;
    /**
     * The counts are boxed Doubles that stay null when unset, so callers that unbox must check for
     * null first.
     */
    @JsonProperty("numberOfServings")
    private Double numberOfServings;
    @JsonProperty("totalServings")
    private Double totalServings;
    @JsonProperty("timestamp")
    private Long timestamp;
    @JsonProperty("tags")
    private List<String> tags;
    @JsonProperty("note")
    private String note;
    /**
     * The Java name is groupId, but the JSON key is "groupRemoteId"; match on the key when working
     * with server data.
     */
    @JsonProperty("groupRemoteId")
    private String groupId;
    /**
     * Each element has this same type, so a food can contain foods that contain foods again.
     */
    @JsonProperty("foods")
    private List<FoodSearchData> foods;
    @JsonProperty("deleted")
    private Boolean deleted;

    public FoodSearchData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public Map<String,Double> getNutrition() {
        return nutrition;
    }

    public void setNutrition(Map<String,Double> nutrition) {
        this.nutrition = nutrition;
    }

    public Map<String,Object> getNutritionParsed() {
        return nutritionParsed;
    }

    public void setNutritionParsed(Map<String,Object> nutritionParsed) {
        this.nutritionParsed = nutritionParsed;
    }

    public String getMeal() {
        return meal;
    }

    public void setMeal(String meal) {
        this.meal = meal;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getValidated() {
        return validated;
    }

    public void setValidated(Boolean validated) {
        this.validated = validated;
    }

    public ServingSizeData getServingSize() {
        return servingSize;
    }

    public void setServingSize(ServingSizeData servingSize) {
        this.servingSize = servingSize;
    }

    public List<ServingSizeData> getServingSizes() {
        return servingSizes;
    }

    public void setServingSizes(List<ServingSizeData> servingSizes) {
        this.servingSizes = servingSizes;
    }

    public Double getNumberOfServings() {
        return numberOfServings;
    }

    public void setNumberOfServings(Double numberOfServings) {
        this.numberOfServings = numberOfServings;
    }

    public Double getTotalServings() {
        return totalServings;
    }

    public void setTotalServings(Double totalServings) {
        this.totalServings = totalServings;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /** The ingredients of a recipe. */
    public List<FoodSearchData> getFoods() {
        return foods;
    }

    public void setFoods(List<FoodSearchData> foods) {
        this.foods = foods;
    }

    /**
     * Applies the serving chosen in the food editor: its result extras "unit" and
     * "servingWeight" become the serving size, "numberOfServings" the servings eaten. Extras that
     * are missing leave the food as it was.
     */
    public static void updateFoodItemFromIntent(FoodSearchData food, Intent intent) {
        // A null food or intent makes the call do nothing instead of throwing.
        if (food == null || intent == null) {
            return;
        }
        final String unit = intent.getStringExtra("unit");
        final String servingWeight = intent.getStringExtra("servingWeight");
        // The serving size is touched only when at least one of the two extras is present, so an
        // intent that carries only "numberOfServings" never creates an empty ServingSizeData.
        if (unit != null || servingWeight != null) {
            ServingSizeData servingSizeData = food.getServingSize();
            // When the food has no serving size yet, a new one is attached before it is filled, so
            // the setters below write into the food itself.
            if (servingSizeData == null) {
                servingSizeData = new ServingSizeData();
                food.setServingSize(servingSizeData);
            }
            // Each extra is applied on its own: an intent with only "unit" keeps the old serving
            // weight, and the weight is passed on as raw text.
            if (unit != null) {
                servingSizeData.setUnit(unit);
            }
            if (servingWeight != null) {
                servingSizeData.setServingWeight(servingWeight);
            }
        }
        final String numberOfServings = intent.getStringExtra("numberOfServings");
        if (numberOfServings != null) {
            // The text is trimmed before parsing, so " 1.5 " gives 1.5. Text that is not a number
            // makes Double.parseDouble throw NumberFormatException, and by then any serving size
            // changes above have already been made.
            food.setNumberOfServings(Double.parseDouble(numberOfServings.trim()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object with JsonParcels, in the form that CREATOR reads back.
        JsonParcels.write(dest, this);
    }
}
