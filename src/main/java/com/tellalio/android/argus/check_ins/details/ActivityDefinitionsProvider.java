package com.tellalio.android.argus.check_ins.details;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The definitions of the activities a user can log (type, subtype, title, colors, values, goal),
 * read once from the asset {@value #ASSET_NAME}.
 */
public final class ActivityDefinitionsProvider {
    private static final String LOG_TAG = "ActivityDefinitionsProvider";
    static final String ASSET_NAME = "activities.json";

    private static volatile ActivityDefinitionsProvider sInstance;

    private final List<ActivityDefinition> mActivities;

    private ActivityDefinitionsProvider(List<ActivityDefinition> activities) {
        mActivities = Collections.unmodifiableList(activities);
    }

    public static ActivityDefinitionsProvider getInstance() {
        if (sInstance == null) {
            synchronized (ActivityDefinitionsProvider.class) {
                if (sInstance == null) {
                    sInstance = new ActivityDefinitionsProvider(load(AppContextProvider.getContext()));
                }
            }
        }
        return sInstance;
    }

    private static List<ActivityDefinition> load(Context context) {
        if (context == null) {
            Log.w(LOG_TAG, "No context to read the activity definitions from");
            return new ArrayList<>();
        }
        try (InputStream stream = context.getAssets().open(ASSET_NAME)) {
            List<ActivityDefinition> definitions = ObjectMapperProvider.getSharedJsonInstance()
                    .readValue(stream, new TypeReference<List<ActivityDefinition>>() { });
            return definitions != null ? new ArrayList<>(definitions) : new ArrayList<>();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not read the activity definitions!", e);
            return new ArrayList<>();
        }
    }

    /**
     * @return every activity definition, in the order of the asset.
     */
    public List<ActivityDefinition> getActivities() {
        return mActivities;
    }

    /**
     * @param type    the check-in type.
     * @param subtype the subtype, or null. A definition for the type without a subtype is returned
     *                when none matches the subtype.
     * @return the definition, or null when the type is unknown.
     */
    public ActivityDefinition getActivityForType(String type, String subtype) {
        if (type == null) {
            return null;
        }
        ActivityDefinition typeOnly = null;
        for (ActivityDefinition definition : mActivities) {
            if (!type.equals(definition.getType())) {
                continue;
            }
            String definitionSubtype = definition.getSubtype();
            if (subtype != null ? subtype.equals(definitionSubtype) : definitionSubtype == null) {
                return definition;
            }
            if (definitionSubtype == null && typeOnly == null) {
                typeOnly = definition;
            }
        }
        return typeOnly;
    }
}
