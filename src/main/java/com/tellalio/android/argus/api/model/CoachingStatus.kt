package com.tellalio.android.argus.api.model

import androidx.annotation.StringDef

/**
 * The states of a coaching relation, as the coaching API sends them.
 */
@Retention(AnnotationRetention.SOURCE)
@StringDef(CoachingStatus.PENDING, CoachingStatus.ACTIVE, CoachingStatus.INACTIVE, CoachingStatus.FINISHED)
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION)
annotation class CoachingStatus {
    companion object {
        const val PENDING = "pending"
        const val ACTIVE = "active"
        const val INACTIVE = "inactive"
        const val FINISHED = "finished"
    }
}
