/*
 * Declares the write side of a check-in record. Most setters are bound to a JSON key through
 * @JsonProperty, so Jackson can fill an implementing object from API JSON, and the NON_NULL rule
 * asks Jackson to leave null-valued properties out when writing. Beyond the fixed fields, the
 * setProperty overloads and removeProperty let callers add or drop arbitrarily named values.
 * Implementations supply the storage; the interface fixes only the names and types.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * 
 * Interface for CheckIn objects with Setter methods
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface MutableCheckIn extends ICheckIn {

	/**
	 * ICheckIn already declares setId; the annotation here binds it to the "id" key.
	 */
	@Override
	@JsonProperty("id")
	void setId(String id);

	@JsonProperty("created")
	void setCreated(Long created);

	@JsonProperty("modified")
	void setModified(Long modified);

	@JsonProperty("privacy")
	void setPrivacy(Integer privacy);

	@JsonProperty("groupRemoteId")
	void setGroupRemoteId(String groupRemoteId);

	@JsonProperty("start")
	void setStart(Long start);

	@JsonProperty("end")
	void setEnd(Long end);

	/**
	 * The JSON key is the all-lowercase "timezone". The parameter is a primitive float, so unlike
	 * the boxed setters this field cannot be set to null.
	 */
	@JsonProperty("timezone")
	void setTimeZone(float timeZone);

	@JsonProperty("value")
	void setValue(double value);

	@JsonProperty("steps")
	void setSteps(Integer steps);

	@JsonProperty("walkCalories")
	void setWalkCalories(Float walkCalories);

	@JsonProperty("weight")
	void setWeight(Float weight);

	@JsonProperty("distance")
	void setDistance(Float distance);

	@JsonProperty("activeCalories")
	void setActiveCalories(Float activeCalories);

	@JsonProperty("basalCalories")
	void setBasalCalories(Float basalCalories);

	@JsonProperty("calories")
	public void setCalories(Float calories);

	@JsonProperty("met")
	void setMet(Float met);

	@JsonProperty("duration")
	void setDuration(Double duration);

	/**
	 * Binds to the snake_case key "raw_heartrate_uri", unlike the camelCase keys around it.
	 */
	@JsonProperty("raw_heartrate_uri")
	void setRawHeartrateUri(String raw_heartrate_uri);

	@JsonProperty("tags")
	void setTags(List<String> tags);

	@JsonProperty("live")
	void setLive(Boolean live);

	@JsonProperty("activeDuration")
	void setActiveDuration(Double activeDuration);

	@JsonProperty("place")
	void setPlace(Place place);

	@JsonProperty("with")
	void setWith(List<UserPointer> with);

	@JsonProperty("note")
	void setNote(String note);

	/**
	 * Excluded from JSON binding, so a "foods" key in the input never reaches this setter.
	 */
	@JsonIgnore
	void setFoods(List<FoodItem> foodItems);

    @JsonProperty("version")
    public void setVersion(int version);

	void setWaveform(List<Double> waveformList);

	/**
	 * The overload is chosen by the argument's static type at compile time. A value typed as
	 * Object comes here even when it holds, say, an Integer.
	 */
	void setProperty(String propertyName, Object propertyValue);

	void setProperty(String propertyName, Short propertyValue);

	void setProperty(String propertyName, Byte propertyValue);

	void setProperty(String propertyName, Integer propertyValue);

	void setProperty(String propertyName, Long propertyValue);

	void setProperty(String propertyName, Float propertyValue);

	void setProperty(String propertyName, Double propertyValue);

	void setProperty(String propertyName, Boolean propertyValue);

	void setProperty(String propertyName, String propertyValue);

	void setProperty(String propertyName, List<Object> propertyValue);

	void setProperty(String propertyName, Map<String, Object> propertyValue);


	void removeProperty(String propertyName);
}
