/*
 * A plain serializable holder for one exercise instruction step, read and written through its
 * getters and setters.
 */
package com.tellalio.android.argus.workoutplan.data.programs;

import java.io.Serializable;

/**
 * One instruction step of an exercise: its number, text and the picture that shows it.
 */
public class DataExerciseStep implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization accept steps written by a compatible
     * earlier form of the class.
     */
    private static final long serialVersionUID = 1L;

    private int step;
    private String description;
    private String imageName;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public String toString() {
        // Shows the step number and picture name but not the text.
        return "DataExerciseStep(" + step + ", " + imageName + ")";
    }
}
