/*
 * Maps each check-in to a CheckInTimelineObject: the title comes from its activity definition, the
 * subtitle from a per-type formatter, the image from the first photo's URL, and the view factory
 * id from those results. Units come from setUnitsType or from a profile given to setUserProfile
 * and apply only to weight and distance subtitles created afterwards; tiles already made keep
 * their text. timestampInDays is also what APITimelineCursor uses to group check-ins into local
 * days.
 */
package com.tellalio.android.argus.check_ins.timeline;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.HoursDurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Turns check-ins into timeline tiles: one tile per check-in, titled by its activity and showing its
 * main value in the user's units; a check-in with a photo gets an image tile, a water check-in a
 * drink tile, one with only a note a text tile.
 */
public class TimelineObjectsFactory {

    /**
     * Milliseconds in a 24-hour day; the local zone offset is added before dividing by it.
     */
    private static final long MILLIS_IN_DAY = 24L * 60L * 60L * 1000L;

    private UnitsType mUnitsType = UnitsType.DEFAULT;
    private UserProfile mUserProfile;

    /**
     * @return a new factory with the default units.
     */
    public static TimelineObjectsFactory getDefaultFactory() {
        return new TimelineObjectsFactory();
    }

    public void setUnitsType(UnitsType unitsType) {
        mUnitsType = unitsType != null ? unitsType : UnitsType.DEFAULT;
    }

    public void setUserProfile(UserProfile userProfile) {
        mUserProfile = userProfile;
        // A null profile leaves the current units unchanged.
        if (userProfile != null) {
            setUnitsType(userProfile.getUnitsOrDefault());
        }
    }

    /**
     * Local days since the epoch of the check-in's time.
     */
    static long timestampInDays(ICheckIn checkIn) {
        long timestamp = checkIn.getTimeStamp();
        // Adds the default zone's offset at that instant, so days break at local midnight, and
        // floorDiv rounds down for negative values. Example: timestamp 86,400,000 with offset
        // -3,600,000 gives 82,800,000, which is day 0, while without the offset it would be day 1.
        return Math.floorDiv(timestamp + TimeZone.getDefault().getOffset(timestamp), MILLIS_IN_DAY);
    }

    /**
     * Adds the tiles of the check-ins, in their order, to the output.
     */
    public void createTimelineObjects(Collection<ICheckIn> checkIns, Collection<TimelineObject> out) {
        for (ICheckIn checkIn : checkIns) {
            // Null and deleted check-ins are skipped, so out can grow by fewer items than the
            // input holds.
            if (checkIn != null && !checkIn.isDeleted()) {
                out.add(createTimelineObject(checkIn));
            }
        }
    }

    private TimelineObject createTimelineObject(ICheckIn checkIn) {
        // Without a definition, the raw type string is the title.
        ActivityDefinition definition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype());
        CharSequence title = definition != null ? definition.getTitle() : checkIn.getType();
        CharSequence subtitle = formatValue(checkIn);
        String imageUrl = photoUrl(checkIn);
        int factoryId;
        // Priority order: a photo beats the drink type, and the drink type beats a note-only
        // check-in, so a drink with a photo gets the image tile.
        if (imageUrl != null) {
            factoryId = R.id.image_hexagon_view_factory;
        } else if ("drink".equals(checkIn.getType())) {
            factoryId = R.id.drink_hexagon_view_factory;
        } else if (subtitle == null && checkIn.getNote() != null) {
            factoryId = R.id.text_with_background_icon_hexagon_view_factory;
            subtitle = checkIn.getNote();
        } else {
            factoryId = R.id.title_subtitle_hexagon_view_factory;
        }
        return new CheckInTimelineObject(checkIn, timestampInDays(checkIn), title, subtitle, imageUrl, factoryId);
    }

    private static String photoUrl(ICheckIn checkIn) {
        // Only the first photo entry is used, and only when it is a map; its "url" entry is turned
        // into text with toString.
        List<Object> photos = checkIn.getPropertyAsList("photos");
        if (photos != null && !photos.isEmpty() && photos.get(0) instanceof Map) {
            Object url = ((Map<?, ?>) photos.get(0)).get("url");
            return url != null ? url.toString() : null;
        }
        return null;
    }

    /**
     * The main value of the check-in as text, or null when it has none.
     */
    private CharSequence formatValue(ICheckIn checkIn) {
        String type = checkIn.getType();
        if (type == null) {
            return null;
        }
        switch (type) {
            case "weight":
                // Weight depends on the current units; heart rate does not.
                return new WeightFormatter(mUnitsType).format(checkIn.getValue());
            case "heartrate":
                return new HeartRateFormatter().format(checkIn.getValue());
            case "steps":
                // Plain concatenation without grouping separators, for example 8500 gives "8500
                // steps".
                return checkIn.getSteps() != null ? checkIn.getSteps() + " steps" : null;
            case "sleepreport":
                return checkIn.getDuration() != null ? new HoursDurationFormatter().format(checkIn.getDuration()) : null;
            case "activity":
                // A positive distance wins; otherwise the active duration, or else the total
                // duration, is shown as a clock. Example: distance 0 and active duration 754 give
                // "12:34".
                if (checkIn.getDistance() != null && checkIn.getDistance() > 0) {
                    return new DynamicDistanceFormatter(mUnitsType, true).format(checkIn.getDistance());
                }
                Double duration = checkIn.getActiveDuration() != null ? checkIn.getActiveDuration() : checkIn.getDuration();
                return duration != null ? new DurationFormatter().format(duration) : null;
            default:
                // Other types show the value rounded to a whole number, for example 72.6 gives
                // "73", but only when the check-in has a "value" property.
                return checkIn.containsProperty("value") ? String.valueOf(Math.round(checkIn.getValue())) : null;
        }
    }
}
