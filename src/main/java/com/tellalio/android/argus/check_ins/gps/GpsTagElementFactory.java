package com.tellalio.android.argus.check_ins.gps;

import com.tellalio.android.argus.api.model.UnitsType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The figures GPS screen tiles can show, in the pages of the customize keyboard, with captions and
 * sample values in the given units.
 */
public final class GpsTagElementFactory {

    public static final String DURATION = "duration";
    public static final String DISTANCE = "distance";
    public static final String SPEED = "speed";
    public static final String PACE = "pace";
    public static final String CALORIES = "calories";
    public static final String STEPS = "steps";
    public static final String HEART_RATE = "heartrate";
    /** Navigation tiles of the keyboard: to the next and the previous page. */
    public static final String ARROW_FORWARD = "arrow-forward";
    public static final String ARROW_BACK = "arrow-back";

    private static final List<List<String>> PAGES = Arrays.asList(
            Arrays.asList(DURATION, DISTANCE, SPEED, PACE, ARROW_FORWARD),
            Arrays.asList(CALORIES, STEPS, HEART_RATE, ARROW_BACK));

    private final UnitsType mUnitsType;

    private GpsTagElementFactory(UnitsType unitsType) {
        mUnitsType = unitsType != null ? unitsType : UnitsType.DEFAULT;
    }

    public static GpsTagElementFactory getInstance(UnitsType unitsType) {
        return new GpsTagElementFactory(unitsType);
    }

    /**
     * @return the figure with the id (new element), or the duration for an unknown id.
     */
    public GpsTextViewHolderElement getElement(String id) {
        boolean metric = mUnitsType == UnitsType.METRIC;
        String tag = id != null ? id : DURATION;
        switch (tag) {
            case DISTANCE:
                return new GpsTextViewHolderElement(DISTANCE, "DISTANCE", "3.20", metric ? "km" : "mi");
            case SPEED:
                return new GpsTextViewHolderElement(SPEED, "SPEED", "9.6", metric ? "km/h" : "mph");
            case PACE:
                return new GpsTextViewHolderElement(PACE, "PACE", "6:15", metric ? "min/km" : "min/mi");
            case CALORIES:
                return new GpsTextViewHolderElement(CALORIES, "CALORIES", "240", "kcal");
            case STEPS:
                return new GpsTextViewHolderElement(STEPS, "STEPS", "3500", "steps");
            case HEART_RATE:
                return new GpsTextViewHolderElement(HEART_RATE, "HEART RATE", "128", "bpm");
            case ARROW_FORWARD:
                return new GpsTextViewHolderElement(ARROW_FORWARD, "MORE", "", "");
            case ARROW_BACK:
                return new GpsTextViewHolderElement(ARROW_BACK, "BACK", "", "");
            case DURATION:
            default:
                return new GpsTextViewHolderElement(DURATION, "DURATION", "20:00", "");
        }
    }

    /**
     * @return the figures of a keyboard page (new elements), empty past the last page.
     */
    public ArrayList<GpsTextViewHolderElement> getFragmentDataByPosition(int position) {
        ArrayList<GpsTextViewHolderElement> elements = new ArrayList<>();
        if (position >= 0 && position < PAGES.size()) {
            for (String id : PAGES.get(position)) {
                elements.add(getElement(id));
            }
        }
        return elements;
    }

    /**
     * @return the keyboard page holding the figure, or 0.
     */
    public int getFragmentIndexWithTag(String tag) {
        for (int i = 0; i < PAGES.size(); i++) {
            if (PAGES.get(i).contains(tag)) {
                return i;
            }
        }
        return 0;
    }

    public int getPagesCount() {
        return PAGES.size();
    }
}
