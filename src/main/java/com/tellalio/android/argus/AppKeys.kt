/*
 * Holds short string identifiers for each app, exposed through @JvmField as plain static fields
 * that Java reads without getters.
 */
package com.tellalio.android.argus

object AppKeys {
    @JvmField
    val ARGUS_APP_KEY = "argus"

    @JvmField
    val FITNESS_BUDDY_APP_KEY = "FB"

    @JvmField
    val FITNESS_BUDDY_PLUS_APP_KEY = "FB+"

    @JvmField
    val CALORIE_MAMA_APP_KEY = "CM"

    @JvmField
    val SLEEP_TIME_APP_KEY = "sleep"

    @JvmField
    val GLUCOSE_BUDDY_APP_KEY = "GB"

    @JvmField
    val INSTANT_HEART_RATE_APP_KEY = "ihr"

    @JvmField
    val LIFE_COIN_APP_KEY = "LC"
}
