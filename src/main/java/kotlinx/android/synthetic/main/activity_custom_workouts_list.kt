// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout activity_custom_workouts_list (only the views the code uses).
package kotlinx.android.synthetic.main.activity_custom_workouts_list

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R

val Activity.itemWorkoutsCreateCustom: View
    get() = findViewById(R.id.itemWorkoutsCreateCustom)

val Activity.imageGoPremium: View
    get() = findViewById(R.id.imageGoPremium)

val Activity.workoutsList: RecyclerView
    get() = findViewById(R.id.workoutsList)

val Activity.full_screen_progress: ProgressBar
    get() = findViewById(R.id.full_screen_progress)

val Activity.emptyTextMessage: TextView
    get() = findViewById(R.id.emptyTextMessage)

val Activity.dumbelText: TextView
    get() = findViewById(R.id.dumbelText)

val Activity.text: TextView
    get() = findViewById(R.id.text)
