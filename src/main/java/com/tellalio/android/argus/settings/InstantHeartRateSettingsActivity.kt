/*
 * Edits the resting and maximum heart rate of the signed-in profile. The profile is loaded once in
 * onCreate, and until it arrives the switch does not touch the maximum field. While "based on age"
 * is on, the maximum field is disabled and shows the age formula's result. Otherwise it shows the
 * stored maximum. onPause reads the fields back and writes the profile only when a value differs
 * from it.
 */
package com.tellalio.android.argus.settings

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError

/**
 * Heart rate settings: the resting heart rate, and the maximum heart rate either from the age
 * (220 minus age) or entered by hand. The values are saved to the profile when the screen is left.
 */
class InstantHeartRateSettingsActivity : DisposableActivity() {

    /**
     * Null until the repository emits; the methods below return early while it is null.
     */
    private var userProfile: UserProfile? = null

    private val restingEditText: EditText by lazy { findViewById<EditText>(R.id.edit_text_resting_heart_rate) }
    private val maximumEditText: EditText by lazy { findViewById<EditText>(R.id.edit_text_maximum_heart_rate) }
    private val basedOnAgeSwitch: SwitchCompat by lazy { findViewById<SwitchCompat>(R.id.switch_maximum_heart_rate_based_on_age) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instant_heart_rate_settings)
        findViewById<TextView>(R.id.toolbar_text_view_title)?.setText(R.string.settings_heart_rate)

        disposeOnDestroy(TestProfileRepositoryImpl.getUser().subscribe({ profile ->
            userProfile = profile
            showProfile(profile)
        }, logOnError))

        basedOnAgeSwitch.setOnCheckedChangeListener { _: CompoundButton, basedOnAge: Boolean ->
            updateMaximumField(basedOnAge)
        }
    }

    private fun showProfile(profile: UserProfile) {
        val helper = InstantHeartRateSettingsHelper(profile, this)
        restingEditText.setText(formatRate(helper.getRestingHR()))
        basedOnAgeSwitch.isChecked = profile.isBasedOnAgeEnabled(true)
        // Called directly because setting isChecked to its current value fires no listener, and
        // the listener may not be set yet.
        updateMaximumField(basedOnAgeSwitch.isChecked)
    }

    private fun updateMaximumField(basedOnAge: Boolean) {
        val profile = userProfile ?: return
        maximumEditText.isEnabled = !basedOnAge
        if (basedOnAge) {
            // The copy has the flag on so that the helper uses the age formula even if the stored
            // flag is off. Age 40 gives 180, and a missing age falls back to the stored maximum.
            val helper = InstantHeartRateSettingsHelper(profile.copy(isBasedOnAgeEnabled = true), this)
            maximumEditText.setText(formatRate(helper.getMaxHR()))
        } else {
            // An unset maximum (0) shows an empty field.
            maximumEditText.setText(formatRate(profile.getMaximumHR(0.0)))
        }
    }

    override fun onPause() {
        super.onPause()
        val profile = userProfile ?: return
        // Empty or unparseable text becomes null.
        val resting = restingEditText.text.toString().toDoubleOrNull()
        val basedOnAge = basedOnAgeSwitch.isChecked
        // With the switch on, the stored maximum is kept as it is, not the age value shown.
        val maximum = if (basedOnAge) profile.maximumHR else maximumEditText.text.toString().toDoubleOrNull()
        // An untouched screen sends no update.
        if (resting != profile.restingHR || basedOnAge != profile.isBasedOnAgeEnabled || maximum != profile.maximumHR) {
            profile.restingHR = resting
            profile.isBasedOnAgeEnabled = basedOnAge
            profile.setMaximuHR(maximum)
            TestProfileRepositoryImpl.updateUser(profile)
        }
    }

    /**
     * Truncates, so 72.9 gives "72"; zero or negative gives "".
     */
    private fun formatRate(rate: Double): String = if (rate > 0) rate.toInt().toString() else ""
}
