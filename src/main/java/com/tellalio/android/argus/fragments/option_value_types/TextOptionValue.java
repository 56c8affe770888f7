package com.tellalio.android.argus.fragments.option_value_types;

import android.net.Uri;

/**
 * A row that shows a text; tapping it hands its launch uri to the options listener.
 */
public class TextOptionValue extends OptionValue<CharSequence> {
    private final Uri launchUri;

    public TextOptionValue(int id, boolean enabled, CharSequence title, CharSequence value, Uri launchUri) {
        super(id, enabled, title, value);
        this.launchUri = launchUri;
    }

    public Uri getLaunchUri() {
        return launchUri;
    }
}
