/*
 * Keeps a check-in as two ordered string-keyed maps, and every write goes through put. Names
 * listed in MAIN_PROPERTIES_TYPES_MAP go to the primary map, converted to the listed type; every
 * other name goes to the secondary map in a JSON-shaped form. Typed getters read through
 * getProperty and coerce on the way out, so a value stored as a string, number or boolean can be
 * read as any of them. Instances come from scratch, from another check-in's maps, from a cursor
 * row, from a Parcel, or from Jackson, which feeds unknown members back into put. The getters hand
 * out new maps, but list and map values inside them are shared.
 */
package com.tellalio.android.argus.api.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.joda.time.DateTimeZone;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The check-in model. Its data is kept as JSON-like values (strings, numbers, booleans, lists and
 * maps) in two maps: the main properties named by {@link #MAIN_PROPERTIES_TYPES_MAP} (they are
 * the columns of the local database) and the secondary ones (all the other properties).
 * <p>
 * JSON: every property is one member of the check-in object. In the local database the
 * secondary values (but "tags") are kept as one UTF-8 JSON object in the
 * "__supplementary_data" blob, and "tags" as a JSON array in the "tags" column.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
		isGetterVisibility = JsonAutoDetect.Visibility.NONE,
		fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class CheckIn extends AbstractAPIObject implements MutableCheckIn {

	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_REMOTE_ID = "remoteid";
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_SUBTYPE = "subtype";
	public static final String PROPERTY_TIMESTAMP = "timestamp";
	public static final String PROPERTY_DELETED = "deleted";
	public static final String PROPERTY_TAGS = "tags";

	/**
	 * The cursor constructor decodes this column as UTF-8 JSON and feeds each entry through put.
	 */
	static final String COLUMN_SUPPLEMENTARY_DATA = "__supplementary_data";
	/**
	 * Columns starting with this prefix are skipped when a row is read, apart from the
	 * supplementary column, which carries the same prefix.
	 */
	static final String COLUMN_PREFIX_INTERNAL = "__";

	/**
	 * The main properties with their value types.
	 */
	public static final Map<String, Class<?>> MAIN_PROPERTIES_TYPES_MAP;

	static {
		// A HashMap is enough because the map is only used for lookups by name, never iterated.
		// Names not listed here, such as "tags", "steps" or "note", land in the secondary map.
		final Map<String, Class<?>> map = new HashMap<String, Class<?>>();
		map.put(PROPERTY_REMOTE_ID, String.class);
		map.put(PROPERTY_ID, String.class);
		map.put(PROPERTY_TYPE, String.class);
		map.put(PROPERTY_SUBTYPE, String.class);
		map.put(PROPERTY_TIMESTAMP, Long.class);
		map.put("created", Long.class);
		map.put("modified", Long.class);
		map.put(PROPERTY_DELETED, Boolean.class);
		map.put("privacy", Integer.class);
		map.put("groupRemoteId", String.class);
		// Hours east of UTC as a float, so half-hour zones fit, e.g. 5.5 for UTC+05:30.
		map.put("timezone", Float.class);
		map.put("value", Double.class);
		map.put("version", Integer.class);
		map.put("start", Long.class);
		map.put("end", Long.class);
		map.put("duration", Double.class);
		map.put("user_id", String.class);
		// Unmodifiable, so no caller can add a name and move a property between the two maps for
		// every check-in.
		MAIN_PROPERTIES_TYPES_MAP = Collections.unmodifiableMap(map);
	}

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Configured once and then only read, which Jackson allows across threads. Ignoring unknown
	 * properties lets convertValue build Place or UserPointer from stored maps that carry extra
	 * members.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * LinkedHashMaps keep insertion order, so getAllValues and toString list properties in the
	 * order they were set. Since put picks the map by name alone, each name lives in only one of
	 * the two maps.
	 */
	private final Map<String, Object> mPrimaryValues = new LinkedHashMap<String, Object>();
	private final Map<String, Object> mSecondaryValues = new LinkedHashMap<String, Object>();

	/**
	 * An empty check-in (used when parsing): no ids, no type.
	 */
	public CheckIn() {
		super();
	}

	/**
	 * A new check-in of the type: a new remote id, the current time and time zone.
	 */
	public CheckIn(String type) {
		this(type, null);
	}

	public CheckIn(String type, String subtype) {
		this();
		// APIObjectUtils may return null; a random UUID is then used, so a new check-in always has
		// a remote id.
		String remoteId = APIObjectUtils.generateNewRemoteId();
		if (remoteId == null) {
			remoteId = UUID.randomUUID().toString();
		}
		put(PROPERTY_REMOTE_ID, remoteId);
		put(PROPERTY_TYPE, type);
		// A null subtype leaves the property out, because put treats null as removal.
		put(PROPERTY_SUBTYPE, subtype);
		final long now = System.currentTimeMillis();
		put(PROPERTY_TIMESTAMP, now);
		// The default zone's offset at this instant, DST included, divided by one hour: 19800000
		// ms for UTC+05:30 gives 5.5f.
		put("timezone", (float) (TimeZone.getDefault().getOffset(now) / 3600000.0));
	}

	public CheckIn(ActivityDefinition activityDefinition) {
		// Only the type and subtype are taken; the title, goal and the other fields of the
		// definition are not copied.
		this(activityDefinition.getType(), activityDefinition.getSubtype());
	}

	/**
	 * A copy of the values of another check-in (see {@link #getPrimaryValues()} and
	 * {@link #getSecondaryValues()}); either map may be null.
	 */
	public CheckIn(Map<String, Object> primaryValues, Map<String, Object> secondaryValues) {
		// Goes through put, so values are converted and routed by name: a main property found in
		// the secondary input still ends up primary. The secondary pass runs last, so on a name
		// present in both inputs its value wins, or removes the property if it is null. Lists and
		// maps are stored by reference.
		this();
		if (primaryValues != null) {
			for (Map.Entry<String, Object> entry : primaryValues.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
		if (secondaryValues != null) {
			for (Map.Entry<String, Object> entry : secondaryValues.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Reads the check-in from the current row of a check-ins table cursor.
	 *
	 * @param columnNames         the names of the cursor's columns
	 * @param columnSQLTypes      the Cursor.FIELD_TYPE_* of each column
	 * @param columnsValueConverters the converters of the columns (the values are converted here
	 *                            to the types of {@link #MAIN_PROPERTIES_TYPES_MAP})
	 */
	public CheckIn(Cursor cursor, String[] columnNames, int[] columnSQLTypes, Object[] columnsValueConverters) {
		this();
		// The names must line up with the cursor's column indexes; columnSQLTypes and the
		// converters are indexed the same way.
		for (int i = 0; i < columnNames.length; i++) {
			final String name = columnNames[i];
			// SQL NULLs and unnamed columns are skipped, so the property stays absent instead of
			// being stored as null.
			if (name == null || cursor.isNull(i)) {
				continue;
			}
			// Checked before the "__" prefix test below, which would otherwise skip this column
			// too.
			if (COLUMN_SUPPLEMENTARY_DATA.equals(name)) {
				final byte[] blob = cursor.getBlob(i);
				if (blob != null && blob.length > 0) {
					try {
						// Each entry goes through put, so a main-property name found inside the
						// blob still lands in the primary map.
						final Map<String, Object> secondary = MAPPER.readValue(new String(blob, UTF_8),
								new TypeReference<LinkedHashMap<String, Object>>() { });
						for (Map.Entry<String, Object> entry : secondary.entrySet()) {
							put(entry.getKey(), entry.getValue());
						}
					} catch (Exception e) {
						// A malformed blob fails the whole row with an IllegalStateException that
						// wraps the parse error.
						throw new IllegalStateException("Could not read supplementary data of a check-in", e);
					}
				}
				continue;
			}
			if (name.startsWith(COLUMN_PREFIX_INTERNAL)) {
				continue;
			}
			// The tags text may be a JSON array or a comma-separated list; parseTags accepts both.
			if (PROPERTY_TAGS.equals(name)) {
				put(PROPERTY_TAGS, parseTags(cursor.getString(i)));
				continue;
			}
			// A declared type of 0 (Cursor.FIELD_TYPE_NULL), a missing array or a short array
			// falls back to the cursor's own type for this row.
			final int sqlType = (columnSQLTypes != null && i < columnSQLTypes.length && columnSQLTypes[i] != 0)
					? columnSQLTypes[i] : cursor.getType(i);
			final Object raw;
			switch (sqlType) {
				case Cursor.FIELD_TYPE_INTEGER:
					raw = cursor.getLong(i);
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					raw = cursor.getDouble(i);
					break;
				case Cursor.FIELD_TYPE_BLOB:
					raw = cursor.getBlob(i);
					break;
				// Text is the default, so FIELD_TYPE_STRING and any unknown type are read with
				// getString.
				default:
					raw = cursor.getString(i);
					break;
			}
			// Names outside the main map get a null type and pass through unchanged, and put then
			// files them as secondary. For example, an INTEGER "deleted" column holding 1 is read
			// as Long 1 and becomes Boolean.TRUE.
			put(name, convert(raw, MAIN_PROPERTIES_TYPES_MAP.get(name)));
		}
	}

	protected CheckIn(Parcel in) {
		this();
		// readMap needs a class loader to rebuild any value that is not a basic Parcel type.
		final ClassLoader classLoader = CheckIn.class.getClassLoader();
		final Map<String, Object> primary = new LinkedHashMap<String, Object>();
		in.readMap(primary, classLoader);
		final Map<String, Object> secondary = new LinkedHashMap<String, Object>();
		in.readMap(secondary, classLoader);
		// The maps are filled directly, bypassing put: the values were already routed and
		// converted before writeToParcel wrote them.
		mPrimaryValues.putAll(primary);
		mSecondaryValues.putAll(secondary);
	}

	public static final Parcelable.Creator<CheckIn> CREATOR = new Parcelable.Creator<CheckIn>() {
		@Override
		public CheckIn createFromParcel(Parcel source) {
			// Unlike the sibling models, this uses the Parcel constructor rather than JsonParcels.
			return new CheckIn(source);
		}

		@Override
		public CheckIn[] newArray(int size) {
			return new CheckIn[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Primary first, then secondary, the order the Parcel constructor reads them in. Every
		// value must be a type Parcel.writeValue supports, or writing throws at runtime.
		dest.writeMap(mPrimaryValues);
		dest.writeMap(mSecondaryValues);
	}

	// region storage

	/**
	 * Stores a value under its map: main properties (converted to their type) in the primary
	 * map, the rest in the secondary one. Objects are kept in their JSON form; a null value
	 * removes the property.
	 */
	private void put(String propertyName, Object value) {
		// A null name is ignored without error.
		if (propertyName == null) {
			return;
		}
		// A null value removes the name from both maps, so containsProperty reports it as absent
		// afterwards.
		if (value == null) {
			removeProperty(propertyName);
			return;
		}
		final Class<?> mainType = MAIN_PROPERTIES_TYPES_MAP.get(propertyName);
		if (mainType != null) {
			// convert returns null for an unparsable string, e.g. "abc" for "timestamp". The key
			// is then kept with a null value, so containsProperty reports it while getProperty
			// returns null.
			mPrimaryValues.put(propertyName, convert(value, mainType));
		} else {
			// Stored in JSON form, so Jackson writes it back as a plain member and a Parcel can
			// carry it.
			mSecondaryValues.put(propertyName, toJsonValue(value));
		}
	}

	private static Object toJsonValue(Object value) {
		// Values that are already JSON-shaped, and byte arrays, are kept as they are; the contents
		// of a nested Map or List are not walked.
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Map || value instanceof List || value instanceof byte[]) {
			return value;
		}
		// Arrays become lists, and each element is converted recursively, so nested arrays and
		// objects become JSON-shaped too. setWith relies on this.
		if (value instanceof Object[]) {
			final List<Object> list = new ArrayList<Object>();
			for (Object element : (Object[]) value) {
				list.add(toJsonValue(element));
			}
			return list;
		}
		// Enums store their toString(), which is the constant name unless it is overridden.
		if (value instanceof Enum || value instanceof CharSequence) {
			return value.toString();
		}
		// Any other object becomes maps, lists and scalars through Jackson, e.g. a Place turns
		// into a LinkedHashMap of its JSON members, and toObject turns it back.
		return MAPPER.convertValue(value, Object.class);
	}

	private static Object convert(Object value, Class<?> type) {
		// A value that is null, has no target type, or is already of the type is returned
		// untouched.
		if (value == null || type == null || type.isInstance(value)) {
			return value;
		}
		if (value instanceof Number) {
			final Number number = (Number) value;
			// Narrowing follows Java casts: 3.9 to Integer gives 3, and a long beyond the int
			// range wraps around.
			if (type == Long.class) return number.longValue();
			if (type == Integer.class) return number.intValue();
			if (type == Double.class) return number.doubleValue();
			if (type == Float.class) return number.floatValue();
			if (type == Short.class) return number.shortValue();
			if (type == Byte.class) return number.byteValue();
			// Numbers become booleans by a non-zero test after truncation: 2 gives true, and 0.5
			// truncates to 0 and gives false.
			if (type == Boolean.class) return number.intValue() != 0;
			if (type == String.class) return number.toString();
		}
		if (value instanceof Boolean) {
			final boolean bool = (Boolean) value;
			if (type == String.class) return String.valueOf(bool);
			// Booleans take the number path as 1 or 0, e.g. true for "privacy" becomes Integer 1.
			return convert(bool ? 1 : 0, type);
		}
		if (value instanceof String) {
			final String string = (String) value;
			try {
				// Parsing is strict: "12.0" for a Long property throws, and any
				// NumberFormatException yields null.
				if (type == Long.class) return Long.parseLong(string);
				if (type == Integer.class) return Integer.parseInt(string);
				if (type == Double.class) return Double.parseDouble(string);
				if (type == Float.class) return Float.parseFloat(string);
				// Only "true" in any case, or "1", counts as true; "yes" gives false.
				if (type == Boolean.class) return "true".equalsIgnoreCase(string) || "1".equals(string);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// Pairs with no rule, e.g. a Map for a Long property, are returned unconverted, so a main
		// property can end up holding another type.
		return value;
	}

	private static List<String> parseTags(String tags) {
		final List<String> result = new ArrayList<String>();
		// Null or blank text gives an empty list, so the row gets an empty "tags" property instead
		// of none.
		if (tags == null || tags.trim().isEmpty()) {
			return result;
		}
		final String trimmed = tags.trim();
		if (trimmed.startsWith("[")) {
			try {
				// A JSON null element stays null in the returned list.
				return MAPPER.readValue(trimmed, new TypeReference<ArrayList<String>>() { });
			} catch (Exception e) {
				// not JSON: read as a comma separated list below
			}
		}
		// Fallback path: "a, b,,c" gives [a, b, c], with each tag trimmed and blanks dropped. A
		// failed JSON parse such as "[a,b" also ends here and gives ["[a", "b"].
		for (String tag : trimmed.split(",")) {
			if (!tag.trim().isEmpty()) {
				result.add(tag.trim());
			}
		}
		return result;
	}

	private <T> T toObject(String propertyName, Class<T> type) {
		final Object value = getProperty(propertyName);
		if (value == null) {
			return null;
		}
		// A value already of the type is returned as stored. Otherwise Jackson builds a new
		// instance, so changes to it are not written back, and incompatible data makes
		// convertValue throw IllegalArgumentException.
		if (type.isInstance(value)) {
			return type.cast(value);
		}
		return MAPPER.convertValue(value, type);
	}

	private <T> List<T> toObjectList(String propertyName, Class<T> elementType) {
		final Object value = getProperty(propertyName);
		// Returns null for anything that is not a list. The result is always a new list, in which
		// each element is cast or converted on its own and null elements stay null.
		if (!(value instanceof List)) {
			return null;
		}
		final List<T> result = new ArrayList<T>();
		for (Object element : (List<?>) value) {
			result.add(element == null || elementType.isInstance(element) ? elementType.cast(element)
					: MAPPER.convertValue(element, elementType));
		}
		return result;
	}

	/**
	 * All the properties in one map: the JSON members of the check-in.
	 */
	@JsonAnyGetter
	public Map<String, Object> getAllValues() {
		// Primary members come first, then secondary ones; for a name present in both, the
		// secondary value wins. Each call returns a new map, but the values in it are shared.
		final Map<String, Object> all = new LinkedHashMap<String, Object>(mPrimaryValues);
		all.putAll(mSecondaryValues);
		return all;
	}

	/**
	 * Every JSON member without a setter of its own becomes a property.
	 */
	@Override
	protected void handleUnknownJsonKeyValuePair(String key, Object value) {
		// Routing through put gives JSON members the same map and type as the setters would, e.g.
		// "created":"1500" is stored as Long 1500.
		put(key, value);
	}

	// endregion storage

	// region ICheckIn

	@Override
	public Map<String, Object> getPrimaryValues() {
		// Shallow copies: adding or removing keys does not affect this check-in, but the lists and
		// maps inside are the stored ones.
		return new LinkedHashMap<String, Object>(mPrimaryValues);
	}

	@Override
	public Map<String, Object> getSecondaryValues() {
		return new LinkedHashMap<String, Object>(mSecondaryValues);
	}

	@Override
	public boolean containsProperty(String propertyName) {
		return mPrimaryValues.containsKey(propertyName) || mSecondaryValues.containsKey(propertyName);
	}

	@Override
	public Object getProperty(String propertyName) {
		// The primary map is checked first; a missing or null entry there falls through to the
		// secondary map.
		final Object value = mPrimaryValues.get(propertyName);
		return value != null ? value : mSecondaryValues.get(propertyName);
	}

	@Override
	public String getPropertyAsString(String propertyName) {
		final Object value = getProperty(propertyName);
		// Whatever is stored, turned into text with toString: a list gives "[a, b]", and a Double
		// 5.0 gives "5.0".
		return value == null ? null : value.toString();
	}

	@Override
	public Number getPropertyAsNumber(String propertyName) {
		final Object value = getProperty(propertyName);
		if (value instanceof Number) {
			return (Number) value;
		}
		// Booleans count as 1 or 0 and strings parse as a double, so "12" gives 12.0, not an
		// Integer. Unparsable strings, lists and maps give null.
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof String) {
			try {
				return Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public Double getPropertyAsDouble(String propertyName) {
		final Number number = getPropertyAsNumber(propertyName);
		return number == null ? null : number.doubleValue();
	}

	@Override
	public Float getPropertyAsFloat(String propertyName) {
		final Number number = getPropertyAsNumber(propertyName);
		return number == null ? null : number.floatValue();
	}

	@Override
	public Integer getPropertyAsInteger(String propertyName) {
		final Number number = getPropertyAsNumber(propertyName);
		// intValue truncates, so a stored 2.7 reads as 2.
		return number == null ? null : number.intValue();
	}

	@Override
	public Long getPropertyAsLong(String propertyName) {
		final Number number = getPropertyAsNumber(propertyName);
		return number == null ? null : number.longValue();
	}

	@Override
	public Boolean getPropertyAsBoolean(String propertyName) {
		final Object value = getProperty(propertyName);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		if (value instanceof String) {
			// Uses the same rules as convert: only "true" in any case, or "1", counts as true.
			return "true".equalsIgnoreCase((String) value) || "1".equals(value);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> getPropertyAsList(String propertyName) {
		final Object value = getProperty(propertyName);
		// Returns the stored list itself through an unchecked cast: changing it changes the
		// check-in, and a wrong element type only fails where an element is read.
		return value instanceof List ? (List<T>) value : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> getPropertyAsMap(String propertyName) {
		final Object value = getProperty(propertyName);
		// Returns the stored map itself, so edits made through it change the check-in.
		return value instanceof Map ? (Map<String, Object>) value : null;
	}

	@Override
	public String getId() {
		return getPropertyAsString(PROPERTY_ID);
	}

	@Override
	public String getRemoteId() {
		return getPropertyAsString(PROPERTY_REMOTE_ID);
	}

	@Override
	public String getType() {
		return getPropertyAsString(PROPERTY_TYPE);
	}

	@Override
	public String getSubtype() {
		return getPropertyAsString(PROPERTY_SUBTYPE);
	}

	@Override
	public long getTimeStamp() {
		final Long timestamp = getPropertyAsLong(PROPERTY_TIMESTAMP);
		// A missing or unreadable timestamp reads as 0.
		return timestamp == null ? 0L : timestamp;
	}

	/** The same as {@link #getTimeStamp()}; with {@link #setTimestamp(long)} it is the "timestamp" property. */
	public long getTimestamp() {
		return getTimeStamp();
	}

	@Override
	public Long getCreated() {
		return getPropertyAsLong("created");
	}

	@Override
	public Long getModified() {
		return getPropertyAsLong("modified");
	}

	@Override
	public Integer getPrivacy() {
		return getPropertyAsInteger("privacy");
	}

	@Override
	public String getGroupRemoteId() {
		return getPropertyAsString("groupRemoteId");
	}

	@Override
	public Long getStart() {
		return getPropertyAsLong("start");
	}

	@Override
	public Long getEnd() {
		return getPropertyAsLong("end");
	}

	@Override
	public Float getTimeZone() {
		return getPropertyAsFloat("timezone");
	}

	@Override
	public double getValue() {
		final Double value = getPropertyAsDouble("value");
		// A missing or unreadable value reads as 0.0.
		return value == null ? 0.0 : value;
	}

	@Override
	public Integer getSteps() {
		// Not a main property, so it is read from the secondary map, where a JSON number may be an
		// Integer, a Long or a Double; the getter normalizes it.
		return getPropertyAsInteger("steps");
	}

	@Override
	public Float getWalkCalories() {
		return getPropertyAsFloat("walkCalories");
	}

	@Override
	public Float getWeight() {
		return getPropertyAsFloat("weight");
	}

	@Override
	public Float getDistance() {
		return getPropertyAsFloat("distance");
	}

	@Override
	public Float getActiveCalories() {
		return getPropertyAsFloat("activeCalories");
	}

	@Override
	public Float getBasalCalories() {
		return getPropertyAsFloat("basalCalories");
	}

	@Override
	public Float getCalories() {
		return getPropertyAsFloat("calories");
	}

	@Override
	public Float getMet() {
		return getPropertyAsFloat("met");
	}

	@Override
	public Double getDuration() {
		return getPropertyAsDouble("duration");
	}

	@Override
	public String getRawHeartrateUri() {
		return getPropertyAsString("raw_heartrate_uri");
	}

	@Override
	public List<String> getTags() {
		// Elements are turned into strings, so a stored tag 5 reads as "5".
		final List<Object> tags = getPropertyAsList(PROPERTY_TAGS);
		if (tags == null) {
			return null;
		}
		final List<String> result = new ArrayList<String>(tags.size());
		for (Object tag : tags) {
			result.add(tag == null ? null : tag.toString());
		}
		return result;
	}

	@Override
	public Boolean getLive() {
		return getPropertyAsBoolean("live");
	}

	@Override
	public Double getActiveDuration() {
		return getPropertyAsDouble("activeDuration");
	}

	@Override
	public Place getPlace() {
		// A newly converted Place on each call; setPlace is the only way to change the stored one.
		return toObject("place", Place.class);
	}

	@Override
	public List<UserPointer> getWith() {
		return toObjectList("with", UserPointer.class);
	}

	@Override
	public String getNote() {
		return getPropertyAsString("note");
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<FoodItem> getFoods() {
		// Only map elements become FoodItems. Other elements are skipped, so the result can be
		// shorter than the stored list.
		final List<Object> foods = getPropertyAsList("foods");
		if (foods == null) {
			return null;
		}
		final List<FoodItem> result = new ArrayList<FoodItem>(foods.size());
		for (Object food : foods) {
			if (food instanceof Map) {
				result.add(new FoodItem((Map<String, Object>) food));
			}
		}
		return result;
	}

	@Override
	public int getVersion() {
		final Integer version = getPropertyAsInteger("version");
		// A missing version reads as 0.
		return version == null ? 0 : version;
	}

	@Override
	public List<Double> getWaveform() {
		final List<Object> waveform = getPropertyAsList("waveform");
		if (waveform == null) {
			return null;
		}
		final List<Double> result = new ArrayList<Double>(waveform.size());
		for (Object value : waveform) {
			// Non-number elements become null entries, which keeps positions aligned with the
			// stored list.
			result.add(value instanceof Number ? ((Number) value).doubleValue() : null);
		}
		return result;
	}

	@Override
	public boolean isDeleted() {
		final Boolean deleted = getPropertyAsBoolean(PROPERTY_DELETED);
		// An absent or unreadable flag counts as not deleted.
		return deleted != null && deleted;
	}

	@Override
	public String getUserId() {
		return getPropertyAsString("user_id");
	}

	@Override
	public boolean isTypeOf(String... types) {
		final String type = getType();
		// A null type or a null array gives false, and a null candidate never matches.
		if (type != null && types != null) {
			for (String candidate : types) {
				if (type.equals(candidate)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The time zone the check-in was made in (its "timezone" offset in hours); the device's zone
	 * when it has none.
	 */
	public DateTimeZone countDateTimeZone() {
		final Float timeZone = getTimeZone();
		if (timeZone == null) {
			return DateTimeZone.getDefault();
		}
		// 5.5f becomes 19800000 ms, that is UTC+05:30. Offsets Joda does not accept make
		// forOffsetMillis throw IllegalArgumentException.
		return DateTimeZone.forOffsetMillis(Math.round(timeZone * 3600000f));
	}

	@Override
	public long countTimestampInDays() {
		final long timestamp = getTimeStamp();
		// Uses the device's current default zone, not the check-in's own "timezone", so the day
		// can differ from countDateTimeZone. Example: timestamp 1700000000000 at UTC+02:00 gives
		// 1700007200000, which divides into day 19676, while UTC alone would give 19675.
		final long local = timestamp + TimeZone.getDefault().getOffset(timestamp);
		// floorDiv rounds toward negative infinity, so -1 ms falls on day -1 and not day 0.
		return Math.floorDiv(local, 86400000L);
	}

	// endregion ICheckIn

	// region MutableCheckIn

	@Override
	public void setId(String id) {
		// As with every setter here that takes an object, a null removes the property.
		put(PROPERTY_ID, id);
	}

	public void setRemoteId(String remoteId) {
		put(PROPERTY_REMOTE_ID, remoteId);
	}

	public void setType(String type) {
		put(PROPERTY_TYPE, type);
	}

	public void setSubtype(String subtype) {
		put(PROPERTY_SUBTYPE, subtype);
	}

	@JsonProperty("timestamp")
	public void setTimestamp(long timestamp) {
		// Jackson routes the JSON "timestamp" member here, so it reaches put as a long rather than
		// through handleUnknownJsonKeyValuePair.
		put(PROPERTY_TIMESTAMP, timestamp);
	}

	public void setDeleted(boolean deleted) {
		put(PROPERTY_DELETED, deleted);
	}

	@Override
	public void setCreated(Long created) {
		put("created", created);
	}

	@Override
	public void setModified(Long modified) {
		put("modified", modified);
	}

	@Override
	public void setPrivacy(Integer privacy) {
		put("privacy", privacy);
	}

	@Override
	public void setGroupRemoteId(String groupRemoteId) {
		put("groupRemoteId", groupRemoteId);
	}

	@Override
	public void setStart(Long start) {
		put("start", start);
	}

	@Override
	public void setEnd(Long end) {
		put("end", end);
	}

	@Override
	public void setTimeZone(float timeZone) {
		put("timezone", timeZone);
	}

	@Override
	public void setValue(double value) {
		put("value", value);
	}

	@Override
	public void setSteps(Integer steps) {
		// Not a main property, so the value is kept in the secondary map.
		put("steps", steps);
	}

	@Override
	public void setWalkCalories(Float walkCalories) {
		put("walkCalories", walkCalories);
	}

	@Override
	public void setWeight(Float weight) {
		put("weight", weight);
	}

	@Override
	public void setDistance(Float distance) {
		put("distance", distance);
	}

	@Override
	public void setActiveCalories(Float activeCalories) {
		put("activeCalories", activeCalories);
	}

	@Override
	public void setBasalCalories(Float basalCalories) {
		put("basalCalories", basalCalories);
	}

	@Override
	public void setCalories(Float calories) {
		put("calories", calories);
	}

	@Override
	public void setMet(Float met) {
		put("met", met);
	}

	@Override
	public void setDuration(Double duration) {
		put("duration", duration);
	}

	@Override
	public void setRawHeartrateUri(String raw_heartrate_uri) {
		put("raw_heartrate_uri", raw_heartrate_uri);
	}

	@Override
	public void setTags(List<String> tags) {
		// Copied into a new list, so later changes to the caller's list do not reach the check-in.
		put(PROPERTY_TAGS, tags == null ? null : new ArrayList<Object>(tags));
	}

	@Override
	public void setLive(Boolean live) {
		put("live", live);
	}

	@Override
	public void setActiveDuration(Double activeDuration) {
		put("activeDuration", activeDuration);
	}

	@Override
	public void setPlace(Place place) {
		// toJsonValue turns the Place into a map, so getPlace later returns a new object built
		// from it, not this instance.
		put("place", place);
	}

	@Override
	public void setWith(List<UserPointer> with) {
		// toArray followed by toJsonValue turns each UserPointer into a map through Jackson,
		// giving a JSON-shaped list that parcels like the other values.
		put("with", with == null ? null : toJsonValue(with.toArray()));
	}

	@Override
	public void setNote(String note) {
		put("note", note);
	}

	/**
	 * The JSON "foods" member: the food maps as they are (FoodItem is a view over such a map).
	 */
	@JsonProperty("foods")
	private void setFoodsJson(List<Object> foods) {
		// The raw JSON list is stored as given, without a copy; non-map elements are kept here but
		// skipped by getFoods.
		put("foods", foods);
	}

	@Override
	public void setFoods(List<FoodItem> foodItems) {
		if (foodItems == null) {
			removeProperty("foods");
			return;
		}
		final List<Object> foods = new ArrayList<Object>(foodItems.size());
		for (FoodItem foodItem : foodItems) {
			// Each FoodItem's map is copied, so later edits to a FoodItem do not change this
			// check-in.
			foods.add(new LinkedHashMap<String, Object>(foodItem.getMap()));
		}
		put("foods", foods);
	}

	@Override
	public void setVersion(int version) {
		put("version", version);
	}

	@JsonProperty("waveform")
	@Override
	public void setWaveform(List<Double> waveformList) {
		// The list is copied, so the caller's list stays separate from the stored one.
		put("waveform", waveformList == null ? null : new ArrayList<Object>(waveformList));
	}

	@Override
	public void setProperty(String propertyName, Object propertyValue) {
		// Every overload below ends in put, so the declared parameter type does not decide the
		// stored type: setProperty("privacy", "2") stores Integer 2.
		put(propertyName, propertyValue);
	}

	@Override
	public void setProperty(String propertyName, Short propertyValue) {
		put(propertyName, propertyValue);
	}

	@Override
	public void setProperty(String propertyName, Byte propertyValue) {
		put(propertyName, propertyValue);
	}

	@Override
	public void setProperty(String propertyName, Integer propertyValue) {
		put(propertyName, propertyValue);
	}

	@Override
	public void setProperty(String propertyName, Long propertyValue) {
		put(propertyName, propertyValue);
	}

	@Override
	public void setProperty(String propertyName, Float propertyValue) {
		put(propertyName, propertyValue);
	}

	@Override
	public void setProperty(String propertyName, Double propertyValue) {
		put(propertyName, propertyValue);
	}

	@Override
	public void setProperty(String propertyName, Boolean propertyValue) {
		put(propertyName, propertyValue);
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
		put(propertyName, propertyValue);
	}

	@Override
	public void setProperty(String propertyName, List<Object> propertyValue) {
		// The list or map is stored by reference, unlike setTags and setWaveform, which copy
		// theirs.
		put(propertyName, propertyValue);
	}

	@Override
	public void setProperty(String propertyName, Map<String, Object> propertyValue) {
		put(propertyName, propertyValue);
	}

	@Override
	public void removeProperty(String propertyName) {
		// The name is removed from both maps; an absent name changes nothing.
		mPrimaryValues.remove(propertyName);
		mSecondaryValues.remove(propertyName);
	}

	// endregion MutableCheckIn

	@Override
	public String toString() {
		// Prints the merged map with primary members first, e.g. CheckIn{type=walk, timestamp=0,
		// note=x}.
		return "CheckIn" + getAllValues();
	}
}
