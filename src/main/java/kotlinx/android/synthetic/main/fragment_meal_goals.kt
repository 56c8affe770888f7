// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout fragment_meal_goals (only the views the code uses).
package kotlinx.android.synthetic.main.fragment_meal_goals

import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R

val Fragment.seekBar: android.widget.SeekBar
    get() = requireView().findViewById(R.id.seekBar)

val Fragment.carbsTextValue: com.tellalio.android.argus.view.XMLTypefaceTextView
    get() = requireView().findViewById(R.id.carbsTextValue)

