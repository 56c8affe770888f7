/*
 * Shows a heart-rate check-in as one section of the check-in details page. The fragment inflates
 * its layout and keeps references to the icon, rainbow gauge, timestamp and empty-state image,
 * then hands its check-ins to HeartRateViewModel. The values that the view model publishes come
 * back through the observers in initViewModels, which fill in the text, timestamp and gauge. The
 * divider color goes into the arguments bundle in fillData and is read back in onCreate, so
 * fillData must fill the bundle before the fragment is created. Tapping the empty-state image
 * opens settings when a session exists and otherwise restarts the main screen.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.settings.SettingsActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.RainbowView
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Description: creates a Heart Rate fragment for the check-in details page.
 */
class HeartRateFragment : CheckinDetailFragment() {
    private val viewModel by viewModels<HeartRateViewModel>()
    /**
     * View showing the heart icon
     */
    private var mCenteredCustomFontView: CenteredCustomFontView? = null
    private var mRainbowView: RainbowView? = null
    private var timestampTextView: TextView? = null
    private var showEmptyZone: ImageView? = null
    /**
     * Color resource id for the divider, which stays zero until onCreate reads it from the
     * arguments.
     */
    private var dividerColorId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to R.color.divider_dark when the key is absent, while requireArguments throws
        // if no arguments bundle was set at all.
        dividerColorId =
            requireArguments().getInt(DIVIDER_COLOR_ID, R.color.divider_dark)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_heart_rate, container, false)
        mCenteredCustomFontView = view.findViewById(R.id.fragment_heart_rate_icon)
        mRainbowView = view.findViewById(R.id.rainbow_view)
        // This id comes from the core module's R class, not from this module's.
        timestampTextView = view.findViewById(com.tellalio.android.argus.core.R.id.textView)
        showEmptyZone = view.findViewById(R.id.showEmptyZone)
        return view
    }

    override fun getBackgroundColor(): Int {
            // Uses the toolbar color for the activity definition, or white when the resolver says
            // the colors are inverted. The same value is painted on the view, if one exists yet,
            // and returned.
            var toolbarColor = DetailsBackgroundColorResolver.getToolbarColor(activityDefinition)
            if (DetailsBackgroundColorResolver.shouldColorsBeInverted(activityDefinition)) {
                toolbarColor = Color.WHITE
            }
            view?.setBackgroundColor(toolbarColor)
            return toolbarColor
        }

    override fun getDetailFragmentTag(): String = TAG

    override fun getEditability(): Editability = Editability.NONE

    override fun isAlignedToSecondLine(): Boolean = true

    override fun shouldShowFragment(): Boolean = true

    override fun isFabAttached(): Boolean = true

    override fun fillData(bundle: Bundle, detailDescriptor: CheckInFragmentsDescriptor) {
        super.fillData(bundle, detailDescriptor)

        // Stored under the key that onCreate reads, which is how the descriptor's divider color
        // reaches the fragment.
        bundle.putInt(DIVIDER_COLOR_ID, detailDescriptor.dividerColorId)
    }

    /*
     * onViewCreated() for preparing the UI
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered only after onCreateView has bound the views, because their
        // callbacks dereference those fields with !!.
        initViewModels()
        view.findViewById<View>(R.id.fragment_heart_rate_divider)
            .setBackgroundColor(ContextCompat.getColor(requireActivity(), dividerColorId))

        mCenteredCustomFontView!!.text = ArgusIconMap.getInstance()["HEART_FILLED"]

        showEmptyZone!!.setOnClickListener {
            // With a session the user goes to settings; without one, MainActivity starts in a new
            // task and the current task is cleared.
            if (SessionController.getDefaultSession() != null) {
                val intent = Intent(activity, SettingsActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(activity, MainActivity::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

    private fun initViewModels() {
        // The view model observes the fragment's own lifecycle, while the LiveData observers below
        // follow the view's lifecycle.
        lifecycle.addObserver(viewModel)
        viewModel.bpmTextLiveData.observe(viewLifecycleOwner, Observer {
            // The text view is looked up again on every emission instead of being kept in a field.
            val heartRateTextView = view!!.findViewById<XMLTypefaceTextView>(R.id.heart_rate_fragment_textview)
            heartRateTextView.text = it
        })
        viewModel.heartRateDateTextLiveData.observe(viewLifecycleOwner, Observer {
            timestampTextView!!.text = it
        })
        viewModel.rainbowViewProgressLiveData.observe(viewLifecycleOwner, Observer {
            mRainbowView!!.calculateProgress(it.restingHr, it.maxHr, it.hr)
        })
        viewModel.isRainbowViewVisibleLivedata.observe(viewLifecycleOwner, Observer {
            // Any emitted value, whatever it is, hides the gauge and shows the empty-state image.
            mRainbowView!!.visibility = View.GONE
            showEmptyZone!!.visibility = View.VISIBLE
        })
        // Passes a list copy of the check-ins; loading begins here, so the observers above are
        // already in place when results arrive.
        viewModel.init(checkIns.toList())
    }

    companion object {
        const val TAG: String = "HeartRateFragment"

        private const val DIVIDER_COLOR_ID: String = "DIVIDER_COLOR_ID"
    }
}
