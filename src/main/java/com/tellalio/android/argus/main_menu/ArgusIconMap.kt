package com.tellalio.android.argus.main_menu

/**
 * Name -> glyph of the bundled Argus icon font (assets/fonts/argus_set.ttf), read as
 * `ArgusIconMap.getInstance().get(name)`. Each glyph is a code point the font draws; a name that
 * is not in the map (or null) gives an empty string, so callers can show nothing for it.
 */
class ArgusIconMap private constructor() {

    private val glyphs: Map<String, String> = hashMapOf(
        // navigation and actions
        "close" to "\u2715",
        "cancel" to "\u2715",
        "argus-close2" to "\u2716",
        "next" to "\u203A",
        "prev" to "\u2039",
        "argus-back-arrow" to "\u2190",
        "magnifying-glass" to "\u26B2",
        "edit" to "\u270E",
        "import" to "\u21E9",
        "layers" to "\u2630",
        "settings" to "\u2699",
        "lock" to "\u25D9",
        "add-activity" to "\u271A",
        "argus_plus" to "\u271A",
        "argus-share-more" to "\u2197",
        "argus-selected" to "\u2714",
        "argus-selected2" to "\u2713",
        "web-deselect-cover-photo" to "\u2612",
        "argus-calendar" to "\u25A6",
        "argus-photo-gallery" to "\u25A3",
        "argus_camera" to "\u25C9",
        "camera" to "\u25C9",
        "water" to "\u2248",
        "weight" to "\u2696",
        "argus_barcode" to "\u2590",
        "argus-bookmark" to "\u2690",
        "argus-bookmark-on" to "\u2691",
        "location" to "\u25CE",
        "argus-gps-duration-full" to "\u25CE",
        "argus-payment-processing" to "\u25D4",
        // branding and people
        "argus_logo" to "\u2B21",
        "argus-LC-logo" to "\u2B22",
        "hex" to "\u2B21",
        "argus_boy" to "\u2642",
        "argus-fb-girl" to "\u2640",
        "friends" to "\u263A",
        "FRIENDS_ICON_NAME" to "\u263A",
        "FOLLOW_ICON_NAME" to "\u2606",
        "FOLLOWING_ICON_NAME" to "\u2605",
        "ADD_FRIEND_ICON_NAME" to "\u271A",
        "tag-friends" to "\u263B",
        "argus-groups-on" to "\u2689",
        "newsfeed_chat" to "\u2709",
        "USER_CUSTOM_TAG" to "\u2691",
        // menu and features
        "highlights" to "\u2600",
        "premium" to "\u265B",
        "go_premium" to "\u265B",
        "gift" to "\u2740",
        "goals" to "\u2691",
        "trends" to "\u2197",
        "workout" to "\u2692",
        "devices-apps" to "\u2318",
        "googe_fit" to "\u2665",
        "HEALTH_AND_FITNESS" to "\u2695",
        "knowledge_base" to "\u2139",
        "technical_suggestion" to "\u2709",
        "report_bug" to "\u26A0",
        "argus-nav-challenges-off-2" to "\u2655",
        "argus-body-metrics" to "\u2696",
        "argus-weight" to "\u2696",
        "GB-bloodpressure" to "\u2661",
        "argus-heart-rate" to "\u2665",
        "HEART_FILLED" to "\u2665",
        "FB-favON" to "\u2665",
        "FB-favOFF" to "\u2661",
        "argus-GB-glucose2" to "\u25CF",
        "argus-GB-carbs" to "\u25D1",
        "argus-GB-medication" to "\u271A",
        "argus-ketones" to "\u25C8",
        "ate_late" to "\u263E",
        "smart-food-2" to "\u2615",
        // activity and food
        "steps" to "\u2690",
        "running" to "\u27A4",
        "lose-weight" to "\u2198",
        "gain-muscle" to "\u2197",
        "get-active" to "\u27B6",
        "protein" to "\u25C6",
        "oils" to "\u25CB",
        "grains" to "\u2042",
        "FB-arms" to "\u2732",
        "FB-chest" to "\u2B1F",
        "FB-core" to "\u25A3",
        "FB-lowerbody" to "\u25BC",
        "FB-bosuball" to "\u25D3",
        "FB-medicineball" to "\u25CF",
        "FB-resistancebend" to "\u223F"
    )

    /** The glyph for [name], or "" when the name is null or unknown. */
    operator fun get(name: String?): String = if (name == null) "" else glyphs[name] ?: ""

    /** True when the font has a glyph under [name]. */
    fun contains(name: String?): Boolean = name != null && glyphs.containsKey(name)

    companion object {
        const val ARGUS_SELECTED = "argus-selected"

        /** Asset path of the icon font that draws these glyphs. */
        const val FONT_ASSET = "fonts/argus_set.ttf"

        private val INSTANCE: ArgusIconMap by lazy { ArgusIconMap() }

        @JvmStatic
        fun getInstance(): ArgusIconMap = INSTANCE

        /** Kotlin callers also read it as `ArgusIconMap.instance`. */
        @get:JvmName("instanceProperty")
        val instance: ArgusIconMap
            get() = INSTANCE
    }
}
