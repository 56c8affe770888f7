/*
 * Shows one questionnaire question as a grid of tappable option cells, tracks which option texts
 * the user picked, and builds an answer from them. onViewCreated reads the question from the
 * arguments and sets up the question text, the grid layout and the inner adapter. The adapter's
 * click handler updates selectedOptions, plus selectedSingleIndex for "single" questions, and
 * recolours the cells. When "Other" is among the picks, a free-text field appears, and the answer
 * getter refuses to build an answer while that field is empty. Picks survive recreation through
 * the saved-state bundle, which is read back in onActivityCreated.
 */
package com.tellalio.android.argus.client_questionnaire

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.api.model.GlucoseQuestionAnswer
import com.tellalio.android.argus.api.model.GlucoseQuestionOption
import com.tellalio.android.argus.utils.Globals
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView

class QuestionnaireGrid : BaseQuestionnaireFragment() {

    companion object {
        private const val PLAN_DATA = "Plan_Data"
        private const val SELECTED_OPTIONS_SAVED_STATE_KEY = "SELECTED_OPTIONS_SAVED_STATE_KEY"
        private const val SELECTED_SINGLE_OPTION_SAVED_STATE_KEY = "SELECTED_SINGLE_OPTION_SAVED_STATE_KEY"
        /**
         * -1 is never a valid adapter position, so it marks that no cell is chosen in a
         * single-choice question.
         */
        private const val SINGLE_SELECT_NOTHING_SELECTED_VALUE = -1

        /**
         * The question travels in the arguments bundle so it is still there when the fragment is
         * recreated, and onViewCreated reads it back under PLAN_DATA.
         */
        fun newInstance(glucoseQuestion: GlucoseQuestion) = QuestionnaireGrid().apply {
            arguments = Bundle().apply {
                putParcelable(PLAN_DATA, glucoseQuestion)
            }
        }
    }

    private lateinit var glucoseQuestion: GlucoseQuestion
    private var pickerKey: String = ""
    /**
     * Holds the displayed text of each picked cell, not option ids. The answer sends these
     * strings, and an exact "Other" entry in it controls the input field.
     */
    var selectedOptions = arrayListOf<String>()
    private lateinit var adapter: QuestionnaireAdapter
    /**
     * Only read for "single" questions: onBindViewHolder paints the cell at this position blue.
     */
    private var selectedSingleIndex = SINGLE_SELECT_NOTHING_SELECTED_VALUE

    // Views looked up in the fragment's inflated layout
    private val inputValue: EditText
        get() = view!!.findViewById(R.id.inputValue)
    private val question: XMLTypefaceTextView
        get() = view!!.findViewById(R.id.question)
    private val questionSecondPart: XMLTypefaceTextView
        get() = view!!.findViewById(R.id.questionSecondPart)
    private val checkAll: XMLTypefaceTextView
        get() = view!!.findViewById(R.id.checkAll)
    private val recyclerView: RecyclerView
        get() = view!!.findViewById(R.id.recyclerView)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clientquestionnaire_grid, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        savedInstanceState?.let {
            // A missing list falls back to empty and a missing index to -1, so a bundle without
            // these keys restores as nothing picked.
            selectedOptions = it.getStringArrayList(SELECTED_OPTIONS_SAVED_STATE_KEY) ?: ArrayList()
            selectedSingleIndex =
                    it.getInt(SELECTED_SINGLE_OPTION_SAVED_STATE_KEY, SINGLE_SELECT_NOTHING_SELECTED_VALUE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(SELECTED_OPTIONS_SAVED_STATE_KEY, selectedOptions)
        outState.putInt(SELECTED_SINGLE_OPTION_SAVED_STATE_KEY, selectedSingleIndex)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both !! throw if the fragment was created without newInstance or with no question
        // stored.
        glucoseQuestion = arguments!!.getParcelable(PLAN_DATA)!!
        setUpUIData()
    }

    /**
     * Returns null after a toast when nothing is picked, or when "Other" is picked but the field
     * is empty. Otherwise the answer carries the question id, every picked text and the field's
     * text, which is sent even when "Other" isn't picked.
     */
    override val answer: GlucoseQuestionAnswer? get() {
        val answers: GlucoseQuestionAnswer?
        if (selectedOptions.isNotEmpty()) {
            // forEach is inline, so the return inside it leaves the whole getter with null rather
            // than just skipping to the next item.
            selectedOptions.forEach {
                if (it == "Other") {
                    if (inputValue.text.toString().isEmpty()) {
                        Toast.makeText(activity!!, "Please input value.", Toast.LENGTH_LONG).show()
                        return null
                    }
                }
            }
            answers = GlucoseQuestionAnswer(
                glucoseQuestion.id,
                selectedOptions,
                inputValue.text.toString()
            )
        } else {
            Toast.makeText(activity!!, "Please select the option", Toast.LENGTH_LONG).show()
            answers = null
        }
        return answers
    }

    private fun setUpUIData() {
        initUIViews(glucoseQuestion)
        pickerKey = glucoseQuestion.pickerKey
        initRecyclerView()
        inputValue.setMultiLineCapSentencesAndDoneAction()
        // Closes the soft keyboard as soon as the field loses focus.
        inputValue.setOnFocusChangeListener { view, hasFocus ->
            if(!hasFocus) {
                KeyboardUtils.hideSoftKeyboard(view)
            }
        }
    }

    private fun initUIViews(glucoseQuestion: GlucoseQuestion) {
        // Example: "How are you?\n\nPick one" puts "How are you?" in question and "Pick one" in
        // questionSecondPart with the regular font. Text after a second "\n\n" is not shown.
        if (glucoseQuestion.question.contains("\n\n")) {
            val questionArray = glucoseQuestion.question.split("\n\n")
            question.text = questionArray[0]
            questionSecondPart.visibility = View.VISIBLE
            questionSecondPart.text = questionArray[1]
            val fontPathName = resources.getString(R.string.font_path_roboto_regular)
            val tf = Typeface.createFromAsset(context!!.assets, fontPathName)
            questionSecondPart.typeface = tf
        } else {
            question.text = glucoseQuestion.question
        }

        // Only the exact type "multiple" shows checkAll; any other value hides it.
        if (glucoseQuestion.type == "multiple") {
            checkAll.visibility = View.VISIBLE
        } else {
            checkAll.visibility = View.GONE
        }
    }

    private fun initRecyclerView() {
        val options = ArrayList(glucoseQuestion.options)
        val columnCount = checkColumnCount(options)
        // With horizontal orientation the span count sets the number of rows, so 5 options give 3
        // rows filled down each column, 3 in the first column and 2 in the second. Every other
        // layout value gives a single vertical column.
        if (glucoseQuestion.layout == "horizontal") {
            recyclerView.layoutManager =
                    GridLayoutManager(activity, columnCount, RecyclerView.HORIZONTAL, false)
        } else {
            recyclerView.layoutManager =
                    GridLayoutManager(activity, 1, RecyclerView.VERTICAL, false)
        }
        adapter = QuestionnaireAdapter(options, activity!!)
        recyclerView.adapter = adapter
        // Freezing drops scroll requests and postpones layout requests for as long as the list
        // stays frozen.
        recyclerView.isLayoutFrozen = true

    }

    /**
     * Half the option count rounded up: 6 options give 3 and 7 give 4.
     */
    private fun checkColumnCount(options: ArrayList<GlucoseQuestionOption>): Int =
            if (options.size % 2 == 0) options.size / 2 else options.size / 2 + 1


    /**
     * Caches the two views of one cell_questionnaire cell so binding doesn't look them up again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mainView: RelativeLayout = view.findViewById(R.id.mainView)
        val healthCondition: XMLTypefaceTextView = view.findViewById(R.id.healthCondition)
    }

    /**
     * Inner so that it can read and change the fragment's selection state, input field and
     * resources directly.
     */
    inner class QuestionnaireAdapter(val items: ArrayList<GlucoseQuestionOption>, val context: Context) :
            RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.cell_questionnaire, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Each bind first resets the cell to grey and hides the input field, then recolours it
         * from the current state. For "single" it compares the position with selectedSingleIndex,
         * and for "multiple" it uses the option's isSelected flag. Any other type leaves the cell
         * grey and the field hidden.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.healthCondition?.text = items[position].text
            holder.healthCondition?.isSelected = false
            inputValue.visibility = View.GONE
            defaultGreyColor(holder)
            // The lambda keeps the position from this bind; a later rebind installs a fresh
            // listener with the current position.
            holder.mainView.setOnClickListener {
                itemClick(holder, position)
            }
            if (glucoseQuestion.type == "single") {
                if (selectedSingleIndex == position) {
                    blueSelectedColor(holder)
                } else {
                    defaultGreyColor(holder)
                }
                bindInputViewVisibility()
            }
            if (glucoseQuestion.type == "multiple") {
                if (items[position].isSelected) {
                    blueSelectedColor(holder)
                } else {
                    defaultGreyColor(holder)
                }
                bindInputViewVisibility()
            }
        }

        private fun blueSelectedColor(holder: ViewHolder) {
            Globals.changeDrawableBackgroundFromAZB(
                holder.mainView,
                resources.getColor(R.color.blue_color)
            )
            holder.healthCondition.setTextColor(resources.getColor(R.color.white))
        }

        private fun defaultGreyColor(holder: ViewHolder) {
            Globals.changeDrawableBackgroundFromAZB(
                holder.mainView,
                resources.getColor(R.color.bg_light_grey_color)
            )
            holder.healthCondition.setTextColor(resources.getColor(R.color.text_color))
        }

        /**
         * For "single", the list is cleared and only the clicked text is added, so it holds at
         * most one entry. For "multiple", a click toggles by text: an absent text is added and the
         * option is flagged selected, while a present one is removed, unflagged and greyed.
         */
        fun itemClick(holder: ViewHolder, position: Int) {
            if (glucoseQuestion.type == "single") {
                selectedSingleIndex = position
                selectedOptions.clear()
                if (!selectedOptions.contains(holder.healthCondition.text.toString())) {
                    selectedRow(holder)
                }
                // Setting the adapter again and notifying rebinds every cell. onBindViewHolder
                // then paints only the new selectedSingleIndex blue and turns the previous choice
                // grey.
                recyclerView.adapter = adapter
                recyclerView.adapter!!.notifyDataSetChanged()
            } else {
                if (!selectedOptions.contains(holder.healthCondition.text.toString())) {
                    selectedRow(holder)
                    items[position].isSelected = true
                } else {
                    items[position].isSelected = false
                    selectedOptions.remove(holder.healthCondition.text.toString())
                    defaultGreyColor(holder)
                    bindInputViewVisibility()
                }
            }
        }

        private fun selectedRow(
            holder: ViewHolder
        ) {
            // Adds the text without a duplicate check; callers only reach this after checking that
            // the text is absent or after clearing the list.
            selectedOptions.add(holder.healthCondition.text.toString())
            blueSelectedColor(holder)
            bindInputViewVisibility()
        }

        private fun bindInputViewVisibility() {
            // The match is exact and case-sensitive, so only a picked cell whose text is exactly
            // "Other" reveals the field.
            if (selectedOptions.contains("Other")) {
                inputValue.visibility = View.VISIBLE
            } else {
                inputValue.visibility = View.GONE
            }
        }

    }

    /**
     * Sets the keyboard's action key to Done and asks for sentence capitalisation and multiple
     * lines. The raw setter changes only these keyboard flags, not how the field displays its
     * text.
     */
    fun EditText.setMultiLineCapSentencesAndDoneAction() {
        this.imeOptions = EditorInfo.IME_ACTION_DONE
        this.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
    }
}
