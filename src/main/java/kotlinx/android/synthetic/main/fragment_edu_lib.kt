// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout fragment_edu_lib (only the views the code uses).
package kotlinx.android.synthetic.main.fragment_edu_lib

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.view.CenteredCustomFontView

val Fragment.viewPager: ViewPager2
    get() = requireView().findViewById(R.id.viewPager)

val Fragment.discoverButton: TextView
    get() = requireView().findViewById(R.id.discoverButton)

val Fragment.savedArticlesButton: LinearLayout
    get() = requireView().findViewById(R.id.savedArticlesButton)

val Fragment.savedArticlesButtonBookmarkIcon: CenteredCustomFontView
    get() = requireView().findViewById(R.id.savedArticlesButtonBookmarkIcon)
