package com.tellalio.android.argus.moreTab

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityBluetoothPairingBinding
import com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.framework.DisposableActivity

/**
 * Pairs the Jazz glucose meter: the user allows location and Bluetooth, presses the meter's
 * button, and the scan pairs the first meter found. A paired meter opens the paired-meter screen.
 */
class JazzPairingActivity : DisposableActivity() {

    private lateinit var binding: ActivityBluetoothPairingBinding
    private lateinit var viewModel: JazzBluetoothPairingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bluetooth_pairing)
        viewModel = ViewModelProviders.of(this).get(JazzBluetoothPairingViewModel::class.java)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        viewModel.setupDeviceManager(this)

        binding.toolbarBackArrow.text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        binding.toolbarBackArrow.setOnClickListener { viewModel.closeActivity(this) }
        binding.btnLocation.setOnClickListener { viewModel.onLocationDialogAccepted(this) }
        binding.btnBluetooth.setOnClickListener { viewModel.onBluetoothDialogAccepted(this) }
        binding.moreInfo.setOnClickListener { viewModel.showBluetoothActivity(this) }
        binding.notSeeingMeter.setOnClickListener { viewModel.showBluetoothActivity(this) }

        viewModel.goBackNavigation.observe(this, Observer { finish() })
        viewModel.locationPermissionHandler.observe(this, Observer {
            updatePermissionViews()
            viewModel.startScanIfPermissionsGiven(this)
        })
        viewModel.bluetoothPermssionHandler.observe(this, Observer { updatePermissionViews() })
        viewModel.startScanningAnimation.observe(this, Observer {
            binding.pairingMeterText.visibility = View.VISIBLE
            binding.bounceView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(600).withEndAction {
                binding.bounceView.animate().scaleX(1f).scaleY(1f).setDuration(600).start()
            }.start()
        })
        viewModel.paired.observe(this, Observer {
            binding.checkMarkView.visibility = View.VISIBLE
            viewModel.showPairedMeterActivity(this)
            finish()
        })
        updatePermissionViews()
    }

    override fun onResume() {
        super.onResume()
        viewModel.startScanIfPermissionsGiven(this)
    }

    override fun onPause() {
        viewModel.bgmManager?.stopScan()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.onActivityResult(this, requestCode, resultCode, data)
    }

    /** A granted step hides its button. */
    private fun updatePermissionViews() {
        binding.btnLocation.visibility = if (viewModel.hasLocationPermission(this)) View.GONE else View.VISIBLE
        binding.btnBluetooth.visibility = if (viewModel.isBluetoothTurnedOn(this)) View.GONE else View.VISIBLE
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, JazzPairingActivity::class.java))
        }
    }
}
