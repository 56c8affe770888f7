/*
 * Shows a single exercise's details, driven by a presenter that gets the exercise id from the
 * fragment arguments and calls back through the view contract to fill in the name, equipment,
 * description, muscle chips, step images or a plan video. onViewCreated reads the arguments,
 * registers for premium status changes, builds the presenter, configures the pager and buttons,
 * and then calls presenter.onViewReady, which starts the callbacks. Step images are shown in a
 * ViewPager whose first page is an extra animated page; once WorkoutAnimationLoader completes, a
 * Handler cycles that page's image through the steps every second. The handler, the Rx
 * subscriptions and the premium observer are torn down in onPause, and the presenter is detached
 * in onDetach.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.customworkouts.CustomWorkoutListDialog
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.ExerciseFavoriteStatusView
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment.MenuActions
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercise_details.model.WorkoutAnimationLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CanDisplayFavorite
import com.tellalio.android.argus.fitnessbuddy.exercises.bodymap.BodyMapDialog
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workoutplan.data.programs.DataExerciseStep
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import io.reactivex.disposables.CompositeDisposable

import java.util.Locale

class ExerciseDetailsFragment : BaseFragment(), ExerciseDetailContract.View,
    MenuOptionBottomSheetDialogFragment.Listener, PremiumStatusHandler.PremiumWatcher {

    /**
     * Exposed as a plain field to Java callers; it is kept current by update() and decides whether
     * tapping the video icon opens the video or the upgrade dialog.
     */
    @JvmField
    var isPremium = false
    /**
     * ImageView of pager page 0, set by instantiateItem; the countdown runnable loads each step's
     * image into it in turn.
     */
    private var lastStepImage: ImageView? = null

    private var exerciseId: Long = 0
    private lateinit var presenter: ExerciseDetailContract.Presenter
    private lateinit var statusReporter: CanDisplayFavorite

    /**
     * Index of the currently selected pager page, used to choose which dot is highlighted.
     */
    private var focusedPage: Int = 0
    var exerciseName = ""

    /**
     * Reads or writes exerciseId, but initFromArguments overwrites exerciseId from the arguments
     * in onViewCreated, so a value set before that is replaced.
     */
    var value: Long
        get() = exerciseId
        set(exerciseId) {
            this.exerciseId = exerciseId
        }

    private lateinit var dataExerciseSteps: ArrayList<DataExerciseStep>
    private var addExerciseOption: Boolean = false
    private var hideLogButton: Boolean = false
    private val handler: Handler = Handler()
    private var compositeDisposable = CompositeDisposable()
    private var showVideo = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_details, container, false)
    }

    /**
     * The order matters: arguments are read first because the presenter is built with exerciseId,
     * and statusReporter is assigned before onViewReady so the presenter can call
     * displayFavoriteStatus without hitting an uninitialized lateinit.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFromArguments()

        PremiumStatusHandler.addPremiumObserver(this)
        presenter = ExerciseDetailPresenter(context, this, exerciseId)
        requireView().findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)

        // Negative page margin is not used here; the side padding together with clipToPadding
        // false lets neighbouring step pages show at the edges of the current one.
        requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(focusedPage)
        requireView().findViewById<ViewPager>(R.id.viewpager).setPageMargin(requireContext().getResources().getDimensionPixelOffset(R.dimen.exercise_margin))
        requireView().findViewById<ViewPager>(R.id.viewpager).setClipToPadding(false)
        requireView().findViewById<ViewPager>(R.id.viewpager).setPadding(resources.getDimensionPixelOffset(R.dimen.exercise_padding), 0, resources.getDimensionPixelOffset(R.dimen.exercise_padding), 0)
        // Keeps up to three pages on each side instantiated, so the animated page 0 and its
        // lastStepImage are not recreated while swiping short step lists.
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 3

        initBackArrow()
        statusReporter = ExerciseFavoriteStatusView(requireActivity())
        // The log and add buttons are mutually exclusive: addExerciseOption true shows only the
        // add button, false only the log button.
        requireView().findViewById<RelativeLayout>(R.id.exerciseDetailsLogButton).visibility = if (addExerciseOption) View.GONE else View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.exerciseDetailsLogButton).setOnClickListener { presenter.onLogExercise() }
        requireView().findViewById<RelativeLayout>(R.id.exerciseDetailsAddButton).visibility = if (addExerciseOption) View.VISIBLE else View.GONE
        requireView().findViewById<RelativeLayout>(R.id.exerciseDetailsAddButton).setOnClickListener { presenter.onAddExercise() }
        if (hideLogButton) {
            hideLogButton()
        }
        presenter.onViewReady()
    }

    /**
     * requireArguments throws if no Bundle was set; a missing EXERCISE_ID_ARG yields 0, and the
     * two flags stay false unless their keys are present, which is the case for instances built by
     * createForExercise.
     */
    private fun initFromArguments() {
        val bundle = requireArguments()
        exerciseId = bundle.getLong(EXERCISE_ID_ARG)
        if (bundle.containsKey(ADD_EXERCISE_OPTION)) {
            addExerciseOption = bundle.getBoolean(ADD_EXERCISE_OPTION)
        }
        if (bundle.containsKey(HIDE_LOG_BUTTON)) {
            hideLogButton = bundle.getBoolean(HIDE_LOG_BUTTON)
        }
    }

    /**
     * Non-cancelable dialog shown when a non-premium user taps the video icon; the positive button
     * logs a premium page view event and asks the event bus to open the premium screen.
     */
    internal fun upgradeToPremium() {
        val builder = AlertDialog.Builder(requireContext())

        builder.setMessage(R.string.upgrade_to_premium_exercise)
            .setCancelable(false)
            .setPositiveButton("Upgrade") { _, _ ->
                CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed","Exercise Detail Screen")
                TellalioEventBus.premiumScreenRequested(requireContext())
            }
            .setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog.cancel() }

        val alert = builder.create()
        alert.show()
    }

    /**
     * Premium status callback; a null status leaves isPremium unchanged.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus?>?, data: PremiumStatus?) {
        data?.let {
            this.isPremium = it.isPremium
        }
    }

    override fun setMenuClickListener(click: (View) -> Unit) {
        requireView().findViewById<CenteredCustomFontView>(R.id.cell_medicine_menu).setOnClickListener { click.invoke(it) }
    }

    override fun displayFavoriteStatus(isFavorite: Boolean) {
        statusReporter.displayFavoriteStatus(isFavorite)
    }

    /**
     * Used when a video replaces the toolbar: the toolbar is hidden and the video overlay's back
     * arrow gets the same arrow_left icon glyph and also finishes the activity.
     */
    override fun makeActionBarTransparent() {
        requireView().findViewById<Toolbar>(R.id.toolbar_main).visibility = View.GONE
        requireView().findViewById<CenteredCustomFontView>(R.id.video_back_arrow)
            .text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        requireView().findViewById<CenteredCustomFontView>(R.id.video_back_arrow).setOnClickListener { activity?.finish() }
    }

    override fun showBottomSheetMenu(menuItems: List<MenuOptionListItem>) {
        val menuOptionsSheet = MenuOptionBottomSheetDialogFragment.newInstance(menuItems)
        menuOptionsSheet.show(childFragmentManager, menuOptionsSheet.tag)
    }

    /**
     * Routes bottom sheet choices to the presenter; any action not listed here throws
     * NotImplementedError.
     */
    override fun onExerciseMenuOptionClicked(item: MenuOptionListItem) {
        when (item.action) {
            MenuActions.ADD_TO_WORKOUT_ACTION -> presenter.onAddToWorkoutClick()
            MenuActions.CHANGE_FAVORITE_STATUS_ACTION -> presenter.onChangeFavoriteStatus()
            MenuActions.EXERCISE_HISTORY_ACTION -> presenter.onExerciseHistoryClick()
            MenuActions.EXERCISE_GRAPH_ACTION -> presenter.onExerciseGraphClick()
            else -> throw NotImplementedError()
        }
    }

    fun initBackArrow() {
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()

        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener { activity?.finish() }
    }

    /**
     * An empty list hides both the equipment label and its value; otherwise the value shows all
     * names joined with commas, e.g. [Barbell, Bench] becomes "Barbell,Bench".
     */
    override fun loadEquipmentArray(equipmentArray: ArrayList<String>) {
        //Show equipments used in Excercises
        if (equipmentArray.isEmpty()) {
            requireView().findViewById<XMLTypefaceTextView>(R.id.equipment).visibility = View.GONE
            requireView().findViewById<XMLTypefaceTextView>(R.id.equipmentsName).visibility = View.GONE
            return
        }
        for (index in 0..equipmentArray.size) {
            val concat = TextUtils.join(",", equipmentArray)

            requireView().findViewById<XMLTypefaceTextView>(R.id.equipmentsName).text = concat
        }
    }

    /**
     * The adapter is created fresh on every call with the given list and attached with a vertical
     * LinearLayoutManager.
     */
    override fun loadDescriptionAdapter(descArray: List<String>) {
        //Show Exercise Description
        requireView().findViewById<RecyclerView>(R.id.exercise_desc).layoutManager = LinearLayoutManager(activity)
        val descriptionAdapter = ExerciseDescAdapter(requireActivity(), descArray)
        requireView().findViewById<RecyclerView>(R.id.exercise_desc).adapter = descriptionAdapter
        descriptionAdapter.notifyDataSetChanged()

    }

    /**
     * Text in parentheses becomes the subtitle with underscores turned into comma separators, e.g.
     * "Squat (Barbell_Dumbbell)" shows "Squat " as the name and "Barbell, Dumbbell" as the
     * subtitle; a name without "(" hides the subtitle.
     */
    override fun showExerciseName(exerciseName: String) {
        this.exerciseName = exerciseName
        if (exerciseName.contains("(")) {
            val nameParts = exerciseName.split("(")
            requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_name).text = nameParts[0]
            val subText = nameParts[1].replace("_", ", ")
            requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_inner_details).text = subText.replace(")", "")
        } else
        {

            requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_name).text = exerciseName
            requireView().findViewById<XMLTypefaceTextView>(R.id.exercise_inner_details).visibility = View.GONE
        }

    }

    /**
     * An empty list hides the muscles header; each name otherwise becomes a chip appended to
     * chipGroup.
     */
    override fun displayMusclesList(muscleArray: ArrayList<String>) {
        ///Show Muscels
        if (muscleArray.size < 1) {
            requireView().findViewById<XMLTypefaceTextView>(R.id.exerciseByMuscle).visibility = View.GONE
            return
        }
        for (item in muscleArray) {
            val chip = Chip(activity)
            chip.text = item
            chip.setChipBackgroundColorResource(R.color.chip_bg_color)
            chip.setTextColor(ContextCompat.getColor(requireContext(), R.color.workout))
            chip.chipCornerRadius = 30f
            requireView().findViewById<ChipGroup>(R.id.chipGroup).addView(chip)

            // Tapping a chip opens the body map for that muscle with each word title-cased, e.g.
            // "UPPER BACK" is lowercased, split into "upper" and "back", rebuilt as "Upper Back "
            // and trimmed to "Upper Back"; a one-word "BICEPS" becomes "Biceps".
            chip.setOnClickListener {
                val fragmentManager = (context as FragmentActivity).supportFragmentManager
                if (chip.text.toString().lowercase(Locale.getDefault()).contains(" ")){
                    val words = chip.text.toString().lowercase(Locale.getDefault()).split(" ")
                    var result = ""
                    for (item in words.indices) {
                        result += capitalize(words[item]) + " "
                    }
                    BodyMapDialog.showMuscle(fragmentManager, result.trim())
                }
                else{
                    BodyMapDialog.showMuscle(fragmentManager, capitalize(chip.text.toString().lowercase(Locale.getDefault())))
                }

            }
        }
    }

    /**
     * Uppercases only the first character and keeps the rest as given.
     */
    internal fun capitalize(line: String): String {
        return line[0].uppercaseChar() + line.substring(1)
    }

    /**
     * An empty list sets no adapter, dots or animation; dots are drawn only when there is more
     * than one step, matching the adapter, which adds the extra animated page only in that case.
     */
    override fun showStepsDetails(dataExerciseSteps: ArrayList<DataExerciseStep>, isVideo: Boolean) {
        this.dataExerciseSteps = dataExerciseSteps
        if (dataExerciseSteps.isNotEmpty()) {
            val exerciseImagePagerAdapter = ExerciseImageAdapter(requireActivity(), isVideo, dataExerciseSteps)

            requireView().findViewById<ViewPager>(R.id.viewpager).adapter = exerciseImagePagerAdapter

            if (dataExerciseSteps.size > 1) {
                displayDots(dataExerciseSteps, focusedPage)
            }

            callViewPagerChangeListener()

            loadAnimation()
        }

    }

    /**
     * The subscription is kept in compositeDisposable so onPause can cancel it; on success the
     * page-0 image cycling starts, and errors are only printed.
     */
    private fun loadAnimation() {
        val animationLoader = WorkoutAnimationLoader(dataExerciseSteps)
        compositeDisposable.add(animationLoader.load().subscribe(
            { showAnimation() },
            { (it as java.lang.Throwable).printStackTrace() }))
    }

    /**
     * Each call adds another listener; the selected position is stored on selection, and the dots
     * are redrawn whenever the scroll state changes, using that stored position.
     */
    private fun callViewPagerChangeListener() {
        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                focusedPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (dataExerciseSteps.size > 1) {
                    displayDots(dataExerciseSteps, focusedPage)
                }

            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Stops the image-cycling runnable so it does not keep posting itself while the fragment
        // is stopped.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The premium observer registered in onViewCreated is removed here, and clearing
     * compositeDisposable cancels a pending animation load.
     */
    override fun onPause() {
        super.onPause()
        PremiumStatusHandler.removePremiumObserver(this)
        handler.removeCallbacksAndMessages(null)
        compositeDisposable.clear()
    }

    override fun onDetach() {
        super.onDetach()
        presenter.detachView()
    }

    /**
     * Adding to a chosen workout is handed to the presenter, then a confirmation dialog is shown
     * right away; cancelling the workout picker does nothing.
     */
    override fun showCustomWorkouts() {
        val customWorkoutDialog = CustomWorkoutListDialog()
        customWorkoutDialog.listener = (object : CustomWorkoutListDialog.IWorkoutDialogueResult {
            override fun onAdd(workout: WorkoutDetailsDataModel) {
                presenter.addExerciseToWorkout(workout)

                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.fb_exercise_added_to_workout)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_ok) { dialog, _ -> dialog.dismiss() }
                val alert = builder.create()
                alert.show()
            }

            override fun onCancel() {

            }
        })
        customWorkoutDialog.show(childFragmentManager, "")
    }

    // Cycles the first page image through the exercise steps
    private val updateCountdown = object : Runnable {
        override fun run() {
            if (dataExerciseSteps.isNotEmpty() && stepCount < dataExerciseSteps.size) {
                val step = dataExerciseSteps[stepCount]
                if (lastStepImage != null) {
                    loadStepImage(step, lastStepImage!!)
                }
                ++stepCount
                if (stepCount >= dataExerciseSteps.size)
                    stepCount = 0
                handler.postDelayed(this, UPDATE_COUNTDOWN_DELAY)
            }
        }
    }

    /**
     * Clears any earlier countdown before posting a new one; stepCount is set to 1 because page 0
     * already shows step 0, and the runnable only reads it after the delay, so setting it after
     * posting still takes effect.
     */
    private fun showAnimation(){
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(updateCountdown, UPDATE_COUNTDOWN_DELAY)
            stepCount = 1
    }

    override fun finish() {
        activity?.finish()
    }

    override fun setLoadingVisible(visible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.loader).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Intentionally left empty; history display is not handled by this view.
     */
    override fun displayExerciseHistory(exerciseId: Long) {}

    /**
     * Index of the next step the countdown runnable will show on page 0.
     */
    private var stepCount: Int = 0
    /**
     * Pager adapter whose page 0 is the animated page built from the first step and whose later
     * pages show steps in order, so page p for p >= 1 shows step p - 1.
     */
    inner class ExerciseImageAdapter(activity: Activity, isVideo: Boolean, exerciseSteps: ArrayList<DataExerciseStep>) : PagerAdapter() {
        lateinit var mContext: Context
        lateinit var mLayoutInflater: LayoutInflater
        lateinit var mExerciseList: List<DataExerciseStep>
        var showVideoIcon: Boolean = false
        /**
         * Set per instantiateItem call to mark whether the page being built is page 0.
         */
        var isAnimation: Boolean = false

        init {
            mContext = activity
            showVideoIcon = isVideo
            mExerciseList = exerciseSteps
            mLayoutInflater = LayoutInflater.from(mContext)
        }

        /**
         * With more than one step there is one extra page, e.g. 3 steps give 4 pages; with one or
         * zero steps the count equals the step count, so a single step yields just the animated
         * page.
         */
        override fun getCount(): Int {
            return if (mExerciseList.size > 1) {
                mExerciseList.size + 1
            } else {
                mExerciseList.size
            }
        }

        /**
         * Each page's key object is its inflated view, as returned by instantiateItem.
         */
        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        /**
         * Page 0 gets a new DataExerciseStep copied from the first step, plus the video icon when
         * the exercise has a video; every other page uses its step directly and hides the icon.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = mLayoutInflater.inflate(R.layout.cell_exercise_image, container, false)
            val exercise: DataExerciseStep
            if (position == 0) {
                exercise = DataExerciseStep()
                isAnimation = true
                val step = mExerciseList[position]
                exercise.step = step.step
                exercise.description = step.description
                exercise.imageName = step.imageName
                showVideo(showVideoIcon, view.findViewById(R.id.videoIcon))
            } else {
                exercise = mExerciseList[position - 1]
                isAnimation = false
                view.findViewById<ImageView>(R.id.videoIcon).visibility = View.INVISIBLE
            }

            loadStepImage(exercise, view.findViewById(R.id.exerciseImage))
            if (isAnimation) {
                // Only page 0's image is remembered, so the countdown runnable cycles images on
                // the animated page alone.
                lastStepImage = view.findViewById(R.id.exerciseImage)
            }
            container.addView(view)
            return view
        }
        /**
         * Also stores the flag in the fragment's showVideo field; when shown, the icon opens
         * ExerciseVideoActivity for premium users and the upgrade dialog for everyone else.
         */
        fun showVideo(isVideo: Boolean , videoIcon : ImageView ){
            showVideo = isVideo
            if (showVideo) {
                videoIcon.visibility = View.VISIBLE
                videoIcon.setOnClickListener {
                           if (isPremium){
                               ExerciseVideoActivity.start(requireActivity(), exerciseName)
                           }else{
                               upgradeToPremium()
                           }
                }
            } else
                videoIcon.visibility = View.INVISIBLE
        }
        /**
         * Removes the view that instantiateItem returned as the page key.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    /**
     * The image URL is ExerciseDetailPresenter.FILEPATH followed by the step's imageName, loaded
     * asynchronously by Picasso into the given view.
     */
    private fun loadStepImage(step: DataExerciseStep, image: ImageView) {
        PicassoImageLoader.getInstance()
            .load(ExerciseDetailPresenter.FILEPATH + step.imageName).into(image)
    }

    /**
     * Rebuilds the dot row from scratch with one dot per pager page, i.e. steps plus one, e.g. 3
     * steps give 4 dots; the dot at the selected index is blue and all others are white.
     */
    private fun displayDots(mAllAddedHolderList: ArrayList<DataExerciseStep>, selected: Int) {
        focusedPage = selected
        requireView().findViewById<LinearLayout>(R.id.pagging).requestLayout()
        requireView().findViewById<LinearLayout>(R.id.pagging).removeAllViews()
        var count = 0

        while (count < mAllAddedHolderList.size + 1) {
            val view = View(requireActivity())
            if (count == selected) {
                view.background = requireActivity().resources.getDrawable(R.drawable.shape_circle_blue, null)

            } else {
                view.background = requireActivity().resources.getDrawable(R.drawable.shape_circle_white, null)

            }
            // Each dot is 8dp square with an 8dp margin on every side, converted to pixels via
            // UiUtils.px.
            view.layoutParams = getParams(requireActivity(), 8)
            view.layoutParams.height = UiUtils.px(requireActivity(), 8f).toInt()
            view.layoutParams.width = UiUtils.px(requireActivity(), 8f).toInt()
            requireView().findViewById<LinearLayout>(R.id.pagging).addView(view)
            ++count
        }
    }

    /**
     * Despite the parameter name, the converted margin is applied to all four sides.
     */
    private fun getParams(activity: Context, leftMarginInDp: Int): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val margin = UiUtils.px(activity, leftMarginInDp.toFloat()).toInt()
        params.setMargins(margin, margin, margin, margin)
        return params
    }

    /**
     * Hides the whole log button container, not just the button.
     */
    override fun hideLogButton() {
        requireView().findViewById<RelativeLayout>(R.id.logButtonContainer).visibility = View.GONE
    }

    /**
     * Plan exercises with a video replace the step pager with an ExoPlayer view that plays the
     * file at videoPath through a progressive media source and starts as soon as it is prepared.
     */
    override fun loadPlanExerciseVideo(videoPath: String) {
        requireView().findViewById<RelativeLayout>(R.id.videoLayout).visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(R.id.viewpager).visibility = View.GONE
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(requireContext(),
            Util.getUserAgent(requireContext(), requireActivity().packageName))
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoPath)))
        val player = SimpleExoPlayer.Builder(requireContext()).build()
        requireView().findViewById<PlayerView>(R.id.videoView).player = player
        player.playWhenReady = true
        player.prepare(mediaSource)
        // The progress indicator is hidden right after prepare is called, not when playback
        // actually starts.
        requireView().findViewById<ProgressBar>(R.id.videoProgress).visibility = View.GONE

    }

    companion object {

        /**
         * Bundle keys shared by the factory methods and initFromArguments; a change here must stay
         * in sync on both sides.
         */
        private val EXERCISE_ID_ARG = "EXERCISE_ID_ARG"
        private val ADD_EXERCISE_OPTION = "ADD_EXERCISE_OPTION"
        private val HIDE_LOG_BUTTON = "HIDE_LOG_BUTTON"
        /**
         * Milliseconds between image changes on the animated page.
         */
        private val UPDATE_COUNTDOWN_DELAY = 1000L

        /**
         * Sets only the exercise id, so both optional flags default to false in initFromArguments.
         */
        fun createForExercise(exerciseId: Long): ExerciseDetailsFragment {
            val fragment = ExerciseDetailsFragment()
            val bundle = Bundle()
            bundle.putLong(EXERCISE_ID_ARG, exerciseId)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Stores all three values; addExerciseOption swaps the log button for the add button, and
         * hideLogButton hides the log container once the view is created.
         */
        fun create(id: Long, addExerciseOption: Boolean, hideLogButton: Boolean): ExerciseDetailsFragment {
            val fragment = ExerciseDetailsFragment()
            val bundle = Bundle()
            bundle.putLong(EXERCISE_ID_ARG, id)
            bundle.putBoolean(ADD_EXERCISE_OPTION, addExerciseOption)
            bundle.putBoolean(HIDE_LOG_BUTTON, hideLogButton)
            fragment.arguments = bundle
            return fragment
        }
    }
}
