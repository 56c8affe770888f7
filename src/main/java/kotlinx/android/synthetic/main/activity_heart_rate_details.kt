// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout activity_heart_rate_details (only the views the code uses).
package kotlinx.android.synthetic.main.activity_heart_rate_details

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.chip.ChipGroup
import com.google.android.material.tabs.TabLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.RainbowView

/**
 * Every getter here looks its id up again on each read and throws if the current content view
 * lacks it, since the property types are non-null.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

/**
 * The questionnaires layout accessors also declare backButton, there as a text view; the import
 * decides which extension, and so which cast, a caller gets.
 */
val Activity.backButton: ImageView
    get() = findViewById(R.id.backButton)

val Activity.heart_rate_fragment_textview: TextView
    get() = findViewById(R.id.heart_rate_fragment_textview)

val Activity.textView: TextView
    get() = findViewById(R.id.textView)

val Activity.rainbowView: RainbowView
    get() = findViewById(R.id.rainbowView)

val Activity.rainbowViewInfoIcon: ImageView
    get() = findViewById(R.id.rainbowViewInfoIcon)

val Activity.tagsContainer: LinearLayout
    get() = findViewById(R.id.tagsContainer)

val Activity.tagsIcon: ImageView
    get() = findViewById(R.id.tagsIcon)

val Activity.tagsView: ChipGroup
    get() = findViewById(R.id.tagsView)

val Activity.noteView: EditText
    get() = findViewById(R.id.noteView)

/**
 * This is a ViewPager2, so the adapter given to it must be a RecyclerView.Adapter.
 */
val Activity.articlesCarousel: ViewPager2
    get() = findViewById(R.id.articlesCarousel)

/**
 * The dots tab layout and the carousel are separate lookups; nothing here links their positions.
 */
val Activity.dottedTabLayout: TabLayout
    get() = findViewById(R.id.dottedTabLayout)
