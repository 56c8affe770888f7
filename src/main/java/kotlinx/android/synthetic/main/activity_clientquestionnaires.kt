// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout activity_clientquestionnaires (only the views the code uses).
package kotlinx.android.synthetic.main.activity_clientquestionnaires

import android.app.Activity
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView

val Activity.viewpager: ViewPager
    get() = findViewById(R.id.viewpager)

val Activity.llDots: LinearLayout
    get() = findViewById(R.id.llDots)

val Activity.rootView: LinearLayout
    get() = findViewById(R.id.rootView)

val Activity.nextButton: XMLTypefaceTextView
    get() = findViewById(R.id.nextButton)

val Activity.backButton: XMLTypefaceTextView
    get() = findViewById(R.id.backButton)
