/*
 * Jackson maps one entry of the server's programs JSON onto the public fields by the names in
 * @JsonProperty, for example "weeks" into programWeeks. Unknown keys are skipped instead of
 * failing the read. The class is also Serializable, so a program can be passed whole between
 * components.
 */
package com.tellalio.android.argus.workoutplan.data.programs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A legacy workout plan program, as the programs list of the server gives it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataProgram implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized programs readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    public String programId;

    @JsonProperty("name")
    public String programName;

    @JsonProperty("description")
    public String programDescription;

    @JsonProperty("image")
    public String programImage;

    /**
     * Boxed, so a missing or null weeks value stays null.
     */
    @JsonProperty("weeks")
    public Integer programWeeks;

    @JsonProperty("level")
    public String programLevel;

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getProgramImage() {
        return programImage;
    }
}
