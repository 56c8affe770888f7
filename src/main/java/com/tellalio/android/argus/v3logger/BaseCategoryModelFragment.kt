package com.tellalio.android.argus.v3logger

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.dateTimePicker.DatePickerViewModel
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.v3logger.form.ModelChangedListener
import java.io.File
import java.util.Date

/**
 * The model arrives through arguments built by createStartingBundle.
 */
abstract class BaseCategoryModelFragment<T : CategoryModel> : DisposableFragment() {

    @Suppress("UNCHECKED_CAST")
    private fun initModel() {
        val arguments = arguments
        // Missing arguments fail fast here instead of leaving the lateinit model unset.
        if (arguments == null || !arguments.containsKey(MODEL_KEY)) {
            throw RuntimeException("Arguments did not contain model.")
        }
        // The cast to T is unchecked, so a wrong model subtype fails only later, where it is used
        // as T.
        model = arguments.getParcelable<Parcelable>(MODEL_KEY) as T
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model is set only here, so reading model before onViewCreated throws.
        initModel()
    }

    /**
     * Current category model.
     * Changed with [updateModel].
     */
    lateinit var model: T

    protected var imageFile: File? = null

    protected var selectedTags: List<String>? = null

    @Suppress("LeakingThis")
    protected var timestamp: Long = System.currentTimeMillis()

    protected var notes: String = ""

    var modelListener: ModelChangedListener? = null

    /**
     * Should be executed after every change.
     * Updates model with new values and notifies [ModelChangedListener]
     *
     */
    protected fun updateModel() {
        // Social data is applied before notifying, so listeners see the current field values.
        applySocialData(getSocialData())
        // onModelChanged always fires, then exactly one of onModelSaved or onModelInvalid.
        modelListener?.onModelChanged(model, isModePartiallyFilled())
        if (isModelValid()) {
            modelListener?.onModelSaved(model)
        } else {
            modelListener?.onModelInvalid(model)
        }
    }

    /**
     * @return [SocialModel] with values changed in fragment's views.
     */
    protected fun getSocialData() = SocialModel(timestamp, selectedTags, notes, imageFile?.absolutePath)

    /**
     * After creating [SocialModel] and modifying it via [getSocialData] it should be
     * applied to related [CategoryModel]
     * @param socialModel with values changed in fragment's views
     */
    protected open fun applySocialData(socialModel: SocialModel) {
        model.socialModel = socialModel
    }

    /**
     * Update timestamp value from [DatePickerViewModel.getSelectedDate]
     */
    private fun updateTimestampFromViewModel(): Boolean {
        val datePickerViewModel = ViewModelProviders.of(requireActivity())[DatePickerViewModel::class.java]

        // With no selected date, the timestamp and model stay unchanged and false is returned.
        return datePickerViewModel.getSelectedDate().value?.let { setTimestamp(it) } != null
    }

    /**
     * Sets new timestamp value and updates the model
     * @param date new date
     */
    protected fun setTimestamp(date: Date) {
        timestamp = date.time
        updateModel()
    }

    /**
     * Updates timestamp, then checks if model is valid and notifies the listener that it was saved.
     * If it's not valid it will show toast info message
     */
    fun onSave() {
        // The timestamp is refreshed first so validation sees the picked date. When a date is set
        // and the model is valid, updateModel already calls onModelSaved, so it is not repeated here.
        val dateSelected = updateTimestampFromViewModel()

        if (isModelValid()) {
            if (!dateSelected) modelListener?.onModelSaved(model)
        } else {
            ToastUtils.makeInfoToast(requireActivity(), "Please fill all required forms data", Toast.LENGTH_LONG)
        }
    }

    abstract fun isModePartiallyFilled(): Boolean

    abstract fun isModelValid(): Boolean

    companion object {
        private const val MODEL_KEY = "MODEL_KEY"

        /**
         * MODEL_KEY is private, so this is the only way to build arguments that initModel accepts.
         */
        fun createStartingBundle(model: CategoryModel) = bundleOf(MODEL_KEY to model)
    }
}
