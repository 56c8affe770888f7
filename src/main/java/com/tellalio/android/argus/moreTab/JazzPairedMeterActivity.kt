/*
 * Lists the glucose meters paired with this device and lets the user pair another. onCreate binds
 * the layout and the pairing view model, and wires the back arrow and the "pair another" link.
 * onResume re-reads the paired devices each time the screen comes to the front, so the list and
 * the empty message match the current settings.
 */
package com.tellalio.android.argus.moreTab

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.bloodGlucoseMeter.BGMDeviceManagerSetting
import com.tellalio.android.argus.databinding.ActivityBluetoothPairedMeterBinding
import com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView

/**
 * The glucose meters paired with this device; "pair another" opens the pairing screen again.
 */
class JazzPairedMeterActivity : DisposableActivity() {

    /**
     * Set in onCreate before anything reads it.
     */
    private lateinit var binding: ActivityBluetoothPairedMeterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bluetooth_paired_meter)
        binding.viewModel = ViewModelProviders.of(this).get(JazzBluetoothPairingViewModel::class.java)

        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).apply {
            text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
            setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.pairAnotherMeter).setOnClickListener {
            JazzPairingActivity.start(this)
            // Finishing keeps this list off the back stack behind the pairing screen.
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Read here rather than in onCreate, so a meter paired while this screen was hidden shows
        // on return.
        val meters = BGMDeviceManagerSetting(this).pairedDevices
        // With no meters the message shows, and the list below still gets an adapter with no rows.
        findViewById<TextView>(R.id.emptyPairedMeters).visibility =
            if (meters.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        // A new adapter replaces the old one on each resume. Each row is the paired_meter_row
        // string formatted with the meter's id.
        findViewById<ListView>(R.id.pairedMetersList).adapter = ArrayAdapter(
            this, android.R.layout.simple_list_item_1,
            meters.map { getString(R.string.paired_meter_row, it.id) }
        )
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, JazzPairedMeterActivity::class.java))
        }
    }
}
