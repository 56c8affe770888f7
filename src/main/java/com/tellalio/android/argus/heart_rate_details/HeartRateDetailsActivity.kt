/*
 * Shows one heart-rate check-in, passed in through the intent extras, as a PPG waveform graph, bpm
 * and date text, a heart-rate zone rainbow view, tags, a note and an articles carousel. onCreate
 * reads the check-in first, sets up the views and listeners, and then hands the check-in to both
 * view models, whose LiveData fill the views. Note edits, tag choices from AddTagsDialogFragment,
 * confirmed deletion and problem reports all go to HeartRateDetailsViewModel. Leaving through the
 * back button or the view model's goBack event always sets RESULT_OK.
 */
package com.tellalio.android.argus.heart_rate_details

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.MutableCheckIn
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment
import com.tellalio.android.argus.check_ins.details.sections.fragments.HeartRateViewModel
import com.tellalio.android.argus.check_ins.details.sections.fragments.PpgFragment
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory
import com.tellalio.android.argus.common.ReportProblemComponent
import com.tellalio.android.argus.utils.ActivityUtils
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_heart_rate_details.*

class HeartRateDetailsActivity : DisposableActivity(), AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment{

    private val ADD_TAGS_DIALOG_FRAGMENT_TAG = "ADD_TAGS_DIALOG_FRAGMENT_TAG"
    private val HEART_RATE_ZONES_INFO_BOTTOM_SHEET_TAG = "HEART_RATE_ZONES_INFO_BOTTOM_SHEET_TAG"
    // The key that initParams reads; createStartingBundle writes the same text as a literal, so
    // the two must stay equal.
    private val CHECK_IN_PARAM = "CHECK_IN_PARAM"

    // Set only in initParams; reading it before then throws UninitializedPropertyAccessException.
    private lateinit var checkIn: MutableCheckIn
    private lateinit var tagsAdapter: HeartRateDetailsTagChipGroupAdapter
    private lateinit var reportProblemComponent: ReportProblemComponent

    // Both view models are scoped to this activity and survive configuration changes, but init
    // runs again on each onCreate.
    private val viewModel: HeartRateDetailsViewModel by viewModels()
    private val heartRateViewModel: HeartRateViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(ActivityUtils) { setupFullscreen() }
        setContentView(R.layout.activity_heart_rate_details)
        reportProblemComponent = ReportProblemComponent(this)

        setUpActionBar()
        // This must run before addGraphFragment and initViewModel, because both read checkIn
        // straight away.
        initParams()

        addGraphFragment()
        initCarousel()
        initTagsView()
        initRainbowView()
        initNote()
        // This runs last so that tagsAdapter and the carousel adapter exist before any LiveData
        // value arrives.
        initViewModel()
    }

    private fun initNote() {
        // afterTextChanged also fires when noteLiveData calls setText, so the view model gets back
        // the note it just pushed.
        noteView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.onNoteTextChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun initCarousel() {
        val adapter = ArticlesCarouselAdapter()
        articlesCarousel.adapter = adapter

        // The strategy sets no text or icon, so the tabs only mark the carousel page, one per
        // adapter item.
        val tabConfigurationStrategy = TabLayoutMediator.TabConfigurationStrategy { _, _ -> }
        TabLayoutMediator(dottedTabLayout, articlesCarousel, tabConfigurationStrategy).attach()
    }

    private fun initRainbowView(){
        rainbowViewInfoIcon.setOnClickListener {
            HeartRateZonesInfoBottomSheet.newInstance().show(supportFragmentManager, HEART_RATE_ZONES_INFO_BOTTOM_SHEET_TAG)
        }
    }

    private fun initTagsView() {
        tagsContainer.setOnClickListener {
            displayTagsPopup()
        }
        tagsIcon.setOnClickListener {
            displayTagsPopup()
        }
        tagsView.setOnClickListener {
            displayTagsPopup()
        }
        // Tapping a chip opens the same popup as the container, icon and group.
        tagsAdapter = HeartRateDetailsTagChipGroupAdapter(tagsView, onItemClick = {
            displayTagsPopup()
        })
    }

    private fun displayTagsPopup() {
        // The dialog's first argument is always given an empty list.
        val emptyList: List<String> = emptyList()
        // Offers the tags for this check-in's type; the cast to List<TagElement> is unchecked.
        val tagsPopupElements = TagListFactory.getInstance().getTagsByType(checkIn.type) as List<TagElement>
        // The check-in's current tags are passed to the dialog, and null tags become an empty
        // list.
        val checkInTags = checkIn.tags ?: emptyList()

        AddTagsDialogFragment.newInstance(emptyList, tagsPopupElements, R.string.common_select_tags, checkInTags).show(
            supportFragmentManager,
            ADD_TAGS_DIALOG_FRAGMENT_TAG
        )
    }

    private fun setUpActionBar() {
        // The tinted overflow icon is set on the toolbar before it becomes the support action bar.
        setUpMenu()
        setSupportActionBar(toolbar)

        backButton.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.heart_rate_details_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_delete -> {
                handleDeleteCheckIn()
                return true
            }

            R.id.action_report_a_problem -> {
                viewModel.onReportAProblemMenuClick(reportProblemComponent)
                return true
            }
        }

        // Other items, such as home, fall through to the default handling.
        return super.onOptionsItemSelected(menuItem)
    }

    private fun handleDeleteCheckIn() {
        val alertDialogBuilder = AlertDialog.Builder(toolbar.context)
        alertDialogBuilder.setMessage(R.string.dialog_delete_check_in_message)
        // Deletion reaches the view model only after confirmation; Cancel just dismisses the
        // dialog.
        alertDialogBuilder.setPositiveButton(R.string.action_delete) { dialogInterface, i ->
            viewModel.onDeleteCheckInMenuClick()
        }
        alertDialogBuilder.setNegativeButton(R.string.action_cancel) { _, _ -> }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    private fun setUpMenu() {
        // Throws if the drawable resource can't be loaded.
        val overFlowIcon = ContextCompat.getDrawable(this, R.drawable.ic_three_dots)!!
        overFlowIcon.setTint(
            ContextCompat.getColor(
                this,
                R.color.heart_rate_details_tint
            )
        )
        toolbar.overflowIcon = overFlowIcon
    }

    private fun addGraphFragment() {
        // A check-in with no waveform is graphed from an empty list.
        val waveformForHRProblems = checkIn.waveform ?: emptyList()

        val fragment = PpgFragment.create(
            waveformForHRProblems,
            R.color.ihr_waveform_graph_background,
            checkIn
        )

        supportFragmentManager.beginTransaction()
            .add(R.id.graphFragmentContainer, fragment)
            .commit()
    }

    private fun initViewModel() {
        initMainViewModel()
        initHeartRateViewModel()
    }

    private fun initHeartRateViewModel() {
        heartRateViewModel.bpmTextLiveData.observe(this) {
            heart_rate_fragment_textview.text = it
        }

        heartRateViewModel.heartRateDateTextLiveData.observe(this) {
            textView.text = it
        }

        heartRateViewModel.rainbowViewProgressLiveData.observe(this) {
            // calculateProgress returns null for some inputs, and only a non-null section is
            // forwarded as the current zone.
            val section = rainbowView.calculateProgress(it.restingHr, it.maxHr, it.hr)
            if (section != null) {
                viewModel.onZoneSectionChanged(section)
            }
        }

        // The shared heart-rate view model gets a list that holds just this one check-in.
        heartRateViewModel.init(listOf(checkIn))
    }

    private fun initMainViewModel() {
        // Registering the view model lets it receive this activity's lifecycle events.
        lifecycle.addObserver(viewModel)

        viewModel.articlesCarouselItemsLiveData.observe(this) {
            getArticlesCarouselAdapter().loadItems(it)
        }

        viewModel.tagsLiveData.observe(this) {
            // Null tags become an empty list, so the chip group is cleared rather than skipped.
            tagsAdapter.loadItems(it.orEmpty().toList())
        }

        // Any goBack event leaves through onBackPressed, so the caller still gets RESULT_OK.
        viewModel.goBackLiveData.observe(this) {
            onBackPressed()
        }

        viewModel.noteLiveData.observe(this) {
            noteView.setText(it)
        }

        viewModel.init(checkIn)
    }

    // This cast holds because initCarousel installed an ArticlesCarouselAdapter.
    private fun getArticlesCarouselAdapter() = articlesCarousel.adapter as ArticlesCarouselAdapter

    override fun onBackPressed() {
        // RESULT_OK is set on every exit, so a caller of startForResult can't tell an edit or a
        // deletion from a plain return.
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    private fun initParams() {
        val extras = this.intent.extras!!
        // Missing extras or a missing check-in throw a NullPointerException, and any other
        // Parcelable type throws a ClassCastException.
        checkIn = extras.getParcelable<Parcelable>(CHECK_IN_PARAM)!! as MutableCheckIn
    }

    override fun updateSelectedTags(ids: List<String>?) {
        // A null selection from the dialog is passed on as an empty one.
        viewModel.onTagsSelected(ids ?: emptyList())
    }

    // The tags dialog calls this back to get the check-in's type.
    override fun getType() = checkIn.type

    // A null subtype is reported to the dialog as an empty string.
    override fun getSubtype() = checkIn.subtype ?: ""


    companion object{
        fun startForResult(activity: Activity, checkIn: MutableCheckIn, requestCode: Int) {
            activity.startActivityForResult(createStartingIntent(checkIn, activity), requestCode)
        }

        /**
         * Starts from the application context, so FLAG_ACTIVITY_NEW_TASK is needed and no result
         * comes back to anyone.
         */
        fun start(checkIn: MutableCheckIn) {
            val context = AppContextProvider.getContext()
            val intent = createStartingIntent(context, createStartingBundle(checkIn))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            context.startActivity(intent)
        }

        /**
         * The argument order tells this overload apart from the Context and Bundle one.
         */
        private fun createStartingIntent(checkIn: MutableCheckIn, activity: Activity): Intent {
            val startingBundle = createStartingBundle(checkIn)
            return createStartingIntent(activity, startingBundle)
        }

        private fun createStartingIntent(context: Context, startingBundle: Bundle): Intent {
            val intent = Intent(context, HeartRateDetailsActivity::class.java)
            intent.putExtras(startingBundle)

            return intent
        }

        /**
         * bundleOf throws IllegalArgumentException unless the check-in is a supported type such as
         * Parcelable, and initParams later casts it to MutableCheckIn.
         */
        private fun createStartingBundle(checkIn: ICheckIn) = bundleOf(
            "CHECK_IN_PARAM" to checkIn
        )
    }
}
