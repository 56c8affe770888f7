// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout fragment_edu_lib, on a View (only the views the code uses).
package kotlinx.android.synthetic.main.fragment_edu_lib.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tellalio.android.argus.core.R

val View.discoverButton: TextView
    get() = findViewById(R.id.discoverButton)

val View.savedArticlesButton: LinearLayout
    get() = findViewById(R.id.savedArticlesButton)
