/*
 * Holds one test question that Jackson reads from JSON, and carries it through a Parcel.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A question of the meal plan test, with its picture and its answers (answer N is "aN").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Question implements Parcelable {

    @JsonProperty("title")
    public String title;

    @JsonProperty("picture_url")
    public String pictureUrl;

    /**
     * Starts as an empty list, so a question with no answers in the JSON has zero answers rather
     * than a null list.
     */
    @JsonProperty("answers")
    public List<String> answers = new ArrayList<>();

    /**
     * Jackson uses this no-argument constructor before it fills the annotated fields.
     */
    public Question() {
    }

    /**
     * Reads the title, picture URL and answers in the order writeToParcel writes them; the two
     * methods must change together.
     */
    protected Question(Parcel in) {
        title = in.readString();
        pictureUrl = in.readString();
        answers = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(pictureUrl);
        dest.writeStringList(answers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
