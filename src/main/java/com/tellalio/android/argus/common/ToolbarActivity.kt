package com.tellalio.android.argus.common

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * An activity whose layout holds a toolbar (R.id.toolbar) with a centred title text view
 * (R.id.toolbar_text_view_title). Call [setupActionBar] after setContentView.
 */
abstract class ToolbarActivity : DisposableActivity() {

    lateinit var toolbar: Toolbar
        protected set

    lateinit var toolbarTitleView: TextView
        protected set

    /**
     * Makes the toolbar the action bar with an up arrow that goes back; the title is shown in the
     * title text view instead of the action bar's own title.
     */
    protected fun setupActionBar(title: String) {
        toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbarTitleView = findViewById<TextView>(R.id.toolbar_text_view_title)!!
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbarTitleView.text = title
    }
}
