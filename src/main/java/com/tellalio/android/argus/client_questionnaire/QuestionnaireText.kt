/*
 * Shows one free-text questionnaire question with an edit field whose hint comes from the
 * question's placeholder text. onViewCreated reads the GlucoseQuestion from the arguments and
 * fills the views. The answer property checks the field, starts a profile retrieval whose callback
 * may write the text into the profile and save it, and returns the field's text as the answer
 * without depending on that callback's outcome.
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
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.authentication.UserProfileRetriever.UserRetrieveListener
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView

class QuestionnaireText : BaseQuestionnaireFragment() {
    /**
     * Set in onViewCreated; answer and the retrieval callback read its id and answerKey.
     */
    private lateinit var glucoseQuestion: GlucoseQuestion
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clientquestionnaire_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments come from newInstance; both non-null assertions throw if the fragment was
        // built another way.
        val d = arguments!!.getParcelable<GlucoseQuestion>(PLAN_DATA)!!
        glucoseQuestion = d
        setUpUIData(d)
    }

    override val answer: GlucoseQuestionAnswer?
        get() {
            var answer: GlucoseQuestionAnswer? = null
            val answerText = requireView().findViewById<View>(R.id.answer) as AppCompatEditText
            // Only a field of length zero is rejected, so whitespace such as "  " passes and
            // becomes the answer text.
            if (answerText.text == null || answerText.text!!.isEmpty()) {
                Toast.makeText(activity!!, "Please fill the value", Toast.LENGTH_LONG).show()
            } else {
                // The listener stores the text as first name only when answerKey is "name". For any
                // other key it saves the profile unchanged.
                val profileRetriever = UserProfileRetriever()
                // A new retriever is made on every read of answer, so each read starts another
                // retrieval and another save.
                profileRetriever.setRetrieveListener(object : UserRetrieveListener {
                    override fun onRetrieved(profile: UserProfile) {
                        if (glucoseQuestion.answerKey == "name") {
                            // The field is read again inside the callback, so the text stored is
                            // whatever the field holds when the profile arrives; requireView
                            // throws if the view is gone by then.
                            val answerText = requireView().findViewById<View>(R.id.answer) as AppCompatEditText
                            profile.firstName=answerText.text.toString()
                        } else if (glucoseQuestion.answerKey == "diabetes_type") {
                        }
                        TestProfileRepositoryImpl.updateUser(profile)
                    }
                })
                profileRetriever.retrieveFromProfileRepository()
                // Built from the field as it is at the time of this call.
                answer = GlucoseQuestionAnswer(glucoseQuestion.id, emptyList(), answerText.text.toString())
            }
            return answer
        }

    private fun setUpUIData(glucoseQuestion: GlucoseQuestion?) {
        if (glucoseQuestion != null) {
            val questionTextView = requireView().findViewById<View>(R.id.question) as XMLTypefaceTextView

            questionTextView.text = glucoseQuestion.question
            val answerText = requireView().findViewById<View>(R.id.answer) as AppCompatEditText
            answerText.hint = glucoseQuestion.placeholderText
        }
        // The focus listener is attached even when the question is null.
        val answerText = requireView().findViewById<View>(R.id.answer) as AppCompatEditText
        answerText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // Hides the keyboard as soon as the field loses focus.
                KeyboardUtils.hideSoftKeyboard(v)
            }
        }
    }

    companion object {

        private val PLAN_DATA = "Plan_Data"

        /**
         * Puts the question into the arguments under the key that onViewCreated reads.
         */
        fun newInstance(questionnaireData: GlucoseQuestion): QuestionnaireText {
            val fragment = QuestionnaireText()
            val bundle = Bundle()
            bundle.putParcelable(PLAN_DATA, questionnaireData)
            fragment.arguments = bundle
            return fragment
        }
    }
}
