// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout activity_main (only the views the code uses).
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.widget.BottomNavigationView
import com.tellalio.android.argus.fab.FloatingActionMenuView
import com.tellalio.android.argus.widget.NonSwipableViewPager

val Activity.viewPager: NonSwipableViewPager
    get() = findViewById(R.id.viewPager)

val Activity.main_bottom_navigation: BottomNavigationView
    get() = findViewById(R.id.main_bottom_navigation)

val Activity.fab_menu: FloatingActionMenuView
    get() = findViewById(R.id.fab_menu)
