/*
 * Hosts the profile screens: on creation it goes fullscreen, shows ProfileFragment and wires a
 * toolbar back arrow that finishes the activity. A child activity that returns RESULT_OK for
 * REQUEST_EXIT closes it as well.
 */
package com.tellalio.android.argus.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.UiUtils
import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : BaseFragmentActivity() {

    companion object {
        /**
         * Request code whose OK result closes this activity.
         */
        const val REQUEST_EXIT = 1001

        fun start(context: Context) =
                context.startActivity(Intent(context, ProfileActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        // Must run before initBackArrow, whose synthetic view lookups need this layout.
        setContentView(R.layout.activity_profile)
        push(ProfileFragment.newInstance())
        initBackArrow()
    }

    private fun initBackArrow() {
        // The done button is hidden, so only the arrow navigates from the toolbar here.
        donebtn.visibility = View.GONE
        toolbar_back_arrow.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        toolbar_back_arrow.setOnClickListener { finish() }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so that the closing transition runs with no animation.
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result is ignored.
        if(requestCode == REQUEST_EXIT && resultCode == Activity.RESULT_OK)
            finish()
    }
}
