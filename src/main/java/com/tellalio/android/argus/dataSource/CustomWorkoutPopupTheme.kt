/*
 * Holds the colors, texts, product ids, links and analytics maps for a popup with a title, two
 * messages, an exit button and a premium button.
 */
package com.tellalio.android.argus.dataSource

data class CustomWorkoutPopupTheme(
    //background
    var backgroundColor: Int,
    //title
    var title: String,
    //textMessage2
    var textMessage2Text: String,
    var textMessage2Color: Int,
    //textMessage1
    var textMessage1Text: String,
    var textMessage1Color: Int,
    //exitBtn
    var exitBtnText: String,
    var exitBtnTextColor: Int,
    var exitBtnAnalytics: HashMap<String, Any>,
    //premiumBtn
    var premiumBtnAnalytics: HashMap<String, Any>,
    var premiumBtnProductId: String,
    var premiumBtnBackground: Int,
    var premiumBtnText2: String,
    var premiumBtnText2Color: Int,
    var premiumBtnText: String,
    var premiumBtnTextColor: Int,
    var premiumBtnSubscription: String,
    var premiumBtnUrl: String,
) {
    /**
     * Fills every property with 0, an empty string or a fresh empty map, so an instance can be
     * created first and its var properties set one at a time afterwards.
     */
    constructor() : this(
        0, "", "", 0, "", 0,
        "", 0, hashMapOf(), hashMapOf(), "", 0, "", 0,"", 0,"", ""
    )
}
