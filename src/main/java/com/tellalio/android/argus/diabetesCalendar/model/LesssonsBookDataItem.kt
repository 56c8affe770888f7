package com.tellalio.android.argus.diabetesCalendar.model

import java.util.ArrayList

data class LesssonsBookDataItem(
        var listLessonModel: ArrayList<CurriculumLessonModel>,
        var week: Int,
        var title: String,
        var progress: Float?,
        var isCompleted: Boolean = false,
        var isLocked: Boolean = false
) {
        /**
         * A completed flag wins regardless of progress; otherwise only a progress of exactly 1f
         * counts as complete.
         */
        fun isProgressComplete() : Boolean {
                return if (isCompleted) {
                        true
                } else {
                        progress != null && progress == 1f
                }
        }

        /**
         * Throws if progress is null. Example: 0.425 becomes 42.5, rounded to "43".
         */
        fun percentageProgress() : String {
                return Math.round(progress!! * 100).toString()
        }
}
