package com.tellalio.android.argus.chat

import androidx.annotation.ColorInt

/** The off-hours banner of the coach chat as the server describes it. */
class CoachOffHoursBannerApiModel {
    @ColorInt
    var backgroundColor: Int = 0
    var text: String? = null
    @ColorInt
    var textColor: Int = 0
}

/** The off-hours banner as the chat screen shows it. */
data class CoachOffHoursBannerModel(
    val text: String,
    @ColorInt val textColor: Int,
    @ColorInt val backgroundColor: Int,
    val isVisible: Boolean
)

interface CoachBannerMapper {
    fun map(model: CoachOffHoursBannerApiModel, isVisible: Boolean): CoachOffHoursBannerModel

    class Default : CoachBannerMapper {
        override fun map(model: CoachOffHoursBannerApiModel, isVisible: Boolean): CoachOffHoursBannerModel =
            CoachOffHoursBannerModel(model.text ?: "", model.textColor, model.backgroundColor,
                // A banner without text is never shown.
                isVisible && !model.text.isNullOrEmpty())
    }
}
