// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout fragment_steps_goals (only the views the code uses).
package kotlinx.android.synthetic.main.fragment_steps_goals

import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R

val Fragment.seekBar: android.widget.SeekBar
    get() = requireView().findViewById(R.id.seekBar)

val Fragment.stepsValue: com.tellalio.android.argus.view.XMLTypefaceTextView
    get() = requireView().findViewById(R.id.stepsValue)

val Fragment.googleFitIntegrationButton: android.widget.Button
    get() = requireView().findViewById(R.id.googleFitIntegrationButton)

val Fragment.googleFitIntegrationText: com.tellalio.android.argus.view.XMLTypefaceTextView
    get() = requireView().findViewById(R.id.googleFitIntegrationText)

val Fragment.googleFitAlreadyIntegratedText: com.tellalio.android.argus.view.XMLTypefaceTextView
    get() = requireView().findViewById(R.id.googleFitAlreadyIntegratedText)

