package com.tellalio.android.argus.mealplans;

/**
 * A recipe filter bubble. A recipe matches a tag when its comma-separated tags hold
 * {@link #filterValue()}; an inverted tag ("no dairy") matches recipes without it.
 */
public interface MealTag {
    String displayName();

    /** The lower-case tag looked for in a recipe's tags. */
    String filterValue();

    boolean isInverted();
}
