package com.tellalio.android.argus.main_menu

/**
 * Name -> glyph of the bundled Material Design icon font (assets/fonts/material_design_set.ttf),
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
        "map_marker" to "\u25CE",
        "bell" to "\u266A",
        "plus" to "\u271A",
        "menu" to "\u2630"
    )

    /** The glyph for [name], or "" when the name is null or unknown. */
    operator fun get(name: String?): String = if (name == null) "" else glyphs[name] ?: ""

    companion object {
        /** Asset path of the icon font that draws these glyphs. */
        const val FONT_ASSET = "fonts/material_design_set.ttf"

        private val INSTANCE: MaterialDesignIconMap by lazy { MaterialDesignIconMap() }

        @JvmStatic
        fun getInstance(): MaterialDesignIconMap = INSTANCE

        @get:JvmName("instanceProperty")
        val instance: MaterialDesignIconMap
            get() = INSTANCE
    }
}
