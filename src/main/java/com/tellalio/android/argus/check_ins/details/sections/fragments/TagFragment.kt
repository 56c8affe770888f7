/*
 * Shows, as one section of a check-in details screen, the tags on the oldest check-in and lets the
 * user edit them in a dialog. onCreate reads colour and text ids from the arguments that fillData
 * wrote, loads the predefined tags for the check-in type and sets up a TagPresenter whose colours
 * depend on that type. refresh draws the check-in's tags into a flow layout, and a click opens
 * AddTagsDialogFragment with the current tags. The dialog's chosen tags come back through
 * updateSelectedTags, which builds a new CheckIn and passes it to the change listener.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver
import com.tellalio.android.argus.check_ins.details.sections.TagPresenter
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.diabetesCalendar.restingHeartRateLogging.CalendarRestingHeartRateLoggingUseCase
import com.tellalio.android.argus.preferences.IHRPreferences
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper

import org.apmem.tools.layouts.FlowLayout

/**
 * Receives the dialog result through updateSelectedTags, so this fragment must be the dialog's
 * parent for the callback to reach it.
 */
class TagFragment : CheckinDetailFragment(), AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment {

    /**
     * Fallback text id used when the arguments carry no TEXT_ID; it is later handed to the dialog.
     */
    private val DEFAULT_TEXT_INFORMATION_ID = R.string.common_empty_text

    private lateinit var prefs: IHRPreferences
    private var textInformationId: Int = DEFAULT_TEXT_INFORMATION_ID
    private var leftIconColorId: Int = 0
    private var dividerColorId: Int = 0
    /**
     * Optional server tag forwarded to the dialog; when null the dialog is created without it.
     */
    private var tagToSelect: String? = null

    /**
     * Predefined tags for the check-in type; refresh matches server tags against it and open
     * passes it to the dialog.
     */
    private var mArrayTagList: ArrayList<TagElement>? = null
    private var tagPresenter: TagPresenter? = null

    private val calendarRestingHeartRateLoggingUseCase = CalendarRestingHeartRateLoggingUseCase.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The values are read from the arguments, which must be non-null, or args!! throws.
        val args = arguments
        this.prefs = IHRPreferencesImpl()

        // Needs an oldest check-in at creation time, otherwise the !! throws before any arguments
        // are read.
        mArrayTagList = TagListFactory.getInstance().getTagsByType(getOldestCheckIn()!!.type)

        args!!.apply {
            textInformationId = getInt(TEXT_ID, DEFAULT_TEXT_INFORMATION_ID)
            leftIconColorId = getInt(LEFT_ICON_COLOR_ID, R.color.white)
            dividerColorId = getInt(DIVIDER_COLOR_ID, R.color.white)
            tagToSelect = getString(TAG_TO_SELECT_KEY, null)

            val ovalDrawableColorId: Int = R.color.white
            val tagTextColorId: Int = R.color.white

            if (activity != null) {
                val ovalDrawableColorInt = ContextCompat.getColor(this@TagFragment.activity!!, ovalDrawableColorId)
                val tagTextColorInt = ContextCompat.getColor(this@TagFragment.activity!!, tagTextColorId)
                tagPresenter = TagPresenter(this@TagFragment.activity!!)
                tagPresenter!!.setTagTextColor(tagTextColorInt)
                tagPresenter!!.setTagOvalAndIconColor(ovalDrawableColorInt)
            }
        }

        // Later calls use the presenter created here, with the type-based colours set just below.
        tagPresenter = TagPresenter(activity!!)

        // Types not matched by the when below keep this colour for both the oval and the text.
        var ovalDrawableColorId = R.color.food_details_tag_text_color
        var tagTextColorId = R.color.food_details_tag_text_color

        // Matching ignores case, so a type of "Glucose" takes the white branch.
        getOldestCheckIn()!!.type.let {
            when {
                "weight".equals(it, ignoreCase = true) -> {
                    ovalDrawableColorId = R.color.divider_dark
                    tagTextColorId = R.color.divider_dark
                }
                "bloodpressure".equals(it, ignoreCase = true)
                        || "glucose".equals(it, ignoreCase = true)
                        || "heartrate".equals(it, ignoreCase = true) -> {
                    ovalDrawableColorId = R.color.white
                    tagTextColorId = R.color.white
                }
            }

            val ovalDrawableColorInt = ContextCompat.getColor(this@TagFragment.requireContext(), ovalDrawableColorId)
            val tagTextColorInt = ContextCompat.getColor(this@TagFragment.requireContext(), tagTextColorId)
            tagPresenter!!.setTagTextColor(tagTextColorInt)
            tagPresenter!!.setTagOvalAndIconColor(ovalDrawableColorInt)
            // The same colour int is used for the oval, its icon and the background oval.
            tagPresenter!!.setBackgroundOvalColor(ovalDrawableColorInt)
        }

        // Opens the tag dialog by itself once after a heart rate measurement, if the tag menu
        // setting allows it; clearing the flag stops it reopening on the next creation.
        if (prefs.isMeasurementTaken) {
            getOldestCheckIn()!!.type.let {
                if (it.equals("heartrate", ignoreCase = true) && IhrSharedPreferencesHelper.isDisplayTagMenuVisible(activity)) {
                    open()
                    prefs.isMeasurementTaken = false
                }
            }
        }
    }

    override fun refresh(checkIns: List<ICheckIn>) {
        // Hides the whole section when there is no check-in to show.
        if (!shouldShowFragment() || getOldestCheckIn() == null) {
            requireView().findViewById<LinearLayout>(R.id.root).visibility = ViewGroup.GONE
            return
        }

        requireView().findViewById<LinearLayout>(R.id.root).visibility = ViewGroup.VISIBLE

        // The "add tags" prompt is shown only when the check-in has no tags, whether the list is
        // null or empty.
        if (getOldestCheckIn()!!.tags != null && !getOldestCheckIn()!!.tags!!.isEmpty()) {
            requireView().findViewById<TextView>(R.id.fragment_tag_add_tags).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.fragment_tag_add_tags).visibility = View.VISIBLE
        }

        val tagsAccumulator = ArrayList<TagElement>()

        // Each server tag becomes a predefined TagElement if one has the same serverTag, else a
        // selected custom tag; for tags ["run","xyz"] with only "run" predefined, the result is
        // the predefined "run" element plus a custom "xyz".
        if (getOldestCheckIn()!!.tags != null) {
            for (aServerTag in getOldestCheckIn()!!.tags!!) {
                val predefinedTag = findInInputListOrNull(aServerTag)
                if (predefinedTag == null) {
                    val unknownTag = TagElement(aServerTag, "USER_CUSTOM_TAG", aServerTag, true)
                    unknownTag.isSelected = true
                    tagsAccumulator.add(unknownTag)
                } else {
                    tagsAccumulator.add(predefinedTag)
                }
            }
        }

        tagPresenter!!.updateTagsInViewGroup(requireView().findViewById<FlowLayout>(R.id.fragment_tag_gridview), tagsAccumulator)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tag, container, false)
    }

    /**
     * Starts from the toolbar colour and lets later checks override it, so the last matching rule
     * wins.
     */
    override fun getBackgroundColor(): Int {
        var background = DetailsBackgroundColorResolver.getToolbarColor(activityDefinition)

        if (getOldestCheckIn() == null) {
            return background
        }

        // The "activity" and "status" cases match case-sensitively, unlike the blood pressure and
        // glucose checks below.
        if (!DetailsBackgroundColorResolver.shouldColorsBeInverted(activityDefinition)) {
            when (getOldestCheckIn()!!.type) {
                "activity" -> background = Color.WHITE
                "status" -> background = Color.WHITE
            }
        } else {
            background = Color.WHITE
        }

        // These checks come after the inversion logic, so a blood pressure or glucose check-in
        // gets its own colour even when the colours are inverted.
        if (getOldestCheckIn()!!.type.equals("bloodpressure", ignoreCase = true)) {
            background = ContextCompat.getColor(activity!!, R.color.bp_color)
        }
        if (getOldestCheckIn()!!.type.equals("glucose", ignoreCase = true)) {
            background = ContextCompat.getColor(activity!!, R.color.gb_glucose_color)
        }
        // Besides returning the colour, this also paints the fragment's view when it exists.
        if (view != null) {
            (view as View).setBackgroundColor(background)
        }
        return background
    }

    /**
     * Linear scan that returns the first element with an equal serverTag, or null when the
     * predefined list was never loaded.
     */
    private fun findInInputListOrNull(serverTag: String): TagElement? {
        val list = this.mArrayTagList ?: return null
        for (el in list) {
            if (el.serverTag == serverTag) {
                return el
            }
        }

        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses leftIconColorId from onCreate; the label, the icon and the root all share this
        // colour.
        requireView().findViewById<TextView>(R.id.fragment_tag_add_tags).setTextColor(ContextCompat.getColor(activity!!, leftIconColorId))
        val centeredCustomFontView = requireView().findViewById<LinearLayout>(R.id.root).findViewById<View>(R.id.fragment_tag_icon) as CenteredCustomFontView
        centeredCustomFontView.setTextColor(ContextCompat.getColor(activity!!, leftIconColorId))
        centeredCustomFontView.text = ArgusIconMap.getInstance()["USER_CUSTOM_TAG"]
        // The root and the label use the same listener, so a click on either opens the dialog.
        requireView().findViewById<LinearLayout>(R.id.root).setOnClickListener(openDialog)
        requireView().findViewById<TextView>(R.id.fragment_tag_add_tags).setOnClickListener(openDialog)
        view.findViewById<View>(R.id.fragment_tag_divider).setBackgroundColor(resources.getColor(dividerColorId))
        // Draws the tags right away from the current check-ins, which must be non-null here.
        refresh(checkIns!!)
    }

    private val openDialog = View.OnClickListener {
        // Only the check-in's own user may edit tags; other clicks do nothing.
        if (CheckInFragmentsDescriptor.isCurrentUser(oldestCheckIn)) {
            open()
        }
    }

    private fun open() {
        // Prepare list of selected tags
        val selectedTags = ArrayList<String>()
        // Copies the current tags so the dialog starts with them selected; with no check-in or no
        // tags it starts empty.
        if (getOldestCheckIn() != null && getOldestCheckIn()!!.tags != null) {
            selectedTags.addAll(getOldestCheckIn()!!.tags!!)
        }

        val newFragment: AddTagsDialogFragment
        if (tagToSelect != null) {
            newFragment = AddTagsDialogFragment.newInstance(
                    selectedTags,
                    mArrayTagList,
                    textInformationId,
                    tagToSelect!!)
        } else {
            newFragment = AddTagsDialogFragment.newInstance(
                    selectedTags,
                    mArrayTagList,
                    textInformationId)
        }

        // Shown in the child fragment manager, using the class simple name as its tag.
        newFragment.show(childFragmentManager, AddTagsDialogFragment::class.java.simpleName)
    }

    /**
     * Does nothing without an oldest check-in.
     */
    override fun updateSelectedTags(serverTags: List<String>) {
        if (getOldestCheckIn() != null) {
            // The new check-in carries over only the primary and secondary values, then gets the
            // chosen tags.
            val newCheckin = CheckIn(
                    getOldestCheckIn()!!.primaryValues,
                    getOldestCheckIn()!!.secondaryValues)
            // Raises the new check-in's version by one above the value its constructor set.
            newCheckin.version = newCheckin.version + 1 // Increase version
            newCheckin.tags = serverTags

            // The resting heart rate logging flow sees the new tags first, and only while it is
            // started.
            if (calendarRestingHeartRateLoggingUseCase.isStarted) {
                calendarRestingHeartRateLoggingUseCase.onTagsSelected(serverTags, newCheckin)
            }

            // The listener receives the updated check-in; without a listener the new tags go
            // nowhere.
            if (onCheckInChanged != null) {
                onCheckInChanged!!.onUpdateCheckIn(newCheckin)
            }
        }
    }

    override fun getType(): String {
        if (getOldestCheckIn() != null) {
            return getOldestCheckIn()!!.type
        }
        // An empty string stands for no check-in.
        return ""
    }

    override fun getSubtype(): String? {
        if (getOldestCheckIn() != null) {
            return getOldestCheckIn()!!.subtype
        }
        // Returns an empty string, not null, when there is no check-in.
        return ""
    }

    override fun getDetailFragmentTag(): String {
        return TAG
    }

    override fun fillData(bundle: Bundle, detailDescriptor: CheckInFragmentsDescriptor) {
        super.fillData(bundle, detailDescriptor)
        // Writes the argument keys; TEXT_ID, LEFT_ICON_COLOR_ID, DIVIDER_COLOR_ID and
        // TAG_TO_SELECT_KEY are the ones onCreate reads back.
        bundle.putInt(OVAL_DRAWABLE_COLOR_ID, detailDescriptor.ovalAndTagColorId)
        bundle.putInt(LEFT_ICON_COLOR_ID, detailDescriptor.leftIconColorId)
        bundle.putInt(DIVIDER_COLOR_ID, detailDescriptor.dividerColorId)
        bundle.putInt(TEXT_ID, detailDescriptor.tagDialogTextId)
        bundle.putInt(TAG_TEXT_COLOR_ID, detailDescriptor.tagTextColorId)
        bundle.putString(TAG_TO_SELECT_KEY, detailDescriptor.tagToSelect)
    }

    /**
     * The section can be edited either inline or during completion.
     */
    override fun getEditability(): Editability {
        return Editability.INLINE_OR_COMPLETION
    }

    /**
     * Always true, so in refresh only a missing check-in hides the section.
     */
    override fun shouldShowFragment(): Boolean {
        return true
    }

    companion object {
        /**
         * Bundle keys shared by fillData and onCreate; renaming one on just one side loses that
         * value.
         */
        const val TEXT_ID = "TEXT_ID_KEY"
        const val LEFT_ICON_COLOR_ID = "LEFT_ICON_COLOR_ID"
        const val OVAL_DRAWABLE_COLOR_ID = "OVAL_DRAWABLE_COLOR_ID"
        const val TAG_TEXT_COLOR_ID = "TAG_TEXT_COLOR_ID"
        const val DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID"
        const val TAG_TO_SELECT_KEY = "TAG_TO_SELECT_KEY"

        /**
         * Returned by getDetailFragmentTag; JvmField exposes it as a static field to Java callers.
         */
        @JvmField
        val TAG: String = TagFragment::class.java.simpleName
    }
}
