package com.tellalio.android.argus.api.model

/**
 * The answer to a glucose questionnaire question: the onboarding answer model under the name the
 * questionnaire screens use.
 */
typealias GlucoseQuestionAnswer = GlucoseOnboardingQuestionAnswer
