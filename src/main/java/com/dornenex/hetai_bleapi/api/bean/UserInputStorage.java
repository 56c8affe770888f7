/*
 * Stores the user's height, gender, age, activity level and unit as separate keys in one private
 * SharedPreferences file, reached through getPrefs. Each setter writes asynchronously with
 * apply(), and each getter returns a fixed default while its key has never been written.
 */
package com.dornenex.hetai_bleapi.api.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInputStorage {
    private final Context context;

    public UserInputStorage(Context context) {
        this.context = context;
    }

    public void setHeight(float height) {
        getPrefs().edit().putFloat("height", height).apply();
    }

    public void setGender(int gender) {
        getPrefs().edit().putInt("gender", gender).apply();
    }

    public void settAge(int age) {
        getPrefs().edit().putInt("age", age).apply();
    }

    public void setActivity(int activity) {
        getPrefs().edit().putInt("activity", activity).apply();
    }



    public float getHeight() {
        // The defaults here and in the other getters (181f height, gender 1, age 28, activity 0,
        // unit 0) are returned only until the matching setter has stored a value.
        return getPrefs().getFloat("height", 181f);
    }

    public int getGender() {
        return getPrefs().getInt("gender", 1);
    }

    public int getAge() {
        return getPrefs().getInt("age", 28);
    }

    public int getActivity() {
        return getPrefs().getInt("activity", 0);
    }


    public void setUnit(int unit) {
        getPrefs().edit().putInt("unit", unit).apply();
    }

    public int getunit() {
        return getPrefs().getInt("unit", 0);
    }

    private SharedPreferences getPrefs() {
        // Every setter and getter calls this helper, so all of them read and write the same named
        // file in private mode.
        return context.getSharedPreferences("test", Context.MODE_PRIVATE);
    }
}
