package com.tellalio.android.argus.workout_plans_v2.overview.adapter

/**
 * A row of the plan workout's detail list; [type] is its view type (0 set header, 1 exercise,
 * 2 rest footer, 3 list header).
 */
abstract class ListItem {
    abstract val type: Int
}

/** The number of sets above a circuit's exercises (type 0). */
class HeaderItem : ListItem() {
    override val type: Int
        get() = 0
    var text: String = ""
}

/** The rest after a circuit (type 2). */
class FooterItem : ListItem() {
    override val type: Int
        get() = 2
    var text: String = ""
}

/** The workout's length in minutes and its calories, at the top of the list (type 3). */
class ListHeaderItem : ListItem() {
    override val type: Int
        get() = 3
    var duration: String = ""
    var calories: String = ""
}
