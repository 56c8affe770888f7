/*
 * Opens a full-screen activity that hosts the lesson book fragment, with a toolbar back arrow that
 * closes it. start builds the launch intent with no extras. onCreate turns on full screen before
 * inflating the layout, then pushes the fragment and wires the arrow. Back navigation finishes the
 * activity without a transition animation.
 */
package com.tellalio.android.argus.lesson_book

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.diabetesCalendar.LessonBookFragment
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView

class LessonBookActivity : BaseFragmentActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LessonBookActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_lesson_book)
        push(LessonBookFragment.newInstance())

        initBackArrow()
    }

    private fun initBackArrow() {
        // The arrow is a font character looked up by key in the icon map, so the view must render
        // it with the icon font.
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
                .text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener { finish() }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Passing zero for both animation resources suppresses the exit transition after the
        // activity finishes.
        overridePendingTransition(0, 0)
    }

}
