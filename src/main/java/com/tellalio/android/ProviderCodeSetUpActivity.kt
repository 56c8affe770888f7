/*
 * Collects a promo code from the text field and submits it through validatePromoCode, inherited
 * from RedeemPromoCodeActivity, with or without the device's GPS position. onCreate reads the
 * launch flag and two AZB settings, and showData wires the close, editor and redeem handlers. The
 * redeem button has two modes, and its label is the only record of which one is active: in
 * code-entry mode it validates at once or switches the screen to a location notice, and once it
 * reads "Okay" it asks for fine location permission and then calls checkForLocation.
 * checkForLocation either reuses a cached fix in loc or registers
 * mLocationManagerLocationListener, which stores each fix and submits only the first one.
 */
package com.tellalio.android

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.UiUtils
import kotlinx.android.synthetic.main.activity_referral_code.*

open class ProviderCodeSetUpActivity : RedeemPromoCodeActivity() {
    // Filled from the PROMO_CODE extra (false when absent) and forwarded unchanged to every
    // validatePromoCode call.
    var postPromoCode :Boolean = false
    // Written only by the location listener; checkForLocation tests ::loc.isInitialized before
    // reading it.
    private lateinit var loc: Location
    // Set after the listener's first submission and never cleared here, so later GPS fixes only
    // refresh loc.
    private var postLocation :Boolean = false
    // Each initializeProgressBar call replaces this with a new, already shown dialog, which is
    // then handed to validatePromoCode.
    lateinit var progressBar: ProgressDialog
    private var providerCodePurchase :Boolean = false
    private var providerCodeLocationRequest :Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_referral_code)

        val intent = intent
        if (intent != null) {
            postPromoCode = intent.getBooleanExtra(PROMO_CODE, false)
            // The click handlers set up here read the two flags below. These flags are assigned a
            // few lines later, but still before the user can tap anything.
            showData()
        }

        providerCodePurchase =  AZB.getProviderCodePurchase()
        providerCodeLocationRequest =  AZB.getProviderCodeLocationRequest()


    }

    override fun onResume() {
        super.onResume()

        findViewById<EditText>(R.id.editText).requestFocus()
    }

    override fun onBackPressed() {
        KeyboardUtils.hideKeyboard(this)
        super.onBackPressed()
    }

    private fun checkForLocation(){



        if (isGPSEnabled()) {

            initializeProgressBar()

            // A fix kept from an earlier listener callback is used directly; otherwise the dialog
            // stays up while a first fix is awaited.
            if (::loc.isInitialized) {

                validatePromoCode(editText.text.toString(), loc.latitude,
                    loc.longitude, postPromoCode, providerCodePurchase, true, false, this@ProviderCodeSetUpActivity, progressBar)
            } else {
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // Requests updates at least 1000 ms apart with no minimum distance, delivered on
                // the calling thread's looper.
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000,
                    0F, mLocationManagerLocationListener, Looper.myLooper()
                )
            }
        } else {
            // With GPS off, the settings screen is opened and the listener is registered anyway,
            // so a fix that arrives after the user turns GPS on still triggers validation.
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))

            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                1000,
                0F, mLocationManagerLocationListener, Looper.myLooper()
            )
        }

    }

    protected var mLocationManagerLocationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            loc = location
            // Only the first fix triggers validation
            if (!postLocation) {
                // When coming from the GPS-off branch, no dialog has been created yet.
                if (!::progressBar.isInitialized){
                    initializeProgressBar()
                }
                // Uses the same arguments as the cached-fix path in checkForLocation, so both
                // routes submit identically.
                validatePromoCode(editText.text.toString(), loc.latitude,
                    loc.longitude, postPromoCode, providerCodePurchase, true, false, this@ProviderCodeSetUpActivity, progressBar)
                postLocation = true
            }

        }

        override fun onProviderDisabled(provider: String) {

        }

        override fun onProviderEnabled(provider: String) {

        }

        override fun onStatusChanged(
            provider: String,
            status: Int,
            extras: Bundle
        ) {

        }
    }

    private fun showData(){

        editText.imeOptions = EditorInfo.IME_ACTION_DONE

        closeIcon.setOnClickListener {
            KeyboardUtils.hideKeyboard(this@ProviderCodeSetUpActivity)
            finish()
        }

        editText.setSelection(editText.text.length)
        KeyboardUtils.showSoftKeyboard(editText)

        // Returning false lets the default editor action run after the keyboard is hidden.
        editText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE
            ) {
                KeyboardUtils.hideSoftKeyboard(editText)
            }
            false
        })



        redeemButton.setOnClickListener {

            KeyboardUtils.hideSoftKeyboard(editText)

            // The literal must match the text set in hidePromoCodeUI; changing one without the
            // other breaks the mode switch.
            if (redeemButton.text == "Okay"){
                showPermissionSystemDialog()
            }else{

                // hidePromoCodeUI makes the field GONE, so this branch runs only in code-entry
                // mode. The typed text stays in the field for the later location-based submission.
                if (editText.visibility == View.VISIBLE) {

                    // When location is required, the first tap only switches the UI; validation
                    // waits for the "Okay" tap.
                    if (providerCodeLocationRequest) {

                        hidePromoCodeUI()

                    }
                    else {

                        if (hasPermissions()) {
                            checkForLocation()
                        } else {

                            initializeProgressBar()
                            // Without permission, validation is sent with 0.0 coordinates and the
                            // opposite flag in the third-to-last argument.
                            validatePromoCode(editText.text.toString(), 0.0,
                                0.0, postPromoCode, providerCodePurchase, false, false, this, progressBar)
                        }
                    }
                }
            }

        }

    }

    private fun initializeProgressBar(){
        progressBar = ProgressDialog(this)
        // Cancelable, so the user can dismiss it while waiting for a GPS fix.
        progressBar.setCancelable(true)
        progressBar.setMessage("Validating promocode...")
        progressBar.show()
    }

    private fun hasPermissions(): Boolean {
        return PermissionsHandler.hasPermissionsAlready(
            Permissions.Preset.LOCATION_PERMISSION,
            this
        )
    }

    private fun hidePromoCodeUI(){
        referralCodeText.text = getString(R.string.verification_required)
        codeText.text = getString(R.string.redeem_based_on_location)
        redeemButton.text = "Okay"
        editText.visibility = View.GONE
    }

    private fun checkGpsStatus(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)

    }

    private fun isGPSEnabled(): Boolean {
        // Performs the same query as checkGpsStatus.
        return (getSystemService(LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun showPermissionSystemDialog() {
        try {
            PermissionsHandler.withContextOf(this).tryToObtain(Permission.ACCESS_FINE_LOCATION, object : IfGrantedThen {
                override fun run() {
                    // checkForLocation checks GPS again on its own, and with GPS still off it
                    // opens settings and registers the listener itself.
                    if (!checkGpsStatus()) {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivity(intent)
                    }
                    checkForLocation()

                }
            }, object : IfNotGrantedThen {
                // Denial does nothing, so the screen stays on the "Okay" notice and the user can
                // tap again.
                override fun run() {

                }
            })


        } catch (e: Throwable) {
            // Any error from the permission request is logged and swallowed, leaving the UI
            // unchanged.
            Log.e("LOG_TAG", "Error while receiving argus permissions broadcast!", e)
        }
    }

    companion object {
        const val PROMO_CODE = "PROMO_CODE"

        /**
         * Callers choose the postPromoCode value that every later validation forwards.
         */
        fun start(context: Context, postPromoCode: Boolean) {
            val intent = Intent(context, ProviderCodeSetUpActivity::class.java)
            intent.putExtra(PROMO_CODE, postPromoCode)
            context.startActivity(intent)
        }
    }
}
