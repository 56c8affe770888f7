// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout fragment_medication_goals (only the views the code uses).
package kotlinx.android.synthetic.main.fragment_medication_goals

import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R

val Fragment.noTrackMedicine: com.tellalio.android.argus.view.XMLTypefaceTextView
    get() = requireView().findViewById(R.id.noTrackMedicine)

val Fragment.addMedicationLayout: android.widget.RelativeLayout
    get() = requireView().findViewById(R.id.addMedicationLayout)

