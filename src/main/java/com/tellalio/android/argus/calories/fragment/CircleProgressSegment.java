/*
 * Immutable value for one slice of a circular progress chart, holding calories, an angle in
 * degrees and a meal type, with value equality over all three.
 */
package com.tellalio.android.argus.calories.fragment;

/**
 * Holds data about a circle progress segment.
 */
public final class CircleProgressSegment {

    public final int calories;

    /**
     * Angle, in degrees.
     */
    public final int angle;

    public final String mealType;

    public CircleProgressSegment(int calories, int angle, String mealType) {
        this.calories = calories;
        // The public constructor takes a percentage, caps it at 100 and scales it to degrees with
        // truncating integer division: 50 gives 180, 150 gives 360, 33 gives 11880 / 100 = 118.
        this.angle = Math.min(angle, 100) * 360 / 100;
        // A null meal type is stored as an empty string.
        this.mealType = mealType == null ? "" : mealType;
    }

    public CircleProgressSegment withAngle(int angle) {
        // Takes degrees and stores them as given, capped at 360.
        return new CircleProgressSegment(calories, mealType, Math.min(angle, 360));
    }

    /**
     * The reordered parameters keep this degree-taking constructor's signature distinct from the
     * public percentage one.
     */
    private CircleProgressSegment(int calories, String mealType, int degrees) {
        this.calories = calories;
        this.angle = degrees;
        this.mealType = mealType == null ? "" : mealType;
    }

    @Override
    public String toString() {
        return String.format("CircleProgressSegment{calories=%d, angle=%d, mealType='%s'}",
                calories, angle, mealType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CircleProgressSegment that = (CircleProgressSegment) o;

        if (angle != that.angle) return false;
        if (calories != that.calories) return false;
        return mealType != null ? mealType.equals(that.mealType) : that.mealType == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal segments hash alike.
        int result = angle;
        result = 31 * result + calories;
        result = 31 * result + (mealType != null ? mealType.hashCode() : 0);
        return result;
    }
}
