/*
 * Shows one health-record question in a fragment chosen by the question's type, then saves the
 * answer and returns the updated question to the activity that launched it. A caller starts it
 * through start, which packs the question and the answer map into the intent. onCreate unpacks
 * both, pushes the matching fragment and wires the toolbar buttons. Next asks the view model to
 * store the fragment's answer, waits for its success LiveData and then for updatedGlucoseQuestion,
 * and only then sets RESULT_OK and finishes. Close, Back and the view model's navigation events
 * all finish without a result.
 */
package com.tellalio.android.argus.client_questionnaire

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.databinding.ActivityQuestionnaireBinding
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class HealthRecordQuestionnaireActivity : BaseFragmentActivity() {

    private lateinit var binding: ActivityQuestionnaireBinding
    /**
     * Holds the answers already given, keyed by string. It is replaced by the map from the intent
     * and passed whole to the view model when Next is tapped.
     */
    private var questionAnswerModel: HashMap<String, Any> = hashMapOf()
    private lateinit var glucoseQuestion: GlucoseQuestion
    /**
     * Set only in onCreate, when the question type matches a branch. The Next handler reads it to
     * collect the answer.
     */
    private lateinit var fragment: BaseQuestionnaireFragment
    private lateinit var viewModel: ClientQuestionnaireViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_questionnaire)
        // Runs before the extras are read, so viewModel exists by the time any button handler can
        // use it.
        setUpViewModel()

        if (intent.extras != null) {
            glucoseQuestion = intent.extras!!.get(CLIENT_QUESTIONNAIRE) as GlucoseQuestion
            questionAnswerModel =
                intent.getSerializableExtra(CLIENT_QUESTIONNAIRES_LIST) as HashMap<String, Any>

            // The question's type string picks the fragment. "single" and "multiple" share the
            // grid fragment, and "textview" uses the text area fragment rather than the plain text
            // one.
            glucoseQuestion?.let { glucoseQuestion ->
                when {
                    glucoseQuestion.type == "text" -> {
                        fragment = QuestionnaireText.newInstance(glucoseQuestion)
                    }
                    glucoseQuestion.type == "picker" -> {
                        fragment = QuestionnairePicker.newInstance(glucoseQuestion)
                    }
                    glucoseQuestion.type == "single" || glucoseQuestion.type == "multiple" -> {
                        fragment = QuestionnaireGrid.newInstance(glucoseQuestion)
                    }
                    glucoseQuestion.type == "textview" -> {
                        fragment = QuestionnaireTextArea.newInstance(glucoseQuestion)
                    }
                }
                push(fragment)
            }
        }


        val close = findViewById<CenteredCustomFontView>(R.id.toolbar_cross)
        close.setOnClickListener {
            this.finish()
        }

        val back = findViewById<XMLTypefaceTextView>(R.id.backButton)
        back.setOnClickListener {
            this.finish()
        }


        val next = findViewById<XMLTypefaceTextView>(R.id.nextButton)
        next.setOnClickListener {
            val intent = Intent()

            viewModel.updateSingleAnswer(fragment, glucoseQuestion, questionAnswerModel)

            // Once the answer is saved, return the updated question to the caller
            viewModel.success.removeObservers(this)
            viewModel.success.observe(this, Observer {
                viewModel.updatedGlucoseQuestion.removeObservers(this)
                // The updated question is observed only after success emits. It goes into the
                // result intent under UPDATED_QUESTION.
                viewModel.updatedGlucoseQuestion.observe(this, Observer {

                    val bundle = Bundle()
                    bundle.putParcelable(UPDATED_QUESTION, it)
                    intent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                })
            })
        }
    }


    private fun setUpViewModel() {
        // The view model is scoped to this activity, so it survives configuration changes. The
        // factory gets the application and false.
        viewModel = ViewModelProviders.of(
            this, ClientQuestionnaireViewModel
                .Factory(this.application, false)
        ).get(ClientQuestionnaireViewModel::class.java)

        binding.viewModel = viewModel
        viewModel.fetchGlucoseQuestionnaire()
        // Both navigation events close the screen without calling setResult, so the caller
        // receives RESULT_CANCELED.
        viewModel.goBackNavigation.observe(this, Observer {
            this.finish()
        })
        viewModel.finishNavigation.observe(this, Observer {
            this.finish()
        })
    }

    companion object {
        const val CLIENT_QUESTIONNAIRE = "CLIENT_QUESTIONNAIRE"
        const val CLIENT_QUESTIONNAIRES_LIST = "CLIENT_QUESTIONNAIRES_LIST"
        private const val UPDATED_QUESTION = "UPDATED_QUESTION"

        /**
         * Puts the question in as a Parcelable and the answer map as a Serializable extra,
         * matching how onCreate reads them back. The result returns to the caller's
         * onActivityResult with request code 1002.
         */
        fun start(context: Activity, glucoseQuestion: GlucoseQuestion, questionAnswerModel: HashMap<String, Any>) {
            val intent = Intent(context, HealthRecordQuestionnaireActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(CLIENT_QUESTIONNAIRE, glucoseQuestion)
            intent.putExtras(bundle)
            intent.putExtra(CLIENT_QUESTIONNAIRES_LIST, questionAnswerModel)
            context.startActivityForResult(intent, 1002)
        }

    }
}
