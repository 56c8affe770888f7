// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout activity_custom_workout (only the views the code uses).
package kotlinx.android.synthetic.main.activity_custom_workout

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Each getter runs findViewById on the activity's current content view at every read, with no
 * caching, so the layout must be set first and repeated reads should keep the result in a local.
 */
val Activity.arrow: ImageView
    get() = findViewById(R.id.arrow)

val Activity.customWorkoutBigImage: ImageView
    get() = findViewById(R.id.customWorkoutBigImage)

val Activity.customWorkoutClearImage: ImageView
    get() = findViewById(R.id.customWorkoutClearImage)

/**
 * The view type comes from the property type through findViewById's generic parameter; if the id
 * belongs to a view of another class, the cast fails with ClassCastException where the property is
 * read.
 */
val Activity.customWorkoutCreateButton: Button
    get() = findViewById(R.id.customWorkoutCreateButton)

val Activity.customWorkoutStartButton: Button
    get() = findViewById(R.id.customWorkoutStartButton)

val Activity.customWorkoutDescription: EditText
    get() = findViewById(R.id.customWorkoutDescription)

val Activity.customWorkoutName: EditText
    get() = findViewById(R.id.customWorkoutName)

val Activity.customWorkoutExercisesRecyclerView: RecyclerView
    get() = findViewById(R.id.customWorkoutExercisesRecyclerView)

val Activity.customWorkoutMenu: CenteredCustomFontView
    get() = findViewById(R.id.customWorkoutMenu)

val Activity.expandCollapseView: XMLTypefaceTextView
    get() = findViewById(R.id.expandCollapseView)

/**
 * Kotlin checks the platform-typed result against the non-null property type, so an id missing
 * from the current layout throws at access instead of yielding null.
 */
val Activity.toolBar: Toolbar
    get() = findViewById(R.id.toolBar)

val Activity.toolbar_text_view_title: TextView
    get() = findViewById(R.id.toolbar_text_view_title)
