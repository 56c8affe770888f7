/*
 * Shows a check-in's tags inside a ViewSwitcher that flips between a caption child and a
 * FlowLayout of tag chips, and opens AddTagsDialogFragment to edit them. The host must let the
 * view be created first, because onViewCreated builds the TagPresenter that drawing needs, and
 * then call one of the initTagging overloads. Each overload stores the type, subtype, listener and
 * social bundle, finds the switcher child indexes, draws the bundle's server tags, and sets click
 * listeners that open the dialog. updateSelectedTags, the dialog's return interface, writes the
 * new tag list into the bundle, redraws it and passes the bundle to the listener.
 */
package com.tellalio.android.argus.check_ins

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.check_ins.details.CompletionFragment.CompletionFragmentResultListener
import com.tellalio.android.argus.check_ins.details.sections.TagPresenter
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import org.apmem.tools.layouts.FlowLayout

/**
 * Fragment that handles the Tagging Views and functionality contained within a check in.
 */
class TagsFragment : Fragment(), AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment {
    /**
     * Set only by initTagging, so calling updateSelectedTags before either overload throws
     * UninitializedPropertyAccessException.
     */
    lateinit var checkinSocialBundle: CheckInSocialDataBundle
    private var tagViewSwitcher: ViewSwitcher? = null
    private var tagFlowLayout: FlowLayout? = null
    private var checkInSubtype: String? = null
    /**
     * Child indexes inside tagViewSwitcher for the caption and the chip flow. They fall back to 0
     * only when the switcher is null; indexOfChild itself returns -1 for a view that is not a
     * direct child.
     */
    private var tagCaptionViewPosition = 0
    private var tagFlowViewPosition = 0
    /**
     * The NULL listener lets updateSelectedTags notify something even when initTagging never
     * supplied a listener.
     */
    var listener: CompletionFragmentResultListener = CompletionFragmentResultListener.NULL
    /**
     * Built in onViewCreated; insertTagViewsIntoLayout dereferences it whenever there are tags to
     * draw.
     */
    private lateinit var tagPresenter: TagPresenter
    private var checkInType: String? = null
    /**
     * Only the first initTagging overload sets this, and it decides how the empty state looks in
     * insertTagViewsIntoLayout.
     */
    private var changeLayout = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tags, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter needs a Context, which is only guaranteed once the fragment is attached
        // and its view exists.
        tagPresenter = TagPresenter(requireContext())
        tagFlowLayout = view.findViewById<FlowLayout>(R.id.completion_tag_gridview)
        tagViewSwitcher = view.findViewById<ViewSwitcher>(R.id.tag_completion_view_switcher)
    }

    /**
     * Uses requireView, so it must run after onViewCreated or it throws IllegalStateException.
     * With changeLayout true, the action label reads "Add" and the icon is hidden. Both the action
     * label and the whole root view open the tag dialog.
     */
    fun initTagging(
        checkInType: String,
        checkinSubtype: String?,
        changeLayout: Boolean,
        checkInSocialDataBundle: CheckInSocialDataBundle,
        listener: CompletionFragmentResultListener,
        saveText: Int
    ) {
        this.checkInType = checkInType
        checkInSubtype = checkinSubtype
        this.listener = listener
        this.changeLayout = changeLayout
        checkinSocialBundle = checkInSocialDataBundle
        // The label and icon ids come from a different package's R class than the other ids in
        // this fragment.
        val label =
            view?.findViewById<TextView>(com.tellalio.android.caloriesbuddy.R.id.completion_activity_tag_textview)
        label?.text = "Tags"
        tagFlowLayout =
            view?.findViewById<FlowLayout>(R.id.completion_tag_gridview)
        tagViewSwitcher = view?.findViewById<ViewSwitcher>(R.id.tag_completion_view_switcher)
        // A fresh Typeface is loaded from assets on every call, with no caching here.
        label?.typeface = Typeface.createFromAsset(activity?.assets, "fonts/roboto_medium.ttf")
        label?.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color))
        view?.visibility = View.VISIBLE
        val icon = view?.findViewById<CenteredCustomFontView>(com.tellalio.android.caloriesbuddy.R.id.completion_activity_tag_icon)
        icon?.setText(ArgusIconMap.getInstance().get("USER_CUSTOM_TAG"))
        if (changeLayout) { //Change layout to Add Tagging
            val addButton = requireView().findViewById<TextView>(R.id.item_checkin_form_action_label)
            addButton.text = "Add"
            icon?.visibility = View.GONE
        }
        // These indexes must be known before insertTagViewsIntoLayout, which uses them to pick the
        // displayed child.
        tagCaptionViewPosition =
            tagViewSwitcher?.indexOfChild(requireView().findViewById<ConstraintLayout>(R.id.tagView)) ?: 0
        tagFlowViewPosition = tagViewSwitcher?.indexOfChild(tagFlowLayout) ?: 0

        // Draws the tags the bundle already holds, so a check-in that is reopened shows its chips
        // before any dialog use.
        insertTagViewsIntoLayout(checkInSocialDataBundle.getServerTags())
        requireView().findViewById<TextView>(R.id.item_checkin_form_action_label)
            .setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Reads the server tags when the click happens, not when the listener is
                        // set, so the dialog sees any list stored by updateSelectedTags.
                        val tags = TagListFactory.getInstance().getTagsByType(checkInType)
                        val serverTags = checkInSocialDataBundle.getServerTags()
                        val dialog =
                            AddTagsDialogFragment.newInstance(serverTags, tags, saveText)
                        dialog.show(
                            childFragmentManager,
                            AddTagsDialogFragment::class.java.simpleName
                        )
                    }
                })
        view?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    val tags = TagListFactory.getInstance().getTagsByType(checkInType)
                    val serverTags = checkInSocialDataBundle.getServerTags()
                    val dialog =
                        AddTagsDialogFragment.newInstance(serverTags, tags, saveText)
                    dialog.show(childFragmentManager, AddTagsDialogFragment::class.java.simpleName)
                }
            })
    }

    /**
     * Variant without an Add action: the action label is hidden, the label shows the Add_tagging
     * string, and only the root view opens the dialog. changeLayout is left unchanged, so it keeps
     * its default of false unless the other overload ran earlier.
     */
    fun initTagging(
        checkInType: String,
        checkinSubtype: String?,
        checkInSocialDataBundle: CheckInSocialDataBundle,
        listener: CompletionFragmentResultListener,
        saveText: Int
    ) {
        this.checkInType = checkInType
        checkInSubtype = checkinSubtype
        this.listener = listener
        checkinSocialBundle = checkInSocialDataBundle
        val label =
            view?.findViewById<TextView>(com.tellalio.android.caloriesbuddy.R.id.completion_activity_tag_textview)
        label?.text = getString(R.string.Add_tagging)
        tagFlowLayout =
            view?.findViewById<FlowLayout>(R.id.completion_tag_gridview)
        tagViewSwitcher = view?.findViewById<ViewSwitcher>(R.id.tag_completion_view_switcher)
        tagCaptionViewPosition =
            tagViewSwitcher?.indexOfChild(requireView().findViewById<ConstraintLayout>(R.id.tagView)) ?: 0
        tagFlowViewPosition = tagViewSwitcher?.indexOfChild(tagFlowLayout) ?: 0
        view?.visibility = View.VISIBLE
        val addButton = requireView().findViewById<TextView>(R.id.item_checkin_form_action_label)
        addButton.visibility = View.GONE
        val icon = view?.findViewById<CenteredCustomFontView>(com.tellalio.android.caloriesbuddy.R.id.completion_activity_tag_icon)
        icon?.setText(ArgusIconMap.getInstance().get("USER_CUSTOM_TAG"))
        insertTagViewsIntoLayout(checkInSocialDataBundle.getServerTags())
        view?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    val tags = TagListFactory.getInstance().getTagsByType(checkInType)
                    val serverTags = checkInSocialDataBundle.getServerTags()
                    val dialog =
                        AddTagsDialogFragment.newInstance(serverTags, tags, saveText)
                    dialog.show(childFragmentManager, AddTagsDialogFragment::class.java.simpleName)
                }
            })
    }

    /**
     * A null list returns with the views untouched. An empty list shows the caption child and sets
     * the label and icon visibility by changeLayout. Otherwise each tag becomes a chip in
     * tagFlowLayout, and the caption widgets are hidden.
     */
    private fun insertTagViewsIntoLayout(serverTags: List<String?>?) {
        if (serverTags == null) {
            return
        }
        if (serverTags.isEmpty()) {
            if (tagViewSwitcher != null) tagViewSwitcher?.setDisplayedChild(tagCaptionViewPosition)
            if (changeLayout) {
                requireView().findViewById<TextView>(R.id.item_checkin_form_action_label).visibility =
                    View.VISIBLE
                requireView().findViewById<CenteredCustomFontView>(R.id.completion_activity_tag_icon).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.completion_activity_tag_textview).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.completion_activity_tag_textview).typeface =
                    Typeface.createFromAsset(activity?.assets, "fonts/roboto_medium.ttf")
                requireView().findViewById<TextView>(R.id.completion_activity_tag_textview)
                    ?.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color))
            } else {
                requireView().findViewById<TextView>(R.id.item_checkin_form_action_label).visibility =
                    View.GONE
                requireView().findViewById<CenteredCustomFontView>(R.id.completion_activity_tag_icon).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.completion_activity_tag_textview).visibility =
                    View.VISIBLE
            }
            return
        }
        // The known tag list for the check-in type is asserted non-null below, and only when at
        // least one server tag exists.
        val tags = TagListFactory.getInstance().getTagsByType(checkInType)
        val tagItems: MutableList<TagElement> = ArrayList<TagElement>()
        if (tagViewSwitcher != null) tagViewSwitcher?.setDisplayedChild(tagFlowViewPosition)
        for (serverTag in serverTags) {
            // For example, with server tags ["Vegan", "mytag"] and a known element whose serverTag
            // is "vegan", "Vegan" reuses that element, while "mytag" gets a new custom element
            // using the USER_CUSTOM_TAG icon key, already marked selected.
            var tagElement = findTagElementByServerTag(tags!!, serverTag)
            if (tagElement == null) {
                tagElement = TagElement(serverTag, "USER_CUSTOM_TAG", serverTag, true)
                tagElement.isSelected = true
            }
            tagItems.add(tagElement)
            // These visibility changes repeat on every loop pass, but they always give the same
            // result, so one tag is enough to hide the caption widgets.
            requireView().findViewById<TextView>(R.id.item_checkin_form_action_label).visibility =
                View.GONE
            requireView().findViewById<CenteredCustomFontView>(R.id.completion_activity_tag_icon).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.completion_activity_tag_textview).visibility =
                View.GONE
        }
        // All three presenter colours come from the same colour resource, so text, icon oval and
        // background oval share one colour.
        tagPresenter.setTagTextColor(resources.getColor(R.color.food_details_tag_text_color))
        tagPresenter.setTagOvalAndIconColor(resources.getColor(R.color.food_details_tag_text_color))
        tagPresenter.setBackgroundOvalColor(resources.getColor(R.color.food_details_tag_text_color))
        tagPresenter.updateTagsInViewGroup(tagFlowLayout!!, tagItems)
    }

    /**
     * Returns the first case-insensitive match, or null. Kotlin's nullable String.equals counts
     * two nulls as equal, so a null serverTag matches an element whose serverTag is also null.
     */
    private fun findTagElementByServerTag(tags: List<TagElement>, serverTag: String?): TagElement? {
        for (tagElement in tags) {
            if (serverTag.equals(tagElement.serverTag, ignoreCase = true)) {
                return tagElement
            }
        }
        return null
    }

    /**
     * The bundle is updated before redrawing and notifying, so the listener and later dialog
     * openings see the new list. A null ids is stored, but the redraw returns early and leaves the
     * old chips on screen.
     */
    override fun updateSelectedTags(ids: List<String?>?) {
        checkinSocialBundle.setServerTags(ids)
        insertTagViewsIntoLayout(ids)
        listener.onCompletionFragmentSuccess(checkinSocialBundle)
    }

    override fun getType(): String? {
        return checkInType
    }

    override fun getSubtype(): String? {
        return checkInSubtype
    }

    companion object {
        /**
         * Takes no arguments; all setup happens through initTagging once the view exists.
         */
        fun newInstance(): TagsFragment {
            return TagsFragment()
        }
    }
}
