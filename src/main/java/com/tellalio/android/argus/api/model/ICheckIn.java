package com.tellalio.android.argus.api.model;

import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * A check-in: one logged entry (weight, food, steps, sleep, workout, ...). Its data is a set of
 * named properties: the main ones ({@link CheckIn#MAIN_PROPERTIES_TYPES_MAP}, stored as columns)
 * and the secondary ones (everything else).
 */
public interface ICheckIn extends APIObject, Parcelable {

	/** The server id; null until the check-in was synced. */
	String getId();

	void setId(String id);

	/** The client generated id, unique per check-in. */
	String getRemoteId();

	String getType();

	String getSubtype();

	/** Time of the check-in in milliseconds since the epoch; 0 when unset. */
	long getTimeStamp();

	Long getCreated();

	Long getModified();

	Integer getPrivacy();

	String getGroupRemoteId();

	Long getStart();

	Long getEnd();

	Float getTimeZone();

	double getValue();

	Integer getSteps();

	Float getWalkCalories();

	Float getWeight();

	Float getDistance();

	Float getActiveCalories();

	Float getBasalCalories();

	Float getCalories();

	Float getMet();

	Double getDuration();

	String getRawHeartrateUri();

	List<String> getTags();

	Boolean getLive();

	Double getActiveDuration();

	Place getPlace();

	List<UserPointer> getWith();

	String getNote();

	List<FoodItem> getFoods();

	int getVersion();

	List<Double> getWaveform();

	boolean isDeleted();

	/** The id of the user the check-in belongs to (its "user_id"). */
	String getUserId();

	/** Whether the type is one of these. */
	boolean isTypeOf(String... types);

	/** The local day of {@link #getTimeStamp()}: days since the epoch in the device's time zone. */
	long countTimestampInDays();

	boolean containsProperty(String propertyName);

	Object getProperty(String propertyName);

	String getPropertyAsString(String propertyName);

	Number getPropertyAsNumber(String propertyName);

	Double getPropertyAsDouble(String propertyName);

	Float getPropertyAsFloat(String propertyName);

	Integer getPropertyAsInteger(String propertyName);

	Long getPropertyAsLong(String propertyName);

	Boolean getPropertyAsBoolean(String propertyName);

	<T> List<T> getPropertyAsList(String propertyName);

	Map<String, Object> getPropertyAsMap(String propertyName);

	/** The main properties (a copy). */
	Map<String, Object> getPrimaryValues();

	/** The other properties (a copy). */
	Map<String, Object> getSecondaryValues();
}
