/*
 * Immutable holder for a premium banner's background colour, banner text and button text, all set
 * once through the constructor.
 */
package com.tellalio.android.argus.calories.model;

public class PremiumBanner {

    public final String backgroundColor;
    public final String bannerText;
    public final String buttonText;

    public PremiumBanner(String backgroundColor, String bannerText, String buttonText) {
        this.backgroundColor = backgroundColor;
        this.bannerText = bannerText;
        this.buttonText = buttonText;
    }
}
