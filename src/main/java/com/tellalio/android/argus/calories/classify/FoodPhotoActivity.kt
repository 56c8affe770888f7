/*
 * Shows a meal photo with recognized food groups and candidate items, and lets the user swipe
 * items into a selected list, pick a meal type and location, and confirm. The activity stays
 * passive: onCreate reads the intent extras, builds a FoodPhotoPresenter and hands it the photo,
 * earlier consumed food, location, meal and check-in. From then on the presenter drives the screen
 * through the FoodPhotoContract.View overrides, and taps, swipes, done and back are forwarded to
 * it. Food picked on other screens (barcode, search, edit) comes back through onActivityResult and
 * reaches the presenter via onAddedFromOutsideClassifier.
 */
package com.tellalio.android.argus.calories.classify

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.DataWrapper
import com.tellalio.android.argus.api.model.FoodRecognitionResult
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.Place
import com.tellalio.android.argus.api.model.ServingSizeData
import com.tellalio.android.argus.api.model.TaggablePlace
import com.tellalio.android.argus.calories.DialogsUtils
import com.tellalio.android.argus.food.FoodUtils
import com.tellalio.android.argus.calories.activity.AddFoodActivity
import com.tellalio.android.argus.food.classify.FoodPhotoContract
import com.tellalio.android.argus.food.classify.FoodPhotoPresenter
import com.tellalio.android.argus.calories.activity.ScanBarCodeActivity
import com.tellalio.android.argus.calories.common.BarcodeScanHelper
import com.tellalio.android.argus.calories.ui.FoodAdapter
import com.tellalio.android.argus.calories.ui.FoodItemViewHolder
import com.tellalio.android.argus.calories.ui.MaterialSpinner
import com.tellalio.android.argus.calories.ui.SelectedFoodAdapter
import com.tellalio.android.argus.calories.ui.SimpleItemTouchHelperCallback
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.mealplans.ui.BubbleViewHolder
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.Consumer
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.zxing.integration.android.IntentIntegrator

import java.io.File
import java.io.IOException
import java.io.Serializable

class FoodPhotoActivity : AppCompatActivity(), FoodPhotoContract.View {

    /**
     * Last meal type picked in the spinner. The search listeners copy this value when
     * showRecognizedFood builds them, so a later spinner change only reaches search after the next
     * showRecognizedFood call.
     */
    private var meal: String? = null
    @BindView(R.id.view_switcher) lateinit var viewSwitcher: ViewSwitcher
    @BindView(R.id.food_recycler_view) lateinit var foodRecyclerView: RecyclerView
    @BindView(R.id.selected_food_recycler_view) lateinit var selectedFoodRecyclerView: RecyclerView
    @BindView(R.id.food_photo) lateinit var foodPhoto: ImageView
    @BindView(R.id.magnify_glass) lateinit var magnifyGlass: CenteredCustomFontView
    @BindView(R.id.group_bubbles_container) lateinit var groupBubbles: ViewGroup
    @BindView(R.id.more_button) lateinit var showMoreButton: View
    @BindView(R.id.location_container) lateinit var locationContainer: ViewGroup
    @BindView(R.id.meal_type_spinner) lateinit var mealTypeSpinner: MaterialSpinner
    @BindView(R.id.package_goods) lateinit var packageGoodsView: View
    @BindView(R.id.location_view) lateinit var locationView: ViewGroup
    @BindView(R.id.ftue_view) lateinit var ftueView: View
    @BindView(R.id.ftue_text) lateinit var ftueText: TextView
    @BindView(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow) lateinit var backArrow: CenteredCustomFontView
    @BindView(R.id.location_icon) lateinit var locationIcon: CenteredCustomFontView
    @BindView(R.id.done_button) lateinit var doneButton: View
    @BindView(R.id.total_meal_calories_count) lateinit var totalCaloriesCount: TextView
    @BindView(R.id.selected_items) lateinit var selectedItemsLabel: TextView
    @BindView(R.id.selected_food_separator) lateinit var selectedFoodSeparator: View
    @BindView(R.id.manual_search) lateinit var manualSearch: View

    /**
     * Created at the end of onCreate; onActivityResult passes every result to it.
     */
    private lateinit var barcodeResultHelper: BarcodeScanHelper
    /**
     * Both flags default to true and are overwritten from the intent in onCreate, before the setup
     * methods that read them run.
     */
    private var showLocation: Boolean = true
    private var showMealPicker: Boolean = true
    /**
     * Maps each recognition group to its bubble so selectGroup can redraw the highlight;
     * showGroups rebuilds it and onDestroy clears it.
     */
    private val groupViews = HashMap<FoodRecognitionResult.RecognitionResultGroup, BubbleViewHolder>()
    private lateinit var dialogUtils:DialogUtils

    /**
     * Shared by the recognized and selected lists. An item with no serving size only gets a name
     * prompt and is re-added through the presenter; any other item goes to the full edit flow in
     * FoodUtils.
     */
    private val editFoodCallback: FoodAdapter.OnFoodItemClickedListener = object : FoodAdapter.OnFoodItemClickedListener {
        override fun onItemClicked(data: FoodSearchData) {
            if (data.getServingSize() == null) {
                showFoodNameDialog(object : Consumer<String> { // if don't have the serving size ignore edit dialog, ask only for name
                    override fun consume(s: String?) {
                        data.name = s
                        presenter.onAddedFromOutsideClassifier(data)
                    }
                })
            } else {
                FoodUtils.editFoodItem(data, this@FoodPhotoActivity)
            }
        }
    }

    /**
     * Same role as groupViews, for the location bubbles built by showLocations.
     */
    private val locationViews = HashMap<TaggablePlace, BubbleViewHolder>()
    private lateinit var selectedFoodAdapter: FoodAdapter
    /**
     * Holds the swipe helper on the recognized list so it can be detached before a replacement is
     * attached.
     */
    private var recognizedTouchHelper: ItemTouchHelper? = null

    private lateinit var presenter: FoodPhotoContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_food_photo)

        showLocation = intent.getBooleanExtra(SHOW_LOCATION, true)
        showMealPicker = intent.getBooleanExtra(SHOW_MEAL_PICKER, true)

        // Must run before any @BindView field is used, since they are lateinit and throw until
        // bound.
        ButterKnife.bind(this)
        setupFoodLists()
        initMealTypeSpinner()
        dialogUtils = DialogUtils(this)

        // Only the magnifying-glass search is hidden; the manual search button is controlled
        // separately by showManualSearchButton.
        val allowSearch = intent.getBooleanExtra(ALLOW_SEARCH, true)
        if (!allowSearch) {
            magnifyGlass.visibility = View.GONE
        }
        // In picker mode the presenter is told to return the chosen food instead of logging it.
        val returnFood = intent.getBooleanExtra(PICKER_MODE, false)

        // The presenter has to exist before presenter.onCreate and before the click and swipe
        // listeners below can forward to it.
        presenter = FoodPhotoPresenter(this, this, returnFood, showLocation, showMealPicker)
        val photoFile = intent.getSerializableExtra(FOOD_PHOTO_FILE) as File
        PicassoImageLoader.loadFoodBackground(photoFile, foodPhoto)

        // The list travels wrapped in DataWrapper so it can be passed as one Serializable extra.
        val consumedFood = intent.getSerializableExtra(CONSUMED_FOOD) as DataWrapper<FoodSearchData>
        val location: Place? = intent.getParcelableExtra(LOCATION)
        // Null when start was called without a meal; the presenter receives the null as-is.
        val meal: String? = intent.getStringExtra("meal") // can be null
        val checkin: CheckIn? = intent.getParcelableExtra("checkin")
        presenter.onCreate(photoFile, consumedFood.list, location, meal, checkin)
        dialogUtils = DialogUtils(this)
        initBackArrow()
        setupLocationPanel()
        setupSelectedItems()
        doneButton.setOnClickListener({ presenter.onActionDone() })
        packageGoodsView.setOnClickListener {
            openBarcodeScanner()
        }
        barcodeResultHelper = BarcodeScanHelper(this)
        // Nested scrolling is off on both lists so they scroll together with their parent instead
        // of on their own.
        selectedFoodRecyclerView.isNestedScrollingEnabled = false
        foodRecyclerView.isNestedScrollingEnabled = false
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
    }

    private fun setupFoodLists() {
        foodRecyclerView.layoutManager = LinearLayoutManager(this)
        selectedFoodRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Asks for CAMERA with a barcode-specific rationale. The scanner starts only if the permission
     * is granted; a denial does nothing.
     */
    private fun openBarcodeScanner() {
        PermissionsHandler.withContextOf(this).tryToObtain(
                Permission.CAMERA,
                Permission.CAMERA.behavingAsUsual()
                        .withRationale(R.string.permission_rationale_message_barcode, R.string.permission_rationale_title_barcode),
                IfGrantedThen({ startScanner() }),
                IfNotGrantedThen.DO_NOTHING)
    }

    /**
     * Launches the ZXing scan through ScanBarCodeActivity, limited to one-dimensional barcode
     * formats, without the beep and with rotation allowed. The scan result comes back through
     * onActivityResult and is handled by barcodeResultHelper.
     */
    private fun startScanner() {
        IntentIntegrator(this@FoodPhotoActivity)
                .setCaptureActivity(ScanBarCodeActivity::class.java)
                .setOrientationLocked(false)
                .setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES)
                .setBeepEnabled(false)
                .initiateScan()
    }

    /**
     * When location is off, both the bubble container and the outer location view are hidden and
     * the icon is never set.
     */
    private fun setupLocationPanel() {
        if (!showLocation) {
            locationContainer.visibility = View.GONE
            locationView.visibility = View.GONE
            return
        }
        locationIcon.text = ArgusIconMap.getInstance().get("location")
    }

    /**
     * Fills the spinner from R.array.meal_types. Each selection stores the label in meal and
     * reports it to the presenter.
     */
    private fun initMealTypeSpinner() {
        if (!showMealPicker) {
            mealTypeSpinner.visibility = View.GONE
            return
        }
        val list = resources.getStringArray(R.array.meal_types)
        mealTypeSpinner.setItems(list)
        mealTypeSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                meal = mealTypeSpinner.adapter.getItem(position).toString()
                presenter.onMealChanged(meal)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        })
    }

    /**
     * The presenter is torn down first, then the bubble map is cleared so the destroyed views are
     * no longer referenced.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        groupViews.clear()
    }

    /**
     * The resource name is capitalised and then matched exactly against the meal_types entries.
     * When no entry matches, indexOf gives -1.
     */
    override fun showCurrentMealLabel(resourceName: String) {
        val resName = TextUtils.capitalise(resourceName)
        mealTypeSpinner.setSelection(resources.getStringArray(R.array.meal_types).toList().indexOf(resName))
    }

    /**
     * ViewSwitcher alternates between its two children, so one call swaps the progress view for
     * the content and a second call would swap back.
     */
    override fun hideMainProgress() {
        viewSwitcher.showNext()
    }

    /**
     * Returns early once the activity is going away. Otherwise it rebuilds every group bubble from
     * scratch, and each tap sends that group to presenter.onGroupSelected.
     */
    override fun showGroups(response: FoodRecognitionResult) {
        if (ContextUtils.isGoneOrFinishing(this)) return
        groupBubbles.removeAllViews()
        groupViews.clear()
        for (result in response.results) {
            val view = getLayoutInflater().inflate(R.layout.item_bubble_solid, groupBubbles, false)
            val viewHolder = BubbleViewHolder(view)
            viewHolder.bubbleName.text = result.group
            groupBubbles.addView(view)
            groupViews.put(result, viewHolder)
            view.setOnClickListener({ presenter.onGroupSelected(result) })
        }
    }

    /**
     * Clears every highlight, then marks only the chosen group. The "more" button is rebound so it
     * expands this group.
     */
    override fun selectGroup(group: FoodRecognitionResult.RecognitionResultGroup) {
        clearSelection(groupViews.values)
        groupViews[group]?.setSelected(true)
        showMoreButton.setOnClickListener({ presenter.onGroupExpanded(group) })
    }

    /**
     * A new adapter is built on every call. Swiping an item toward the end edge selects it by
     * position through the presenter.
     */
    override fun showRecognizedFood(items: List<FoodSearchData>, showMore: Boolean, packageGoods: Boolean, group: String) {
        if(ContextUtils.isGoneOrFinishing(this)) return

        val adapter = FoodAdapter(items, this@FoodPhotoActivity, editFoodCallback)
        foodRecyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        showMoreButton.visibility = if (showMore) View.VISIBLE else View.GONE

        val callback = SimpleItemTouchHelperCallback(swipeCallback = object : SimpleItemTouchHelperCallback.OnSwipeListener {
            override fun onItemSwiped(position: Int) {
                presenter.onFoodItemSelected(position)
            }
        }, backgroundProvider = SimpleItemTouchHelperCallback.BackgroundProvider<FoodItemViewHolder> { holder -> holder.background },
                swipeDirs = ItemTouchHelper.END)
        // Detaching the previous helper keeps a single swipe handler on the list; otherwise each
        // earlier call would leave its own helper attached.
        recognizedTouchHelper?.attachToRecyclerView(null)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(foodRecyclerView)
        recognizedTouchHelper = itemTouchHelper

        packageGoodsView.visibility = if(packageGoods) View.VISIBLE else View.GONE
        // The manual search opens prefilled with the group name as its query, while the magnifying
        // glass opens search with no query.
        manualSearch.setOnClickListener(SearchListenerWithOptionalQuery(meal, group, this@FoodPhotoActivity))
        magnifyGlass.setOnClickListener(SearchListenerWithOptionalQuery(meal, this@FoodPhotoActivity))
        magnifyGlass.text = ArgusIconMap.getInstance().get("magnifying-glass")
    }

    override fun showManualSearchButton(show: Boolean) {
        manualSearch.visibility = if(show) View.VISIBLE else View.GONE
    }

    /**
     * Starts with an empty list that updateSelectedFoodItems fills later. Swiping toward the start
     * edge removes an item, and this helper is attached only once.
     */
    private fun setupSelectedItems() {
        selectedFoodAdapter = SelectedFoodAdapter( ArrayList<FoodSearchData>(), this@FoodPhotoActivity, editFoodCallback)
        selectedFoodRecyclerView.adapter = selectedFoodAdapter

        val callback = SimpleItemTouchHelperCallback(swipeCallback = object : SimpleItemTouchHelperCallback.OnSwipeListener {
            override fun onItemSwiped(position: Int) {
                presenter.onFoodItemRemoved(position)
            }
        }, backgroundProvider = SimpleItemTouchHelperCallback.BackgroundProvider<FoodItemViewHolder> { holder -> holder.background },
                swipeDirs = ItemTouchHelper.START)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(selectedFoodRecyclerView)
    }

    override fun setTotalCaloriesCount(total: Int) {
        totalCaloriesCount.text = getString(R.string.meal_total_calories_count, total)
    }

    override fun hideLocationView() {
        locationView.visibility = View.GONE
    }
    /**
     * Same rebuild pattern as showGroups; each tap sends its place to
     * presenter.onLocationSelected.
     */
    override fun showLocations(response: List<TaggablePlace>) {
        if(ContextUtils.isGoneOrFinishing(this)) return

        locationContainer.removeAllViews()
        locationViews.clear()
        for (place in response) {
            val view = getLayoutInflater().inflate(R.layout.item_bubble_solid, locationContainer, false)
            val viewHolder = BubbleViewHolder(view)
            viewHolder.bubbleName.text = place.name
            locationContainer.addView(view)
            locationViews.put(place, viewHolder)
            view.setOnClickListener({ presenter.onLocationSelected(place) })
        }
    }

    override fun markLocationSelected(place: TaggablePlace) {
        deselectAllLocations()
        locationViews[place]?.setSelected(true)
    }

    override fun deselectAllLocations() {
        clearSelection(locationViews.values)
    }

    /**
     * The dialog's action runs presenter.onRetryUpload.
     */
    override fun showOfflineDialog() {
        dialogUtils.showAlertDialog("", getString(R.string.internet_connection), this, Runnable { presenter.onRetryUpload() })
    }

    /**
     * The text and the tap-to-close listener are set only when the tip is shown; hiding it only
     * changes visibility.
     */
    override fun setFtueVisible(visible: Boolean) {
        if (visible) {
            ftueText.text = Html.fromHtml(getString(R.string.food_activity_ftue_text))
            ftueView.setOnClickListener({ presenter.onFtueClosed() })
        }
        ftueView.visibility = if(visible) View.VISIBLE else View.GONE
    }

    /**
     * The separator is shown only while at least one item is selected.
     */
    override fun updateSelectedFoodItems(selectedFood: List<FoodSearchData>) {
        selectedFoodAdapter.setItems(selectedFood)
        selectedFoodAdapter.notifyDataSetChanged()
        selectedFoodSeparator.visibility = if(selectedFood.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * With zero items a prompt is shown. Otherwise the plural resource gets the count twice, once
     * to choose the plural form and once as the format argument, so 3 picks the form for 3 and
     * prints 3.
     */
    override fun setTotalSelectedItems(items: Int) {
        if(ContextUtils.isGoneOrFinishing(this)) return

        if(items == 0) {
            selectedItemsLabel.text = getString(R.string.food_recognized_select_items)
        } else {
            selectedItemsLabel.text = resources.getQuantityString(R.plurals.food_total_items_added, items, items)
        }

    }

    override fun setDoneButtonVisible(visible: Boolean) {
        doneButton.visibility = if(visible) View.VISIBLE else View.GONE
    }

    /**
     * finish() only schedules closing, so MainActivity can still be started from here afterwards.
     */
    override fun dismissView(goToCalories: Boolean) {
        finish()
        if(goToCalories && "CM".equals("CM", ignoreCase = true)) {
            MainActivity.start(this)
        }
    }

    private fun clearSelection(values: Collection<BubbleViewHolder>) {
        for (viewHolder in values) {
            viewHolder.setSelected(false)
        }
    }

    private fun showFoodNameDialog(onPositiveAction:Consumer<String>) {
        DialogsUtils.showFoodNameDialog(this, onPositiveAction);
    }

    /**
     * The name typed by the user goes to the overload of presenter.onActionDone that takes a name.
     */
    override fun showFoodNameDialog() {
        showFoodNameDialog(object:Consumer<String> {
            override fun consume(s: String) {
                presenter.onActionDone(s)
            }
        })
    }

    /**
     * The toolbar arrow and the system back button show the same leave-confirmation dialog.
     */
    private fun initBackArrow() {
        backArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        backArrow.setOnClickListener(View.OnClickListener {
            val title = resources.getString(R.string.dialog_title)
            val msg = resources.getString(R.string.dialog_message)

            showAlertDialog(title, msg)
        })
    }

    /**
     * "Yes" closes the dialog and lets the presenter handle the exit; "No" only closes the dialog.
     */
    fun showAlertDialog(title: String, message: String) {
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.action_yes, DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.cancel()
                    exitScreen()
                })
                .setNegativeButton(R.string.action_no, DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.cancel()
                })
                .create()
        alertDialog.show()
    }

    /**
     * super is not called, so back never closes the screen directly; leaving only happens through
     * the dialog and presenter.onExitScreen.
     */
    override fun onBackPressed() {
        val title = resources.getString(R.string.dialog_title)
        val msg = resources.getString(R.string.dialog_message)
        showAlertDialog(title, msg)
    }

    private fun exitScreen() {
        presenter.onExitScreen()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // The barcode helper sees every result, including cancelled ones, because it runs before
        // the RESULT_OK check.
        barcodeResultHelper.onActivityResult(requestCode, resultCode, intent)

        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Each request code is read differently: RESULT_CODE_EDIT and 1011 carry the food as a
        // JSON string, and 1013 carries a DataWrapper list.
        when (requestCode) {
            RESULT_CODE_EDIT -> {
                parseEditedFood(intent)
            }
            1011 -> {
                parseFoundFood(intent)
            }
            // 1013 is the request code used by SearchListenerWithOptionalQuery.
            1013 -> {
                parseManualAddedFood(intent)
            }
        }
    }

    /**
     * A null intent or a missing extra adds nothing. Otherwise the whole list is spread into the
     * presenter's vararg call at once.
     */
    private fun parseManualAddedFood(intent: Intent?) {
        val wrapper = intent?.getSerializableExtra("data") as DataWrapper<FoodSearchData>?
        wrapper?.let { presenter.onAddedFromOutsideClassifier(*it.list.toTypedArray()) }
    }

    /**
     * Reads the food from JSON in the "data" extra. When a "unit" extra is present, the serving
     * fields come from the intent through FoodSearchData.updateFoodItemFromIntent. Any exception
     * is printed, and that food is not added.
     */
    private fun parseFoundFood(intent: Intent?) {
        val mapper = ObjectMapper()
        try {
            if (intent != null && intent.getStringExtra("data") != null) {
                val foodSearchData: FoodSearchData = mapper.readValue(intent.getStringExtra("data"), FoodSearchData::class.java)
                if (intent.getStringExtra("unit") != null) {
                    FoodSearchData.updateFoodItemFromIntent(foodSearchData, intent)
                }
                presenter.onAddedFromOutsideClassifier(foodSearchData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Like parseFoundFood, except that the serving size is built here from the string extras. Only
     * IOException is caught, which covers Jackson's parsing errors.
     */
    private fun parseEditedFood(data: Intent?) {
        val mapper = ObjectMapper()
        try {
            if (data == null) {
                Log.w(LOG_TAG, "Failed to receive edited food in intent!")
                return
            }
            if (data.getStringExtra("data") != null) {
                val foodSearchData: FoodSearchData = mapper.readValue(data.getStringExtra("data"), FoodSearchData::class.java)
                if (data.getStringExtra("unit") != null) {
                    // The "unit" string was just found in the extras, so the bundle exists here.
                    val bundle = data.extras!!
                    val unit: String? = bundle.getString("unit")
                    val servingWeight: String? = bundle.getString("servingWeight")
                    val numberOfServings: String? = bundle.getString("numberOfServings")
                    val servingSizeData = ServingSizeData()
                    servingSizeData.setUnit(unit)
                    servingSizeData.setServingWeight(servingWeight)
                    foodSearchData.servingSize = servingSizeData
                    // The count arrives as text, so "2.5" becomes 2.5, and a missing value stays
                    // null.
                    foodSearchData.setNumberOfServings(numberOfServings?.toDouble())
                }
                presenter.onAddedFromOutsideClassifier(foodSearchData)
            }
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Exception while handling onactivity result ", e)
        }
    }

    /**
     * Opens AddFoodActivity in return-food mode under request 1013. With no stored meal it falls
     * back to the meal label for the current time of day.
     */
    private class SearchListenerWithOptionalQuery : View.OnClickListener {

        private var mealName: String?
        private var query: String?
        private var activity: Activity

        /**
         * Search without a prefilled query.
         */
        constructor(mealName: String?, activity: Activity) : this(mealName, null, activity)

        constructor(mealName: String?, query: String?, activity: Activity) {
            this.mealName = mealName
            this.query = query
            this.activity = activity
        }

        override fun onClick(v: View) {
            val mealNameSelected: String? = this.mealName ?: MealTimeHelper.getMealLabelByTimeOfDay()

            val intent = Intent(activity, AddFoodActivity::class.java)
            intent.putExtra("modeReturnFood", true)
            intent.putExtra("searchQuery", query)
            intent.putExtra("food_type", mealNameSelected)
            activity.startActivityForResult(intent, 1013)
        }
    }

    companion object {

        /**
         * Request code whose result parseEditedFood handles.
         */
        const val RESULT_CODE_EDIT = 123

        const val ALLOW_SEARCH = "allowSearch"
        const val PICKER_MODE = "pickerMode";
        /**
         * These keys are used only by start and onCreate, so outside callers must go through
         * start.
         */
        private const val FOOD_PHOTO_FILE = "foodPhotoFile"
        private const val CONSUMED_FOOD = "consumedFood"
        private const val LOCATION = "location"
        const val SHOW_LOCATION = "showLocation"
        const val SHOW_MEAL_PICKER = "showMealPicker"

        // can be without meal, use current hour
        @JvmStatic @JvmOverloads fun start(context: Context, photoFile: File, checkin: CheckIn, meal: String? = null, consumedFood: List<FoodSearchData> = ArrayList<FoodSearchData>(), location: Place? = null, showLocation: Boolean = true, allowSearch: Boolean = true, showMealPicker: Boolean = true, pickerMode: Boolean = false) {
            // The file, the wrapped food list and the location are put as Serializable extras, and
            // the check-in as a Parcelable. Every flag is always written, so onCreate's fallback
            // defaults only matter for intents built elsewhere.
            val intent = Intent(context, FoodPhotoActivity::class.java)
            intent.putExtra(FOOD_PHOTO_FILE, photoFile)
            intent.putExtra(CONSUMED_FOOD, DataWrapper<FoodSearchData>(consumedFood))
            intent.putExtra(LOCATION, location as Serializable?)
            intent.putExtra("checkin", checkin as Parcelable)
            intent.putExtra("meal", meal)
            intent.putExtra(SHOW_LOCATION, showLocation)
            intent.putExtra(ALLOW_SEARCH, allowSearch)
            intent.putExtra(SHOW_MEAL_PICKER, showMealPicker)
            intent.putExtra(PICKER_MODE, pickerMode)
            context.startActivity(intent)
        }
    }
}
