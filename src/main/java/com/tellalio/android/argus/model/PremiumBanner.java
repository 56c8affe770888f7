/*
 * Immutable holder for a premium banner's text, button label and background color string, any of
 * which may be null.
 */
package com.tellalio.android.argus.model;

import androidx.annotation.Nullable;

public class PremiumBanner {

    @Nullable
    public final String bannerText;

    @Nullable
    public final String buttonText;

    @Nullable
    public final String backgroundColor;

    /**
     * The arguments come color first, then banner text, then button text.
     */
    public PremiumBanner(String backgroundColor, String bannerText, String buttonText) {
        this.backgroundColor = backgroundColor;
        this.bannerText = bannerText;
        this.buttonText = buttonText;
    }
}
