/*
 * Builds a read-only list of glucose values from the oldest check-in once the current user's
 * profile arrives. onCreateView inflates the layout, finds the container and starts a profile
 * request. The retriever calls onRetrieved, which stores the profile and its glucose units and
 * only then runs updateView. updateView walks the activity definition's value definitions in
 * order. For each one it adds a row with the title on the left and the converted value with units
 * on the right, then a thin divider.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.glucose.GlucoseConverter
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView

class BloodGlucoseFragment : CheckinDetailFragment(), UserProfileRetriever.UserRetrieveListener {
    /**
     * Receives every row and divider built by updateView; it is looked up in onCreateView before
     * the profile request starts.
     */
    private var elementContainer: LinearLayout? = null
    /**
     * Both are set only in onRetrieved, just before updateView reads them; reading them earlier
     * would throw for an uninitialized lateinit property.
     */
    private lateinit var glucoseUnits: String
    private lateinit var profile: UserProfile
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.fragment_blood_glucose, container, false)
        elementContainer = fragmentView.findViewById(R.id.fragment_blood_pressure_container)
        // Runs after elementContainer is assigned, so the container is already in place when the
        // callback builds rows.
        retrieveProfile()
        return fragmentView
    }

    private fun retrieveProfile() {
        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        val disposable = retriever.retrieveCurrentProfile()
        // The request's disposable goes to disposeOnDetach from the base class rather than being
        // kept here.
        disposeOnDetach(disposable)
    }

    override fun onRetrieved(userProfile: UserProfile?) {
        // A null profile is ignored, so no units are set and no rows are built.
        if (userProfile != null) {
            profile = userProfile
            glucoseUnits = userProfile.glucoseUnitsOrDefault
            updateView()
        }
    }

    private fun updateView() {
        val definition = activityDefinition
        val oldestCheckin = oldestCheckIn
        // Returns without drawing when there is no activity definition, no value definitions or no
        // check-in to read from.
        if (definition == null || definition.valueDefinitions == null || oldestCheckin == null) {
            return
        }
        for (valueDefinition in definition.valueDefinitions) {
            val title = valueDefinition.title
            // The title is compared ignoring case, so "time" and "TIME" also match. The loop stops
            // there, so that definition and every one after it get no row.
            if (title.equals("Time", ignoreCase = true)) {
                break
            }
            // Each row is horizontal, with the title text on the left and the value text on the
            // right, both weighted 0.5 so they share the row width.
            val layout = LinearLayout(requireView().context)
            layout.orientation = LinearLayout.HORIZONTAL
            val valueLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            valueLayoutParams.weight = 0.5f
            val separatorLineView = View(requireView().context)
            separatorLineView.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            separatorLineView.setBackgroundColor(
                ContextCompat.getColor(
                    requireView().context,
                    R.color.divider_color
                )
            )
            val textView = XMLTypefaceTextView(requireView().context)
            textView.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    resources.getDimensionPixelOffset(R.dimen.height)
                )
            textView.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            textView.setTextColor(Color.WHITE)
            textView.setPadding(35, 0, 35, 0)
            textView.layoutParams = valueLayoutParams
            val heveticaNeneFont = Typeface.createFromAsset(
                requireActivity().assets,
                "fonts/HelveticaNeue-Light.ttf"
            )
            textView.setTypeface(heveticaNeneFont)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            layout.addView(textView)
            val valueTextView = XMLTypefaceTextView(
                view?.context
            )
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                resources.getDimensionPixelOffset(R.dimen.height)
            )
            params.weight = 0.5f
            valueTextView.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    resources.getDimensionPixelOffset(R.dimen.height)
                )
            valueTextView.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45f)
            valueTextView.setPadding(35, 0, 35, 0)
            val font = Typeface.createFromAsset(
                requireActivity().assets,
                getString(R.string.font_path_league_gothic_regular)
            )
            valueTextView.typeface = font
            valueTextView.layoutParams = params
            layout.addView(valueTextView)
            // Stays 0.0 when the check-in has no number for this tag, so a missing reading reaches
            // formatGlucose as zero without conversion.
            var value = 0.0
            val bpInfoValue = oldestCheckin.getPropertyAsNumber(valueDefinition.tag)
            if (bpInfoValue != null) {
                // Rounds to the nearest whole number before converting: 104.6 becomes 105.0 and
                // 104.4 becomes 104.0. convertFromServerValue then converts it using the profile.
                value = Math.round(bpInfoValue.toFloat()).toDouble()
                if (glucoseUnits == "mg/dL") {
                    value = Math.round(bpInfoValue.toFloat()).toDouble()
                }
                value = GlucoseConverter.convertFromServerValue(value, profile)
            }
            textView.text = " $title"
            val textBuilder = StringBuilder()
            // The formatted number with a trailing space goes to createSpannable together with the
            // profile's units string to make the value text.
            textBuilder.append(GlucoseConverter.formatGlucose(value))
            textBuilder.append(" ")
            valueTextView.text = TextUtils.createSpannable(
                textBuilder.toString(),
                -0x1,
                glucoseUnits,
                -0x1,
                0.5f,
                " ",
                null
            )
            // Rows and dividers are appended, so each run of updateView adds to whatever the
            // container already holds.
            elementContainer!!.addView(layout)
            val separator = LinearLayout(view?.context)
            // A full-width line of separator_dimen height follows every row, including the last.
            val separatorLineParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelOffset(R.dimen.separator_dimen)
                )
            separator.layoutParams = separatorLineParams
            separator.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.options_divider))
            elementContainer!!.addView(separator)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getBackgroundColor(): Int = ContextCompat.getColor(requireActivity(),
            R.color.gb_glucose_color
        )
    override fun getEditability(): Editability = Editability.NONE

    override fun getDetailFragmentTag(): String {
        return TAG
    }

    /**
     * Always shown, even when updateView draws no rows.
     */
    override fun shouldShowFragment(): Boolean {
        return true
    }

    companion object {
        const val TAG = "BloodGlucoseFragment"
    }
}
