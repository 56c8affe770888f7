package com.tellalio.android.argus.calories.model;

/**
 * A sample food of the calories intro: its name, calories and picture.
 */
public class FoodValues {
    private String name;
    private String calorie;
    private int image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
