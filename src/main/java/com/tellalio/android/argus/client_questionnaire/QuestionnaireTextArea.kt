/*
 * A questionnaire page for a free-text question. newInstance puts the question into the fragment
 * arguments as a parcelable, and onViewCreated shows its text and uses its placeholder as the
 * hint. The answer getter reads the edit text each time it is asked. An empty entry shows a toast
 * and yields null; otherwise the answer holds the question id, an empty list and the typed text.
 */
package com.tellalio.android.argus.client_questionnaire

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.api.model.GlucoseQuestionAnswer
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Asks a question that takes a longer, multi-line text and returns the text as the answer.
 */
class QuestionnaireTextArea : BaseQuestionnaireFragment() {
    private lateinit var glucoseQuestion: GlucoseQuestion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clientquestionnaire_textarea, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must come from newInstance. requireArguments throws when there are none, and
        // the !! fails when the question is missing.
        glucoseQuestion = requireArguments().getParcelable(QUESTION_DATA)!!
        view.findViewById<XMLTypefaceTextView>(R.id.question).text = glucoseQuestion.question
        val answerText = view.findViewById<AppCompatEditText>(R.id.answer)
        answerText.hint = glucoseQuestion.placeholderText
        // Hides the keyboard when the text area loses focus. The activity null check skips this
        // once the fragment is detached.
        answerText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                activity?.let { KeyboardUtils.hideKeyboard(it) }
            }
        }
    }

    /**
     * The view is read on every call, so this may only be asked while the view exists; otherwise
     * requireView throws.
     */
    override val answer: GlucoseQuestionAnswer?
        get() {
            val text = requireView().findViewById<AppCompatEditText>(R.id.answer).text?.toString()
            if (text.isNullOrEmpty()) {
                // Whitespace-only text is not empty and is accepted as an answer.
                Toast.makeText(requireContext(), R.string.please_fill_the_value, Toast.LENGTH_LONG).show()
                return null
            }
            return GlucoseQuestionAnswer(glucoseQuestion.id, emptyList(), text)
        }

    companion object {
        private const val QUESTION_DATA = "Question_Data"

        fun newInstance(question: GlucoseQuestion): QuestionnaireTextArea {
            val fragment = QuestionnaireTextArea()
            fragment.arguments = Bundle().apply { putParcelable(QUESTION_DATA, question) }
            return fragment
        }
    }
}
