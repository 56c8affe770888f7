/*
 * Wraps a CheckIn and writes to it in place. The new-check-in constructor attaches the current
 * user id, a fresh remote id and now as the timestamp; the editing constructor leaves the given
 * CheckIn as it is. Values, tags, social data and group id go straight onto the wrapped object,
 * and build returns that same object.
 */
package com.tellalio.android.argus.addmulticheckin.model;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.UserProfile;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds one check-in of the multi check-in form: a new one of a type, or an existing one being
 * edited. Values are the check-in's properties ("value", "systolic", ...).
 */
public class CheckinBuilder {

    public final String type;
    private final CheckIn checkIn;
    private final UserProfile profile;

    /** A new check-in of the type (and subtype), owned by the current user. */
    public CheckinBuilder(String type, UserProfile profile, String subtype) {
        this.type = type;
        this.profile = profile;
        this.checkIn = new CheckIn(type, subtype);
        APIObjectUtils.tryAttachCurrentUserIdToCheckIn(checkIn);
        checkIn.setRemoteId(APIObjectUtils.generateNewRemoteId());
        setTimestamp(new Date());
    }

    /** Edits an existing check-in. */
    public CheckinBuilder(CheckIn checkIn, UserProfile profile) {
        this.type = checkIn.getType();
        this.profile = profile;
        this.checkIn = checkIn;
    }

    public void setValue(String key, Object value) {
        // A null value removes the key, so getValue then returns null and isCompleted counts it as
        // missing. Every Number is stored as a double, so Integer 120 becomes 120.0.
        if (value == null) {
            checkIn.removeProperty(key);
        } else if (value instanceof Number) {
            checkIn.setProperty(key, (Object) ((Number) value).doubleValue());
        } else {
            checkIn.setProperty(key, value);
        }
    }

    public Object getValue(String key) {
        return checkIn.containsProperty(key) ? checkIn.getProperty(key) : null;
    }

    public void removeValue(String key) {
        checkIn.removeProperty(key);
    }

    /** True when the check-in holds its main values (both pressures, or the value / carbs). */
    public boolean isCompleted() {
        // For example, a bloodpressure check-in holding only systolic 120 is not complete.
        // consumedcalories is judged by totalCarbs alone, never by value.
        switch (type) {
            case "bloodpressure":
                return getValue("systolic") != null && getValue("diastolic") != null;
            case "consumedcalories":
                return getValue("totalCarbs") != null;
            default:
                return getValue("value") != null;
        }
    }

    public void setTimestamp(Date date) {
        // A null date means now, and timestamp and start get the same milliseconds.
        long time = date != null ? date.getTime() : System.currentTimeMillis();
        checkIn.setTimestamp(time);
        checkIn.setStart(time);
        TimeZone zone = profile != null ? profile.getTimeZone() : TimeZone.getDefault();
        // The offset is hours as a float, taken at that instant so daylight saving applies:
        // 19800000 ms gives 5.5. Without a profile the device's default zone is used.
        checkIn.setTimeZone(zone.getOffset(time) / 3600000f);
    }

    public long getTitmestamp() {
        return checkIn.getTimeStamp();
    }

    public void setTags(List<String> tags) {
        checkIn.setTags(tags);
    }

    public void setSocialData(CheckInSocialDataBundle socialData) {
        if (socialData != null) {
            socialData.addCheckInSocialData(checkIn);
        }
    }

    public void setGroupId(String groupId) {
        checkIn.setGroupRemoteId(groupId);
    }

    public String getId() {
        return checkIn.getId();
    }

    public CheckIn build() {
        return checkIn;
    }
}
