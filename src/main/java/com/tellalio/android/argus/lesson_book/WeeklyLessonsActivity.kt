/*
 * Shows the lessons of one curriculum week in a full-screen activity. start packs the lesson list
 * as a parcelable array and the week number into the intent. onCreate reads both back under the
 * same keys, hands them to the weekly lessons fragment, titles the toolbar with the week and wires
 * a back arrow. It inflates the lesson book layout, so that layout must contain both the title
 * view and the back arrow ids used here.
 */
package com.tellalio.android.argus.lesson_book

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.diabetesCalendar.WeekelyLessonsFragment
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class WeeklyLessonsActivity : BaseFragmentActivity() {

    companion object {
        fun start(context: Context, curriculumLessons: ArrayList<CurriculumLessonModel>, weekNumber: Int) {
            val intent = Intent(context, WeeklyLessonsActivity::class.java)
            // These keys must match the ones read in onCreate exactly, including case, or the
            // extras come back empty.
            intent.putParcelableArrayListExtra("weeklyLessons", curriculumLessons)
            intent.putExtra("WeekNumber", weekNumber)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_lesson_book)

        // If the extra is absent this is null, and that null is passed on to the fragment
        // unchanged.
        val weeklyLessons = intent.getParcelableArrayListExtra<CurriculumLessonModel>("weeklyLessons")
        // A missing extra yields 0, so the title would then read "Week 0".
        val weekNumber: Int = intent.getIntExtra("WeekNumber", 0);
        push(WeekelyLessonsFragment.newInstance(weeklyLessons, weekNumber))
        // With weekNumber 3 the toolbar title becomes "Week 3".
        findViewById<XMLTypefaceTextView>(R.id.toolbar_text_view_title).text = "Week ${weekNumber}"
        initBackArrow()
    }

    private fun initBackArrow() {
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
                .text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener { finish() }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Zero animation resources remove the exit transition when navigating back.
        overridePendingTransition(0, 0)
    }

}
