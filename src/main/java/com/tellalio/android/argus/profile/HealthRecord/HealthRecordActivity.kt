/*
 * Lists the client's saved health-questionnaire answers and lets the user edit each one. onCreate
 * sets the layout, then setUpViewModel builds ClientQuestionnaireViewModel, and loadAdapter
 * observes two of its LiveData streams. The merged map is stored in the merged field, and the
 * question list fills the RecyclerView through QuestionnaireListAdapter. Tapping a row's edit icon
 * opens HealthRecordQuestionnaireActivity with that question and the current merged map. When an
 * OK result with the expected request code comes back, onActivityResult writes the new answer into
 * the shared question list in place and refreshes the adapter.
 */
package com.tellalio.android.argus.profile.HealthRecord

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel
import com.tellalio.android.argus.client_questionnaire.HealthRecordQuestionnaireActivity
import com.tellalio.android.argus.databinding.ActivityHealthRecordsBinding
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

import java.util.ArrayList

class HealthRecordActivity : BaseFragmentActivity() {

    private lateinit var binding: ActivityHealthRecordsBinding
    private lateinit var viewModel: ClientQuestionnaireViewModel;
    private lateinit var dialogUtils: DialogUtils
    /**
     * Replaced in full on each mergedLiveData emission. Until the first emission arrives it is an
     * empty map, and that empty map is what an edit tap would pass on.
     */
    var merged = hashMapOf<String, Any>();
    /**
     * Holds the same list object the adapter displays, so an answer changed here in place shows up
     * after notifyDataSetChanged.
     */
    private var glucoseQuestions: ArrayList<GlucoseQuestion> = ArrayList()

    companion object {
        private const val UPDATED_QUESTION = "UPDATED_QUESTION"
        fun start(context: Context) {
            context.startActivity(Intent(context, HealthRecordActivity::class.java));

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_health_records)
        dialogUtils = DialogUtils(this);
        // Must run after binding is assigned, because setUpViewModel writes binding.viewModel. The
        // toolbar lookups below rely on the layout that setContentView has already set.
        setUpViewModel()

        findViewById<TextView>(com.tellalio.android.caloriesbuddy.R.id.toolbar_text_view_title).text = getString(R.string.health_records)
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setTextColor(ContextCompat.getColor(this, R.color.text_color))
        findViewById<XMLTypefaceTextView>(R.id.toolbar_text_view_title).setTextColor(ContextCompat.getColor(this, R.color.text_color))
        initBackArrow()
    }


    private fun setUpViewModel() {
        viewModel = ViewModelProviders.of(this, ClientQuestionnaireViewModel.Factory(application, false)).get(ClientQuestionnaireViewModel::class.java)
        binding.viewModel = viewModel
        viewModel.init()
        loadAdapter()
    }

    private fun loadAdapter() {
        // Only the question-list observer clears this loading dialog, and it does so whether the
        // list is empty or not.
        dialogUtils.showDialog(this@HealthRecordActivity, R.string.loading)
        findViewById<RecyclerView>(R.id.healthRecordView).layoutManager = LinearLayoutManager(this@HealthRecordActivity)
        viewModel.mergedLiveData.observe(
                this,
                Observer {
                    merged = it;
                })
        viewModel.glucoseQuestionsLiveData.observe(this, Observer {
            // An empty list hides the list container and shows a toast asking the user to fill in
            // the questionnaire. A non-empty list gets a new adapter on every emission.
            if (!it.isEmpty()) {
                this.glucoseQuestions = it
                findViewById<RecyclerView>(R.id.healthRecordView).adapter = QuestionnaireListAdapter(it, this)
                findViewById<RecyclerView>(R.id.healthRecordView).adapter!!.notifyDataSetChanged()
            } else {
                findViewById<RelativeLayout>(R.id.recyclerViewLayout).visibility = View.GONE
                ToastUtils.makeInfoToast(
                        this,
                        "No record found, please fill the questionnaire first.",
                        Toast.LENGTH_LONG).show()
            }
            dialogUtils.clearDialog()
        })
    }


    inner class QuestionnaireListAdapter(private val questionAnswerModel: ArrayList<GlucoseQuestion>?, val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionnaireViewHolder {
            val view: View = LayoutInflater.from(context).inflate(R.layout.cell_client_questionnaire_list, parent, false)
            return QuestionnaireViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A null list makes getItemCount return 0, so no bind is requested and this unwrap is
            // never reached in that case.
            val questionAnswerModel = questionAnswerModel!![position]
            bindQuestionnaire((holder as QuestionnaireViewHolder), questionAnswerModel)
        }

        /**
         * Each position gets its own view type, so RecyclerView only reuses a holder for the same
         * row position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemCount(): Int {
            return questionAnswerModel?.size ?: 0
        }


        private fun bindQuestionnaire(holder: QuestionnaireViewHolder, glucoseQuestion: GlucoseQuestion) {
            holder.questionText.text = glucoseQuestion.title
            if (glucoseQuestion.answerKey.startsWith("[") && glucoseQuestion.answerKey.endsWith("]")) {
                // A bracketed answer loses its first and last characters, so "[a, b]" is shown as
                // "a, b". Brackets are only cut when they sit at both ends.
                holder.answerText.text = glucoseQuestion.answerKey.substring(1, glucoseQuestion.answerKey.length - 1)
            } else {
                holder.answerText.text = glucoseQuestion.answerKey
            }
            holder.mView.setBackgroundResource(R.drawable.ic_cell_gradient_middle)
            // The edit button is a custom-font view, and its text is the glyph looked up under
            // "edit".
            holder.editQuestions.text = ArgusIconMap.getInstance()["edit"]
            holder.editQuestions.setOnClickListener {
                // Passes the activity's merged map as it is at tap time, not at bind time.
                HealthRecordQuestionnaireActivity.start(context as Activity, glucoseQuestion, merged)
            }

        }
    }


    /**
     * A nested, not inner, class that holds the three row views. They are looked up once, when the
     * row layout is inflated.
     */
    class QuestionnaireViewHolder(var mView: View) : RecyclerView.ViewHolder(mView) {
        var questionText: TextView = mView.findViewById(R.id.questionText)
        var answerText: TextView = mView.findViewById(R.id.answerText)
        var editQuestions: CenteredCustomFontView = mView.findViewById(R.id.editQuestion)
    }

    fun initBackArrow() {
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        // The toolbar arrow calls finish directly, so unlike the system back key it keeps the
        // default closing transition.
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener(View.OnClickListener { finish() })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Passing zero for both animations turns off the transition after the back press is
        // handled.
        overridePendingTransition(0, 0)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 1002 with RESULT_OK. The code expects the returned intent to
        // carry a GlucoseQuestion under UPDATED_QUESTION, because the extras are unwrapped and
        // cast without checks.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            val questionToUpdate = data!!.extras!!.get(UPDATED_QUESTION) as GlucoseQuestion
            // listToUpdate is another reference to glucoseQuestions, so the answer changes in the
            // adapter's own list. For example, a returned serverKey "diet" matches a row keyed
            // "diet" or "diet_other".
            var listToUpdate = glucoseQuestions
            for (question in listToUpdate) {
                // The first question whose serverKey equals the returned serverKey gets the new
                // answer, and the loop stops there. An edited "_other" question comes back with
                // that suffix cut (see ClientQuestionnaireViewModel.updateSingleAnswer).
                if (question.serverKey == questionToUpdate.serverKey || question.serverKey == questionToUpdate.serverKey + "_other") {
                    question.updateAnswerKey(questionToUpdate.answerKey)
                    break;
                }
            }
            // Reassigns the same list reference. The refresh on the next line redraws every row
            // from it.
            glucoseQuestions = listToUpdate
            findViewById<RecyclerView>(R.id.healthRecordView).adapter!!.notifyDataSetChanged()
            // The completion alert appears after the list has been refreshed, once for each
            // handled result.
            dialogUtils.showAlertDialog(getString(R.string.questionnaire_complete), this)
        }
    }
}
