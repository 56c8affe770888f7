/*
 * Start screen of the client questionnaire flow. The companion start methods launch it with a
 * startCoachChat flag in the intent extras. onCreate reads that flag, binds the layout to a
 * ClientQuestionnaireViewModel and asks it to fetch the glucose questionnaire. It then observes
 * two navigation events: going back finishes the screen, and questionnaire navigation opens
 * ClientQuestionnairesActivity, passing the flag on.
 */
package com.tellalio.android.argus.client_questionnaire

import android.content.Intent
import android.os.Bundle

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityClientquestionnaireGetstartedBinding
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.framework.DisposableActivity

class ClientQuestionnaireGetStartedActivity : DisposableActivity() {
    private lateinit var binding: ActivityClientquestionnaireGetstartedBinding
    private var startCoachChat = false
    private lateinit var viewModel: ClientQuestionnaireViewModel

    companion object {
        private const val START_COACH_CHAT_KEY = "START_COACH_CHAT_KEY"

        @JvmStatic
        fun start() {
            ClientQuestionnaireGetStartedActivity.start(false);
        }

        @JvmStatic
        fun start(startCoachChat: Boolean) {
            val context = AppContextProvider.getContext()
            val intent = Intent(context, ClientQuestionnaireGetStartedActivity::class.java)
            // NEW_TASK lets startActivity succeed when the provided context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(START_COACH_CHAT_KEY, startCoachChat)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs first so startCoachChat is set before any navigation callback reads it.
        initParameters()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_clientquestionnaire_getstarted)
        viewModel = ViewModelProviders.of(
                this,
                ClientQuestionnaireViewModel.Factory(
                        application, false
                ))
                .get(ClientQuestionnaireViewModel::class.java)
        binding.setViewModel(viewModel)

        viewModel.fetchGlucoseQuestionnaire()
        // Observing with this ties each callback to the activity lifecycle, so events stop
        // arriving once the activity is destroyed.
        viewModel.goBackNavigation.observe(this, Observer {
            finish()
        })
        viewModel.clientQuestionnaireNavigation.observe(this, Observer {
            ClientQuestionnairesActivity.start(startCoachChat)
        })
    }

    private fun initParameters() {
        // Expects the extra put by start; an intent launched without extras throws here.
        val bundle = intent.extras!!
        startCoachChat = bundle.getBoolean(START_COACH_CHAT_KEY)
    }
}
