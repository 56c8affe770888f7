/*
 * Shows the meter pairing help layout with a pairing view model bound to it and a back arrow that
 * closes the screen. start opens it from a context.
 */
package com.tellalio.android.argus.moreTab

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityBluetoothMoreInfoBinding
import com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView

/**
 * Help for pairing the meter: how to put it in pairing mode and what to check when it is not found.
 */
class JazzBluetoothMoreInfoActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityBluetoothMoreInfoBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_bluetooth_more_info)
        // ViewModelProviders.of(this) scopes the view model to this activity, so it is kept across
        // rotation and is not shared with other activities.
        binding.viewModel = ViewModelProviders.of(this).get(JazzBluetoothPairingViewModel::class.java)
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).apply {
            // The icon map's entry for "arrow_left" becomes the text of a custom-font view, which
            // draws it as an icon.
            text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
            setOnClickListener { finish() }
        }
    }

    companion object {
        /**
         * The intent carries no extras; the screen reads nothing from it.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, JazzBluetoothMoreInfoActivity::class.java))
        }
    }
}
