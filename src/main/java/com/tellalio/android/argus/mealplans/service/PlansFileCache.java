/*
 * Reads and writes meal plan JSON files in a "mealplans" subfolder of the app's files directory.
 * Each file name joins a kind, "_v" and a version, with characters other than letters, digits,
 * underscore, dot and dash replaced. Specs use the kind "spec_" plus the plan name and the fixed
 * version "1". Reads are deferred Observables that emit the parsed value at most once and then
 * complete. Writes go through a temporary file and a rename, under the object's lock.
 */
package com.tellalio.android.argus.mealplans.service;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.Observable;

/**
 * Keeps the downloaded meal plan data as JSON files in the app's files folder, one file per data
 * version, so a new version is downloaded again. Reads complete empty when there is no file.
 */
public class PlansFileCache {
    private static final String LOG_TAG = PlansFileCache.class.getSimpleName();
    private static final String FOLDER = "mealplans";

    private final File folder;
    /**
     * Unknown JSON properties are ignored, so files with extra fields still parse.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public PlansFileCache(Context context) {
        this.folder = new File(context.getFilesDir(), FOLDER);
    }

    public Observable<List<MealPlanRecipe>> getRecipesFromFileCache(String version) {
        return read(file("recipes", version), new TypeReference<List<MealPlanRecipe>>() {
        });
    }

    public Observable<List<MealPlan>> getPlansFromFileCache(String version) {
        return read(file("plans", version), new TypeReference<List<MealPlan>>() {
        });
    }

    public Observable<MealPlanTest> getCachedMealPlanTest(String version) {
        return read(file("test", version), new TypeReference<MealPlanTest>() {
        });
    }

    public Observable<MealPlanSpec> getCachedMealPlanSpec(String name) {
        return read(file("spec_" + safe(name), "1"), new TypeReference<MealPlanSpec>() {
        });
    }

    public void updatePlansCache(List<MealPlan> plans, String version) {
        write(file("plans", version), plans);
    }

    public void updateRecipesCache(Collection<MealPlanRecipe> recipes, String version) {
        // Copies the collection into a list so it is written as a JSON array, which
        // getRecipesFromFileCache reads back as a list.
        write(file("recipes", version), new ArrayList<>(recipes));
    }

    public void updateCache(MealPlanTest test, String version) {
        write(file("test", version), test);
    }

    public void updateSpecCache(String name, MealPlanSpec spec) {
        write(file("spec_" + safe(name), "1"), spec);
    }

    private File file(String kind, String version) {
        // For example, kind "plans" and version "3" give mealplans/plans_v3.json.
        return new File(folder, kind + "_v" + safe(version) + ".json");
    }

    private static String safe(String name) {
        // Replaces each disallowed character with an underscore, so "low carb/2" becomes
        // "low_carb_2". String.valueOf turns a null name into the text "null".
        return String.valueOf(name).replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    private <T> Observable<T> read(File file, TypeReference<T> type) {
        return Observable.create(emitter -> {
            // Nothing runs until subscription. A missing file just completes without emitting a
            // value.
            if (file.exists()) {
                try {
                    T value = mapper.readValue(file, type);
                    if (value != null) {
                        emitter.onNext(value);
                    }
                } catch (IOException e) {
                    // A file that fails to parse is logged and deleted, so the next read completes
                    // empty instead of failing again. The error is not passed to the subscriber.
                    Log.w(LOG_TAG, "Dropping unreadable cache file " + file.getName(), e);
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
            emitter.onComplete();
        });
    }

    private synchronized void write(File file, Object value) {
        // A null value writes nothing and leaves any existing file in place.
        if (value == null) {
            return;
        }
        try {
            if (!folder.exists() && !folder.mkdirs()) {
                Log.w(LOG_TAG, "Could not create " + folder);
                return;
            }
            // The JSON goes to a temporary file first, so a failed serialization leaves the
            // previous file untouched until the rename replaces it.
            File temp = new File(folder, file.getName() + ".tmp");
            mapper.writeValue(temp, value);
            if (!temp.renameTo(file)) {
                Log.w(LOG_TAG, "Could not write " + file.getName());
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not write " + file.getName(), e);
        }
    }
}
