/*
 * Shows the secret settings screen by placing a SecretSettingsFragment in a shared layout that
 * holds a toolbar, a title view and a progress bar. onCreate inflates the layout and puts the
 * fragment in its container, then wires the toolbar's back arrow and the title so that both finish
 * the activity, and hides the progress bar.
 */
package com.tellalio.android.argus.preferences.secret_settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.tellalio.android.argus.R
import com.tellalio.android.argus.secret_settings.SecretSettingsFragment
import com.tellalio.android.argus.utils.AppContextProvider

class SecretSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because each setup call below looks up its views in it.
        setContentView(R.layout.activity_with_fragment)
        addSecretSettingsFragment()
        setupToolbar()
        setupToolbarTextView()
        setupProgressBar()
    }

    private fun setupProgressBar() {
        val progressBar = findViewById<ProgressBar>(R.id.activity_with_fragment_progressbar)
        // GONE hides the progress bar and also frees the space it would take in the layout.
        progressBar.visibility = View.GONE
    }

    private fun setupToolbarTextView() {
        val title = findViewById<TextView>(R.id.activity_with_fragment_toolbar_textview)
        title.text = getString(R.string.secret_settings_title)
        // Tapping the title closes the screen, the same as the back arrow.
        title.setOnClickListener { v: View? -> finish() }
    }

    private fun setupToolbar() {
        val settingsToolbar = findViewById<Toolbar>(R.id.main_menu_toolbar)
        setSupportActionBar(settingsToolbar)
        settingsToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        settingsToolbar.setNavigationOnClickListener { finish() }
    }

    private fun addSecretSettingsFragment() {
        val ft = supportFragmentManager.beginTransaction()
        // replace removes any fragment already in the container, so one settings fragment stays
        // there even when onCreate runs again after recreation.
        ft.replace(R.id.activity_with_fragment_container, SecretSettingsFragment.newInstance())
        // Unlike commit, this does not throw if the activity's state was already saved, but the
        // change may then be lost when state is restored.
        ft.commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun start() {
            val context: Context = AppContextProvider.getContext()
            val intent = Intent(context, SecretSettingsActivity::class.java)
            // Started from the application context, so a new task is required
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
