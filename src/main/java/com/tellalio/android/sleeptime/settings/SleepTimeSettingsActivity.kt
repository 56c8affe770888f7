/*
 * Hosts a SettingsFragment in the shared layout and fills it from the user profile on each resume.
 * The profile is fetched in onResume; on success, a new SettingsHelper is built over it and adds
 * the options to the fragment. Option changes from the fragment are forwarded to that helper. On
 * pause, the helper's profile is sent back to the repository, and the fragment's listener is
 * cleared on destroy.
 */
package com.tellalio.android.sleeptime.settings

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.settings.SettingsFragment
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.framework.DisposableActivity
import io.reactivex.functions.BiConsumer

/**
 * The sleep clock's settings: wake-up phase, alarm sound, vibration and snooze. The options are
 * built from the user's profile, and the edited profile is written back when the screen pauses.
 */
class SleepTimeSettingsActivity : DisposableActivity(), OptionsFragment.OnOptionValueChangeListener {

    /**
     * Null until the first profile fetch succeeds. While it is null, option changes are ignored,
     * launch requests report false, and a pause saves nothing.
     */
    private var settingsHelper: SettingsHelper? = null
    private lateinit var settingsFragment: SettingsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_fragment)

        val toolbar = findViewById<Toolbar>(R.id.main_menu_toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_with_fragment_toolbar_textview)!!.setText(R.string.sleep_time_settings_title)
        findViewById<ProgressBar>(R.id.activity_with_fragment_progressbar)!!.visibility = View.GONE

        // Reuses the fragment that the fragment manager restored after recreation, and adds a new
        // one only when none is there. commitNow adds it at once rather than later.
        settingsFragment = supportFragmentManager.findFragmentById(R.id.activity_with_fragment_container) as? SettingsFragment
            ?: SettingsFragment().also {
                supportFragmentManager.beginTransaction().replace(R.id.activity_with_fragment_container, it).commitNow()
            }
        settingsFragment.setOnOptionValueChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // A failed fetch is only logged, which leaves any earlier helper and options in place.
        disposeOnDestroy(TestProfileRepositoryImpl.getUser().subscribe(BiConsumer<UserProfile, Throwable> { profile, error ->
            if (error != null) {
                Log.e(LOG_TAG, "Failed to fetch user", error)
            } else {
                build(profile)
            }
        }))
    }

    private fun build(profile: UserProfile) {
        // Each successful fetch makes a new helper, so the profile saved on pause is the one from
        // the latest fetch.
        val helper = SettingsHelper(profile, this)
        settingsHelper = helper
        helper.addWakeUpPhase(settingsFragment)
        helper.addRingtone(settingsFragment)
        helper.addVibrateValue(settingsFragment)
        helper.addSnoozeValue(settingsFragment)
        helper.addDurationPhase(settingsFragment)
    }

    override fun onPause() {
        // If the fetch has not finished by the time the screen pauses, nothing is saved.
        settingsHelper?.let { TestProfileRepositoryImpl.updateUser(it.userProfile, true) }
        super.onPause()
    }

    override fun onDestroy() {
        settingsFragment.setOnOptionValueChangeListener(null)
        super.onDestroy()
    }

    override fun onOptionValueChanged(fragment: OptionsFragment, optionId: Int, from: Any?, to: Any?) {
        settingsHelper?.onOptionValueChanged(fragment, optionId, from, to)
    }

    override fun onOptionValueLaunchUri(fragment: OptionsFragment, optionId: Int, launchUri: Uri): Boolean {
        // Without a helper yet, the launch is reported as not handled.
        return settingsHelper?.onOptionValueLaunchUri(fragment, optionId, launchUri) ?: false
    }
}
