package com.tellalio.android.argus.client_questionnaire

import androidx.fragment.app.Fragment
import com.tellalio.android.argus.api.model.GlucoseQuestionAnswer

/**
 * A page of the client questionnaire: one question and the answer the user gave on it.
 */
abstract class BaseQuestionnaireFragment : Fragment() {

    /** The answer on this page, or null while it is not filled in (the page then tells the user). */
    abstract val answer: GlucoseQuestionAnswer?
}
