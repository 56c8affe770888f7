package com.tellalio.android.argus.check_ins.details;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.tellalio.android.argus.api.model.ActivityDefinition;

/**
 * Works out the colors of the detail screens of an activity from its definition: the toolbar takes
 * the icon color, the background the definition's background color (the icon color when it has
 * none). When the background is light the colors are inverted: text and icons take the toolbar color
 * on the light background instead of white on the colored one.
 */
public final class DetailsBackgroundColorResolver {

    /** Used when there is no definition. */
    private static final int DEFAULT_COLOR = Color.rgb(0x3F, 0x51, 0xB5);
    /** Above this luminance a background counts as light. */
    private static final double LIGHT_LUMINANCE = 0.6;

    private DetailsBackgroundColorResolver() {
    }

    public static int getToolbarColor(ActivityDefinition activityDefinition) {
        if (activityDefinition == null) {
            return DEFAULT_COLOR;
        }
        int color = activityDefinition.getIconColor();
        return color == Color.BLACK ? DEFAULT_COLOR : color;
    }

    public static int getBackgroundColor(ActivityDefinition activityDefinition) {
        if (activityDefinition != null && activityDefinition.getBackground() != null) {
            try {
                return Color.parseColor(activityDefinition.getBackground().trim());
            } catch (IllegalArgumentException e) {
                // not a color: fall back to the toolbar color
            }
        }
        return getToolbarColor(activityDefinition);
    }

    /**
     * The status bar is the toolbar color darkened by a fifth.
     */
    public static int getStatusBarColorForLollipop(ActivityDefinition activityDefinition) {
        return ColorUtils.blendARGB(getToolbarColor(activityDefinition), Color.BLACK, 0.2f);
    }

    /**
     * @return whether the background is light, so content is drawn in the toolbar color on it.
     */
    public static boolean shouldColorsBeInverted(ActivityDefinition activityDefinition) {
        return ColorUtils.calculateLuminance(getBackgroundColor(activityDefinition)) > LIGHT_LUMINANCE;
    }

    /**
     * The icon color of the action button: white on a dark background, the toolbar color on a light
     * one.
     */
    public static int getFabIconColor(ActivityDefinition activityDefinition) {
        return shouldColorsBeInverted(activityDefinition) ? getToolbarColor(activityDefinition) : Color.WHITE;
    }

    /**
     * Charts sit on the background lightened by a tenth.
     */
    public static int getChartBackgroundColor(ActivityDefinition activityDefinition) {
        return ColorUtils.blendARGB(getBackgroundColor(activityDefinition), Color.WHITE, 0.1f);
    }
}
