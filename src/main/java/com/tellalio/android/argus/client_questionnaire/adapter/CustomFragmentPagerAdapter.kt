package com.tellalio.android.argus.client_questionnaire.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.tellalio.android.argus.api.model.ClientQuestionnaireModel
import com.tellalio.android.argus.client_questionnaire.QuestionnaireGrid
import com.tellalio.android.argus.client_questionnaire.QuestionnairePicker
import com.tellalio.android.argus.client_questionnaire.QuestionnaireText
import com.tellalio.android.argus.client_questionnaire.QuestionnaireTextArea

/**
 * One page per question of the questionnaire, the page kind chosen by the question type: "text",
 * "picker", "single"/"multiple" (a grid of options) and "textview" (a text area).
 */
class CustomFragmentPagerAdapter(fm: FragmentManager, private val questionnaire: ClientQuestionnaireModel) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        val question = questionnaire.data[position]
        return when (question.type) {
            "picker" -> QuestionnairePicker.newInstance(question)
            "single", "multiple" -> QuestionnaireGrid.newInstance(question)
            "textview" -> QuestionnaireTextArea.newInstance(question)
            else -> QuestionnaireText.newInstance(question)
        }
    }

    override fun getCount(): Int = questionnaire.data.size
}
