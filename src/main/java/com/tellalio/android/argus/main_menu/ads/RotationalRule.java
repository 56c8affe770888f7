package com.tellalio.android.argus.main_menu.ads;

/**
 * How the in-house banner set moves on to its next ad, as the "rotationRule" code of the app
 * settings names it.
 */
public enum RotationalRule {
    /** The banners rotate on a timer while shown. */
    CAROUSEL(0),
    /** The next banner is shown the next time the app opens. */
    ON_APP_OPEN(1),
    /** The next banner is shown each time the view is shown again. */
    ON_VIEW_REVISITED(2);

    private final int code;

    RotationalRule(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The rule of the given code; an unknown code gives {@link #CAROUSEL}.
     */
    public static RotationalRule fromInt(int code) {
        for (RotationalRule rule : values()) {
            if (rule.code == code) {
                return rule;
            }
        }
        return CAROUSEL;
    }
}
