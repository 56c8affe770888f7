/*
 * Calls the logger's view model makes on its screen: a category's form, alerts, loading, the save
 * button, the keyboard, closing and the dosage-update dialog.
 */
package com.tellalio.android.argus.v3logger

import com.tellalio.android.argus.api.model.UserProfile

/**
 * The screen that [LoggingViewModel] drives.
 */
interface LoggingView {

    fun showCategory(category: LogCategory, model: CategoryModel, profile: UserProfile)

    fun showAlertMessage(message: String)

    fun showLoading()

    fun hideLoading()

    fun showPopup()

    fun enableSaveButton()

    fun disableSaveButton()

    fun hideKeyboard()

    fun finish()

    fun showStartUpdatingFixedFlexibleDosagesDialog()
}
