/*
 * Hosts one TopRatedWorkouts fragment, which is given its title before it is attached, with the
 * activity's main menu toolbar hidden.
 */
package com.tellalio.android.argus.workouts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.tellalio.android.argus.core.R

class TopRatedWorkoutsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_fragment)
        findViewById<View>(R.id.main_menu_toolbar).visibility = View.GONE
        val fragment = TopRatedWorkouts()
        fragment.setValue("Top Rated Workouts")
        // Replaces the container on every onCreate, including recreation. commitAllowingStateLoss
        // does not throw if the state was already saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_with_fragment_container, fragment).commitAllowingStateLoss()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TopRatedWorkoutsActivity::class.java))
        }
    }
}
