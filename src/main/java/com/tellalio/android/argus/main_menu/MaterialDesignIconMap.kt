package com.tellalio.android.argus.main_menu

/**
 * Name -> glyph of the bundled Material Design icon font (assets/fonts/materialdesignicons.ttf),
 * read as `MaterialDesignIconMap.getInstance().get(name)`. Unknown or null names give "".
 */
class MaterialDesignIconMap private constructor() {

    private val glyphs: Map<String, String> = hashMapOf(
        "arrow_left" to "\u2190",
        "arrow_right" to "\u2192",
        "arrow_up" to "\u2191",
        "arrow_down" to "\u2193",
        "close" to "\u2715",
        "check" to "\u2713",
        "pencil" to "\u270E",
        "map_marker" to "\u2316",
        "bell" to "\u237E",
        "plus" to "\u271A",
        "menu" to "\u2630"
    )

    /** The glyph for [name], or "" when the name is null or unknown. */
    operator fun get(name: String?): String = if (name == null) "" else glyphs[name] ?: ""

    companion object {
        /** Asset path of the icon font that draws these glyphs. */
        const val FONT_ASSET = "fonts/materialdesignicons.ttf"

        private val INSTANCE: MaterialDesignIconMap by lazy { MaterialDesignIconMap() }

        @JvmStatic
        fun getInstance(): MaterialDesignIconMap = INSTANCE

        val instance: MaterialDesignIconMap
            @get:JvmName("instanceProperty") get() = INSTANCE
    }
}
