/*
 * Maps each figure id to a decorator that fills a tile. decorate takes the caption and unit from
 * the GpsTagElementFactory element for the decorator's id and remembers the units. Each
 * step-counter update then asks the subclass for a value from the check-in and shows "--" when
 * there is no check-in or no value. The singleton map holds one instance of each decorator, so a
 * decorator keeps the units of its latest decorate call.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.timeline.formatters.DistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.SpeedFormatter;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The decorators of the GPS screen figures, by figure id (see {@link GpsTagElementFactory}).
 * "argus-gps-duration-full" shows the duration with hours always present.
 */
public final class TextViewDecoratorsFactory {

    public static final String DURATION_FULL = "argus-gps-duration-full";

    private static final TextViewDecoratorsFactory INSTANCE = new TextViewDecoratorsFactory();

    /**
     * Filled only in the constructor with eight entries; any other id, such as ARROW_FORWARD or
     * ARROW_BACK, makes getDecorator return null.
     */
    private final Map<String, DetailedViewDecorator> mDecorators = new HashMap<>();

    private TextViewDecoratorsFactory() {
        mDecorators.put(GpsTagElementFactory.DURATION, new DurationDecorator(false));
        // The full variant also passes DURATION as its id, so its caption and unit match the plain
        // duration tile; only the formatter flag differs.
        mDecorators.put(DURATION_FULL, new DurationDecorator(true));
        mDecorators.put(GpsTagElementFactory.DISTANCE, new DistanceDecorator());
        mDecorators.put(GpsTagElementFactory.SPEED, new SpeedDecorator());
        mDecorators.put(GpsTagElementFactory.PACE, new PaceDecorator());
        mDecorators.put(GpsTagElementFactory.CALORIES, new PropertyDecorator(GpsTagElementFactory.CALORIES, "calories"));
        // The heart-rate tile shows the check-in's "averageHeartRate" property, rounded.
        mDecorators.put(GpsTagElementFactory.HEART_RATE, new PropertyDecorator(GpsTagElementFactory.HEART_RATE, "averageHeartRate"));
        mDecorators.put(GpsTagElementFactory.STEPS, new StepsDecorator());
    }

    public static TextViewDecoratorsFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @return the decorator of the figure, or null for an unknown id.
     */
    public DetailedViewDecorator getDecorator(String id) {
        return mDecorators.get(id);
    }

    /**
     * Caption and unit from the figure's element; subclasses show the value.
     */
    private abstract static class BaseDecorator implements DetailedViewDecorator {
        private final String mId;
        /**
         * This stays DEFAULT until decorate runs. It is overwritten on each decorate call and read
         * by the value methods that depend on units.
         */
        protected UnitsType mUnitsType = UnitsType.DEFAULT;

        BaseDecorator(String id) {
            mId = id;
        }

        @Override
        public void decorate(Context context, DetailedValue detailedValue, UnitsType unitsType) {
            mUnitsType = unitsType != null ? unitsType : UnitsType.DEFAULT;
            GpsTextViewHolderElement element = GpsTagElementFactory.getInstance(mUnitsType).getElement(mId);
            detailedValue.getDescriptionView().setText(element.getDescription());
            detailedValue.getUnitView().setText(element.getMockUnit());
        }

        @Override
        public void onNewMotionProcessorStepCounterDetails(DetailedValue detailedValue, double totalNumberOfSteps,
                                                           MotionProcessorStepCounterDetail[] newStepCounterDetails, CheckIn checkIn) {
            // A subclass's value is computed only when a check-in exists; a null result, such as
            // pace with no distance or a missing property, also shows "--".
            CharSequence value = checkIn != null ? value(checkIn, totalNumberOfSteps) : null;
            detailedValue.setValue(value != null ? value : "--");
        }

        abstract CharSequence value(CheckIn checkIn, double totalNumberOfSteps);

        static double activeSeconds(CheckIn checkIn) {
            // Active duration takes precedence over total duration; for example, no active
            // duration and a duration of 1800 gives 1800 s, and both null gives 0.
            Double duration = checkIn.getActiveDuration() != null ? checkIn.getActiveDuration() : checkIn.getDuration();
            return duration != null ? duration : 0;
        }
    }

    private static final class DurationDecorator extends BaseDecorator {
        private final DurationFormatter mFormatter;

        DurationDecorator(boolean full) {
            super(GpsTagElementFactory.DURATION);
            mFormatter = new DurationFormatter(full);
        }

        @Override
        CharSequence value(CheckIn checkIn, double totalNumberOfSteps) {
            return mFormatter.format(activeSeconds(checkIn));
        }
    }

    private static final class DistanceDecorator extends BaseDecorator {
        DistanceDecorator() {
            super(GpsTagElementFactory.DISTANCE);
        }

        @Override
        CharSequence value(CheckIn checkIn, double totalNumberOfSteps) {
            // The formatter is built on each call so that it uses the units set by the latest
            // decorate. A missing distance is formatted as 0 rather than shown as "--".
            DistanceFormatter formatter = new DistanceFormatter(mUnitsType, false);
            return checkIn.getDistance() != null ? formatter.format(checkIn.getDistance()) : formatter.format(0);
        }
    }

    private static final class SpeedDecorator extends BaseDecorator {
        SpeedDecorator() {
            super(GpsTagElementFactory.SPEED);
        }

        @Override
        CharSequence value(CheckIn checkIn, double totalNumberOfSteps) {
            double seconds = activeSeconds(checkIn);
            double meters = checkIn.getDistance() != null ? checkIn.getDistance() : 0;
            SpeedFormatter formatter = new SpeedFormatter();
            formatter.setUnitsType(mUnitsType);
            formatter.setIncludeUnits(false);
            // The formatter gets meters per second; for example, 3200 m in 1200 s gives about
            // 2.67. Zero seconds passes 0 instead of dividing by zero.
            return formatter.format(seconds > 0 ? meters / seconds : 0);
        }
    }

    /**
     * Minutes per kilometer or mile.
     */
    private static final class PaceDecorator extends BaseDecorator {
        PaceDecorator() {
            super(GpsTagElementFactory.PACE);
        }

        @Override
        CharSequence value(CheckIn checkIn, double totalNumberOfSteps) {
            double seconds = activeSeconds(checkIn);
            double meters = checkIn.getDistance() != null ? checkIn.getDistance() : 0;
            double unitMeters = mUnitsType == UnitsType.METRIC ? DistanceFormatter.METERS_IN_KILOMETER : DistanceFormatter.METERS_IN_MILE;
            // Without distance this returns null, so the tile shows "--". The check also keeps the
            // next division from dividing by zero.
            if (meters <= 0) {
                return null;
            }
            // Seconds per unit = seconds / (meters / unitMeters). For example, metric, 1875 s over
            // 5000 m gives 5 units, 375 s and "6:15". Minutes are not capped, so 3725 s gives
            // "62:05".
            long secondsPerUnit = Math.round(seconds / (meters / unitMeters));
            return String.format(Locale.US, "%d:%02d", secondsPerUnit / 60, secondsPerUnit % 60);
        }
    }

    private static final class StepsDecorator extends BaseDecorator {
        StepsDecorator() {
            super(GpsTagElementFactory.STEPS);
        }

        @Override
        CharSequence value(CheckIn checkIn, double totalNumberOfSteps) {
            // The count comes from the step total argument, not from the check-in; for example,
            // 3499.6 rounds to "3500".
            return String.valueOf(Math.round(totalNumberOfSteps));
        }
    }

    /**
     * A numeric property of the check-in, rounded.
     */
    private static final class PropertyDecorator extends BaseDecorator {
        private final String mProperty;

        PropertyDecorator(String id, String property) {
            super(id);
            mProperty = property;
        }

        @Override
        CharSequence value(CheckIn checkIn, double totalNumberOfSteps) {
            Number value = checkIn.getPropertyAsNumber(mProperty);
            // An absent property gives null and so "--". Math.round rounds halves up, so 127.5
            // shows "128".
            return value != null ? String.valueOf(Math.round(value.doubleValue())) : null;
        }
    }
}
