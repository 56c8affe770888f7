/*
 * Shows a fixed explanation text under a toolbar in the shared activity-with-fragment layout. The
 * toolbar's back icon finishes the activity, the title goes into the toolbar's own text view, and
 * the layout's progress bar is hidden. Instead of a fragment, a padded TextView is added straight
 * into the container.
 */
package com.tellalio.android.sleeptime.info

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.tellalio.android.argus.R

/** Explains how the sleep clock works. */
class SleepTimeInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_fragment)

        val toolbar = findViewById<Toolbar>(R.id.main_menu_toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_with_fragment_toolbar_textview)!!.setText(R.string.sleep_time_info_title)
        findViewById<ProgressBar>(R.id.activity_with_fragment_progressbar)!!.visibility = View.GONE

        // Converts 16 density-independent pixels to device pixels, for example 32 on a screen with
        // density 2.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val text = TextView(this).apply {
            setText(R.string.sleep_time_info_text)
            setPadding(padding, padding, padding, padding)
        }
        findViewById<FrameLayout>(R.id.activity_with_fragment_container)!!.addView(text)
    }
}
