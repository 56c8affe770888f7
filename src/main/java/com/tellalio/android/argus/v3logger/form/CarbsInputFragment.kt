/*
 * Collects a carbs log entry, either typed in as a quick add of calories, carbs, fat and protein,
 * or chosen as food items from photo detection, food search, barcode scan or an edit-entry result.
 * onViewCreated wires up the detection use case, profile retrieval, header cells, form fields and
 * the FoodSelectedObservable subscription. Typed values are written into model.quickAdd, which is
 * created on the first edit, and isModelValid requires both carbs and calories before saving. Each
 * chosen food is sent to the model listener as its own CaloriesModel. After a save the screen is
 * rebuilt with an empty model through LoggingActivity, which needs the retrieved profile.
 */
package com.tellalio.android.argus.v3logger.form

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.DataWrapper
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.activity.AddFoodActivity
import com.tellalio.android.argus.calories.activity.ScanBarCodeActivity
import com.tellalio.android.argus.calories.classify.FoodSelectedObservable
import com.tellalio.android.argus.calories.common.BarcodeScanHelper
import com.tellalio.android.argus.food.FoodSearchDataContainer
import com.tellalio.android.argus.foodDetection.CaloriesCheckinUpdateFoodDetectionUseCase
import com.tellalio.android.argus.foodDetection.NoCheckinUpdateFoodDetectionUseCase
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.CaloriesModel
import com.tellalio.android.argus.v3logger.LogCategoryImpl
import com.tellalio.android.argus.v3logger.LoggingActivity
import com.tellalio.android.argus.v3logger.QuickAddCarbs
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.zxing.integration.android.IntentIntegrator

class CarbsInputFragment : BaseInputFragment<CaloriesModel>(), UserProfileRetriever.UserRetrieveListener, FoodSearchDataContainer {
    /**
     * Each index is the position of a header cell and matches the order of headerText and
     * headerIconText.
     */
    companion object {
        @JvmField
        val INDEX_QUICK_ADD = 0
        @JvmField
        val INDEX_TAKE_PHOTO = 1
        @JvmField
        val INDEX_SEARCH = 2
        @JvmField
        val INDEX_BARCODE_SCAN = 3

        /**
         * The model travels in the fragment arguments built by createStartingBundle, not through a
         * constructor.
         */
        fun newInstance(model: CaloriesModel): CarbsInputFragment {
            val result = CarbsInputFragment()
            result.arguments = BaseCategoryModelFragment.createStartingBundle(model)
            return result
        }
    }

    override fun onRetrieved(userProfile: UserProfile?) {
        // The !! throws if the retriever reports a null profile.
        profile = userProfile!!
    }

    override fun isModePartiallyFilled(): Boolean {
        // This is the negation of isModelValid: true when carbs or calories is missing. For
        // example, calories 200 with carbs null gives true.
        return model.quickAdd?.carbs == null || model.quickAdd?.calories == null;
    }

    private lateinit var dialogUtils: DialogUtils

    /**
     * Stays null until onRetrieved runs, and reloadTheScreen skips the reload while it is null.
     */
    private var profile: UserProfile? = null

    /**
     * onActivityResult checks isInitialized because a result can arrive before onViewCreated has
     * assigned this.
     */
    private lateinit var foodDetectionUseCase: CaloriesCheckinUpdateFoodDetectionUseCase

    /**
     * Lazy, so requireActivity is only called on first use, once the fragment is attached.
     */
    private val barcodeHelper: BarcodeScanHelper by lazy {
        BarcodeScanHelper(requireActivity())
    }

    /**
     * Read by the same cell index i as headerIconText, so both arrays must stay in cell order.
     */
    private val headerText = arrayOf("Quick Add", "Take Photo", "Search", "Barcode Scan")
    private val headerIconText = arrayOf("argus_plus", "argus_camera", "magnifying-glass", "argus_barcode")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        foodDetectionUseCase = NoCheckinUpdateFoodDetectionUseCase(this)

        initialize("food", null, false)

        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        // The subscription is disposed when the fragment detaches, so a late profile is not
        // delivered to a detached fragment.
        disposeOnDetach(retriever.retrieveCurrentProfile())
        dialogUtils = DialogUtils(activity)

        setupHeader()
        setupInputFields()
        observeFoodAdded()

        // A valid form is saved and then replaced by a fresh empty form; otherwise the user gets
        // an alert instead.
        requireView().findViewById<Button>(R.id.logButton).setOnClickListener {
            if (isModelValid()) {
                onSave()
                reloadTheScreen()
            } else {
                dialogUtils.showAlertDialog(requireContext().getString(R.string.complete_carb_form_msg), requireContext())
            }
        }
    }

    /**
     * Does nothing if the profile has not been retrieved yet.
     */
    private fun reloadTheScreen() {
        val currentProfile = profile ?: return
         (activity as LoggingActivity).showCategory(LogCategoryImpl.CARBS,
                CaloriesModel(category = model.category),
                currentProfile)
    }

    private fun setupHeader() {
        val headerSection = addExtraHeaderView(R.layout.gb_calories_input_fragment_header)
        // Cell views are looked up by runtime name, "cell0" to "cell3", so the header layout must
        // define exactly these ids.
        for (i in 0..3) {
            val containerViewResId = resources.getIdentifier("cell$i", "id", requireActivity().packageName)
            val containerView = headerSection.findViewById<View>(containerViewResId) as ConstraintLayout
            val image = containerView.findViewById<CenteredCustomFontView>(R.id.icon)
            val text = containerView.findViewById<XMLTypefaceTextView>(butterknife.R.id.text)

            image.text = ArgusIconMap.getInstance().get(headerIconText[i])
            text.text = headerText[i]

            // Styling is layered: white for every cell, rounded white for the outer cells 0 and 3,
            // then cell 0 is overridden with blue and white text to mark quick add as the current
            // mode.
            containerView.setBackgroundColor(
                    ContextCompat.getColor(requireActivity(), R.color.white))
            if (i == 0 || i == 3) {
                containerView.setBackgroundResource(R.drawable.rounded_fb_white)
            }
            image.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.gb_grey_color))
            text.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.gb_grey_color))

            if (i == 0) {
                containerView.setBackgroundResource(R.drawable.rounded_leftcorner_blue)
                image.setTextColor(
                        ContextCompat.getColor(requireActivity(), R.color.white))
                text.setTextColor(
                        ContextCompat.getColor(requireActivity(), R.color.white))
            }
            containerView.setOnClickListener {
                // INDEX_QUICK_ADD has no branch, so tapping the already highlighted cell does
                // nothing.
                when (i) {
                    INDEX_TAKE_PHOTO -> {
                        foodDetectionUseCase.launchDetectionForResult(this)
                    }
                    INDEX_SEARCH -> {
                        AddFoodActivity.startForFoodResult(this)
                    }
                    INDEX_BARCODE_SCAN -> {
                        // Scans 1D barcodes with the custom capture screen. The result comes back
                        // through onActivityResult, where barcodeHelper handles it.
                        IntentIntegrator(requireActivity())
                                .setCaptureActivity(ScanBarCodeActivity::class.java)
                                .setOrientationLocked(false)
                                .setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES)
                                .setBeepEnabled(false)
                                .initiateScan()
                    }
                }
            }
        }
    }

    private fun observeFoodAdded() {
        // Each emission is a collection of foods, and every item is forwarded on its own to
        // onAddFoodItem.
        val disposable = FoodSelectedObservable.observeFoodSelected().subscribe(
                {
                    for (foodSearchData in it) {
                        onAddFoodItem(foodSearchData)
                    }
                }, logOnError)
        disposeOnDetach(disposable)
    }

    override fun isModelValid(): Boolean {
        return model.quickAdd?.carbs != null && model.quickAdd?.calories != null
    }

    override fun isLogButtonShown(): Boolean = true

    override fun logButtonText() = "ADD FOOD"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The detection result is passed on for every result code, before the RESULT_OK check
        // below.
        if (activity != null && this::foodDetectionUseCase.isInitialized) {
            foodDetectionUseCase.handleDetectionResult(this, requestCode, resultCode, data)
        }
        if (resultCode != Activity.RESULT_OK)
            return
        // For request 1011 the "data" extra is either a DataWrapper holding a list of foods or a
        // JSON string from the edit-entry screen. Any other type is ignored.
        if (requestCode == 1011) {
            var wrapper = data?.getSerializableExtra("data")
            if (wrapper is DataWrapper<*>) {
                for (foodSearchData in wrapper.list) {
                    onAddFoodItem(foodSearchData as FoodSearchData)
                }
            }
            if (wrapper is String) {
                readDataFromEditEntryActivity(wrapper, data)
            }
        }
        // Only reached for RESULT_OK results, since other codes returned early.
        barcodeHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each food becomes a separate CaloriesModel with the current category and is not merged into
     * quickAdd. If modelListener is null, the item is dropped.
     */
    override fun onAddFoodItem(it: FoodSearchData?) {
        val quickAdd =
                CaloriesModel(category = model.category, food = it)
        modelListener?.onModelSaved(quickAdd)
    }

    /**
     * Jackson builds a FoodSearchData from the JSON string, and readValue throws if the text does
     * not map to that type.
     */
    private fun readDataFromEditEntryActivity(data: String, intent: Intent?) {
        val mapper = ObjectMapper()
        val foodSearchData = mapper.readValue(data, object : TypeReference<FoodSearchData>() {})
        onAddFoodItem(foodSearchData)
    }

    private fun setupInputFields() {
        val calories = addFormField(label = "Calories", unit = "cal")
        val carb = addFormField(label = "Carbs", unit = "g")
        val fat = addFormField(label = "Fat", unit = "g")
        val protein = addFormField(label = "Protein", unit = "g")


        // Prefills from any existing quick add. Missing values leave the field empty.
        calories.itemValue.setText(model.quickAdd?.calories?.toString())
        carb.itemValue.setText(model.quickAdd?.carbs?.toString())
        fat.itemValue.setText(model.quickAdd?.fat?.toString())
        protein.itemValue.setText(model.quickAdd?.protein?.toString())

        // Each edit makes sure quickAdd exists, stores the parsed number (null clears it) and
        // refreshes the log button. The other three fields follow the same pattern.
        observeValueChanges(calories) { _, t ->
            assertModelPresent()
            model.quickAdd?.calories = t?.toDouble()
            initLogButtonVisibility()
        }

        observeValueChanges(carb) { _, t ->
            assertModelPresent()
            model.quickAdd?.carbs = t?.toDouble()
            initLogButtonVisibility()
        }

        observeValueChanges(fat) { _, t ->
            assertModelPresent()
            model.quickAdd?.fat = t?.toDouble()
            initLogButtonVisibility()
        }

        observeValueChanges(protein) { _, t ->
            assertModelPresent()
            model.quickAdd?.protein = t?.toDouble()
            initLogButtonVisibility()
        }
    }

    /**
     * Without this, the safe-call assignments in the change handlers would find quickAdd null and
     * silently drop the first value typed.
     */
    private fun assertModelPresent() {
        if (model.quickAdd == null) {
            model.quickAdd = QuickAddCarbs()
        }
    }
}
