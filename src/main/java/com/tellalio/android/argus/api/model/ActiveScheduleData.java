/*
 * Holds one active workout schedule read from JSON and passed around as a Parcelable. Jackson
 * builds it through the annotated constructor, which also drops duplicate workout days. The Parcel
 * constructor and writeToParcel carry the same eight fields in the same order. getDays turns the
 * stored day numbers into three-letter day names.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveScheduleData extends AbstractAPIObject
{
    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<ActiveScheduleData> CREATOR = new Creator<ActiveScheduleData>()
    {
        @Override
        public ActiveScheduleData createFromParcel(Parcel in)
        {
            return new ActiveScheduleData(in);
        }

        @Override
        public ActiveScheduleData[] newArray(int size)
        {
            return new ActiveScheduleData[size];
        }
    };

    @JsonProperty("id")
    private Long mId;

    @JsonProperty("program_id")
    private Long mProgramId;

    @JsonProperty("program_name")
    private String mProgramName;

    @JsonProperty("program_desc")
    private String mProgramDesc;

    @JsonProperty("experience")
    private String mExperience;

    @JsonProperty("goal")
    private String mGoal;

    @JsonProperty("start_date")
    private String mStartDate;

    /**
     * Day numbers are kept as strings; Jackson is told to build an ArrayList of String for them.
     */
    @JsonProperty("workout_days")
    @JsonDeserialize(as = ArrayList.class, contentAs = String.class)
    private List<String> mWorkoutDays;

    @JsonProperty("id")
    public Long getId()
    {
        return mId;
    }

    @JsonProperty("program_id")
    public Long getProgramId()
    {
        return mProgramId;
    }

    @JsonProperty("program_name")
    public String getProgramName()
    {
        return mProgramName;
    }

    @JsonProperty("program_desc")
    public String getProgramDesc()
    {
        return mProgramDesc;
    }

    @JsonProperty("experience")
    public String getExperience()
    {
        return mExperience;
    }

    @JsonProperty("goal")
    public String getGoal()
    {
        return mGoal;
    }

    @JsonProperty("start_date")
    public String getStartDate()
    {
        return mStartDate;
    }

    @JsonProperty("workout_days")
    public List<String> getWorkoutDays()
    {
        return mWorkoutDays;
    }

    /**
     * Jackson passes each JSON value here, with missing keys arriving as null. The day list is
     * then replaced by a de-duplicated copy, so its order no longer follows the JSON.
     */
    @JsonCreator
    public ActiveScheduleData(@JsonProperty("id") Long id,
                              @JsonProperty("program_id") Long programId,
                              @JsonProperty("program_name") String programName,
                              @JsonProperty("program_desc") String programDesc,
                              @JsonProperty("experience") String experience,
                              @JsonProperty("goal") String goal,
                              @JsonProperty("start_date") String startDate,
                              @JsonProperty("workout_days") List<String> workoutDays)
    {
        this.mId = id;
        this.mProgramId = programId;
        this.mProgramName = programName;
        this.mProgramDesc = programDesc;
        this.mExperience = experience;
        this.mGoal = goal;
        this.mStartDate = startDate;
        this.mWorkoutDays = workoutDays;
        
        mWorkoutDays = removeDuplicates(mWorkoutDays);
        Log.i("ActiveScheduleData: mid ", "" + mId);
    }

    /**
     * A null list stays null. Going through a HashSet drops repeats but also loses order:
     * ["1","3","1"] becomes two entries in an unspecified order.
     */
    private List<String> removeDuplicates(List<String> workoutDays)
    {
        if (workoutDays == null)
        {
            return null;
        }
        // Removing all duplicates
        Set<String> set = new HashSet<>(workoutDays);
        workoutDays = new ArrayList<>(set);
        return workoutDays;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misaligns every later field. No de-duplication happens here, so the list is whatever was
     * written.
     */
    protected ActiveScheduleData(Parcel in)
    {
        mId = ParcelHelper.readNullableLong(in);
        mProgramId = ParcelHelper.readNullableLong(in);
        mProgramName = ParcelHelper.readNullableString(in);
        mProgramDesc = ParcelHelper.readNullableString(in);
        mExperience = ParcelHelper.readNullableString(in);
        mGoal = ParcelHelper.readNullableString(in);
        mStartDate = ParcelHelper.readNullableString(in);
        mWorkoutDays = (ArrayList<String>) ParcelHelper.readStringList(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        ParcelHelper.writeNullable(dest, mId);
        ParcelHelper.writeNullable(dest, mProgramId);
        ParcelHelper.writeNullable(dest, mProgramName);
        ParcelHelper.writeNullable(dest, mProgramDesc);
        ParcelHelper.writeNullable(dest, mExperience);
        ParcelHelper.writeNullable(dest, mGoal);
        ParcelHelper.writeNullable(dest, mStartDate);
        ParcelHelper.writeStringList(dest, mWorkoutDays);
    }

    @JsonIgnore
    public List<String> getDays()
    {

        List<String> days = new ArrayList<>(4);
        String day = "";

        for (int i = 0 ; i < mWorkoutDays.size() ; i++)
        {

            switch (Integer.parseInt(mWorkoutDays.get(i)))
            {
                case 0:
                    day = "SUN";
                    break;
                case 1:
                    day = "MON";
                    break;
                case 2:
                    day = "TUE";
                    break;
                case 3:
                    day = "WED";
                    break;
                case 4:
                    day = "THU";
                    break;
                case 5:
                    day = "FRI";
                    break;
                case 6:
                    day = "SAT";
                    break;
                default:
                    day = "";
                    break;
            }
            days.add(day);
        }


        return days;
    }
}
