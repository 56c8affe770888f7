/*
 * Drives the exercise list screen: it reacts to the view's clicks and filter changes, loads
 * exercises and hands a combined list back to the view. Each filter change or refresh goes through
 * filterExercises, which merges favourite, recent and full exercise lists from the data source and
 * the custom-exercise DAO into one stream. An OnExercisesReceived subscriber collects that stream,
 * prepends a create-exercise entry and passes the result to the view. Premium status arrives
 * through the PremiumWatcher callback and sets hasFullAccess, which gates custom exercise creation
 * and is passed to each data source query. onViewReady wires the subscriptions, and detachView
 * tears them down and drops the context and view.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.PremiumStatusHandler.PremiumWatcher
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.errorHandling.FitnessBuddyAlertDialog
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.list.CustomExercisesListActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CreateExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.logOnError
import com.facebook.appevents.AppEventsLogger

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList
import java.util.Random

class ExercisePresenter(private var context: Context?, private var view: ExerciseContract.View) :
        ExerciseContract.Presenter, PremiumWatcher {

    /**
     * Set only by update(); it stays false until the premium observer first reports, so early
     * loads query with restricted access.
     */
    var hasFullAccess: Boolean = false

    /**
     * Compared with "Select" and passed as a boolean flag to the exercise and custom-list screens
     * that get started.
     */
    override var type = ""
    /**
     * The latest filters from the view, kept so refresh() can rerun the same query.
     */
    private var currentFilters: List<SelectedFilter> = mutableListOf()
    private val randomizer: Random = Random()
    /**
     * Holds the active load subscriber and the filter observer; detachView disposes it, so it
     * cannot be reused after that.
     */
    private var subscription: CompositeDisposable = CompositeDisposable()
    /**
     * The in-flight load, tracked so a new load can cancel the previous one.
     */
    private var currentLoad: OnExercisesReceived? = null
    private val customDao = CustomDBExerciseDAO.Default()
    /**
     * Dereferences context at construction, so the presenter must be created with a non-null
     * context.
     */
    private val exercisesDataSource: ExercisesDataSource = ExercisesDataSourceImpl(context!!.assets)
    private val customMapper = CustomDBExercisesMapper()
    private val customExerciseMapper = CustomExercisesMapper.Default()
    private val mapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    private val disposable: CompositeDisposable = CompositeDisposable()

    private fun logFacebookEvent(eventName: String, parameterName: String) {
        val logger = AppEventsLogger.newLogger(context)

        // An empty parameterName logs the bare event; otherwise the value goes into a Bundle under
        // the "Selection Screen" key.
        if (parameterName.isNotEmpty()) {
            val params = Bundle()
            params.putString("Selection Screen", parameterName)
            logger.logEvent(eventName, params)
        } else {
            logger.logEvent(eventName)
        }
    }

    /**
     * Must run before any load: it registers for premium updates and subscribes to the view's
     * click and filter streams.
     */
    override fun onViewReady() {
        PremiumStatusHandler.addPremiumObserver(this)

        // Create-exercise clicks open the custom exercise list only with full access and show the
        // upgrade dialog otherwise; clicks after detach, when context is null, do nothing.
        disposable.add(view.getOnCreateExerciseClicks()
                .subscribe({
                    val con = context
                    if (con != null) {
                        if (hasFullAccess) {
                            logFacebookEvent("Custom Exercise entry point", "")
                            CustomExercisesListActivity.start(con, type == "Select")
                        } else {
                            upgradeToPremium()
                        }
                    }

                }, logOnError))

        disposable.add(view.getOnExerciseItemClicks()
                .subscribe({

                    // Custom items open a preview keyed by remoteId(); the others open the details
                    // screen keyed by id().
                    if (it.isCustom) {
                        CustomExerciseActivity.startForPreview(context!!, it.exercise.remoteId())
                    } else {
                        ExerciseDetailsActivity.start(context!!, it.exercise.id(), type == "Select")
                    }

                }, logOnError))

        startObservingForFiltersChanged()
    }

    override fun refresh() {
        loadExercises()
    }

    /**
     * Non-cancelable dialog: the positive button logs two analytics events and requests the
     * premium screen through the event bus, and the negative button just closes it.
     */
    private fun upgradeToPremium() {
        val builder = AlertDialog.Builder(context)
        builder
                .setMessage(R.string.upgrade_to_premium)
                .setCancelable(false)
                .setPositiveButton(R.string.learn_more_text,
                        DialogInterface.OnClickListener { di, i ->
                            logFacebookEvent("AA_Application Premium Select", "CustomExercise")
                            CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", "CustomExercise")
                            TellalioEventBus.premiumScreenRequested(context!!)
                        })
                .setNegativeButton(R.string.no_thanks_text,
                        DialogInterface.OnClickListener { dialog, id ->
                            dialog.cancel()
                        })
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Paired with the registration in onViewReady; onViewReady registers again when the view
     * returns.
     */
    override fun onPause() {
        PremiumStatusHandler.removePremiumObserver(this)
    }

    /**
     * Full access is granted by premium status or by the paid-app check, whichever holds.
     */
    override fun update(o: LooperAwareObservable<PremiumStatus>?, data: PremiumStatus?) {
        hasFullAccess = PremiumStatus.isPremium(data) || PaidFeaturesHelper.isPaidApp();

    }

    private fun loadExercises() {
        filterExercises(currentFilters)
    }

    /**
     * Custom items may hold either a CustomExercise, which maps directly, or a CustomDBExercise,
     * which is first unmapped to a CustomExercise. Non-custom items must hold an Exercise, or the
     * cast throws.
     */
    override fun onExercisesSelected(exercises: List<ExerciseListItem>) {
        val list: List<LoggedExerciseAccess> = exercises.map {
            if (it.isCustom) {
                val e = it.exercise
                if (e is CustomExercise) {
                    mapper.mapToLogged(e)
                } else {
                    val customExercise = customExerciseMapper.unmap(e as CustomDBExercise)
                    mapper.mapToLogged(customExercise)
                }
            } else {
                mapper.mapToLogged(it.exercise as Exercise)
            }
        }

        // The mapped list goes to the workout logger observer.
        CustomWorkoutLoggerObserver.exercisesSelected(list)

    }

    // Favourite, recent and all exercises are merged into a single list for the view
    private fun filterExercises(filters: List<ExerciseFilter>) {
        // Removing the old subscriber from the CompositeDisposable also disposes it, so a slower
        // earlier load cannot add stale items to the new result.
        currentLoad?.let { subscription.remove(it) }
        val onExercisesReceived = OnExercisesReceived()
        currentLoad = onExercisesReceived
        subscription.add(onExercisesReceived)
        view.showLoading()

        // Built here but merged last.
        val exercisesSingle = exercisesDataSource.exercisesByFilters(filters, hasFullAccess)
                .map(ExercisesMapper())

        // App favourites and custom favourites are flattened into one list so a single header
        // covers both. When the DAO returns nothing, an empty Single keeps the merge emitting
        // without running the mapper.
        exercisesDataSource.favoriteExercisesByFilters(filters, hasFullAccess)
                .map(FavoriteExercisesMapper(context!!))
                .mergeWith(
                        customDao.favouriteExercisesByFilters(filters).let {
                            if (it.isEmpty())
                                Single.just(emptyList<BaseExerciseListItem>())
                            else
                                Single.just(it)
                                        .map(customMapper)
                        }
                )
                .flatMap { Flowable.fromIterable(it) }
                .toList()
                .flatMap { addNamedCategory(it as List<BaseExerciseListItem>, customMapper, context!!.getString(R.string.favorite_exercise_category_title)) }
                .mergeWith(getAllRecent(filters))
                .mergeWith(exercisesSingle.toFlowable())
                .toObservable()
                .compose(SchedulersHelper.computingObservable())
                .toFlowable(BackpressureStrategy.MISSING)
                .subscribe(onExercisesReceived)

    }

    /**
     * Same shape as the favourites branch: data source and custom recents are merged, flattened
     * into one list, and get a header only if non-empty.
     */
    private fun getAllRecent(filters: List<ExerciseFilter>): Single<List<BaseExerciseListItem>> {
        val fromIterable = exercisesDataSource
                .selectRecentExercisesByFilters(filters, hasFullAccess)
                .map(RecentExercisesMapper(context!!))
                .mergeWith(
                        customDao.recentExercisesByFilters(filters).let {
                            if (it.isEmpty())
                                Single.just(emptyList<BaseExerciseListItem>())
                            else
                                Single.just(it)
                                        .map(customMapper)
                        }
                )
        return fromIterable
                .flatMap { Flowable.fromIterable(it) }
                .toList()
                .flatMap { addNamedCategory(it as List<BaseExerciseListItem>, customMapper, context!!.getString(R.string.recent_exercise_category_title)) }

    }

    // Prepends a category header unless there are no items
    private fun addNamedCategory(items: List<BaseExerciseListItem>,
                                 customMapper: CustomDBExercisesMapper,
                                 name: String): Single<List<BaseExerciseListItem>> {

        // For example, three recent items become four, with the header at index 0, while an empty
        // list stays empty with no header.
        val list = items.toMutableList()
        if (list.isNotEmpty())
            list.add(0, customMapper.createNamedCategory(name))

        return Single.just(list.toList())
    }

    /**
     * Every filter emission stores the filters and starts a fresh load, which cancels the previous
     * one.
     */
    private fun startObservingForFiltersChanged() {
        val onFiltersChanged = object : DisposableObserver<List<SelectedFilter>>() {
            override fun onComplete() {

            }

            override fun onNext(filters: List<SelectedFilter>) {
                currentFilters = filters
                filterExercises(filters)
            }

            // An error ends this stream, so later filter changes are no longer observed until
            // onViewReady subscribes again.
            override fun onError(e: Throwable) {
                view.hideLoading()
                FitnessBuddyAlertDialog(context!!).show()
                Log.e("ExercisePresenter", "Failed to get exercises after filter changed", e)
            }

        }

        // Added before subscribing so detachView can dispose it together with the current load.
        subscription.add(onFiltersChanged)
        view
                .observeFiltersChanged()
                .compose(SchedulersHelper.computingObservable())
                .subscribe(onFiltersChanged)
    }

    /**
     * Called only when a load completes; the create entry always goes first, ahead of the merged
     * sections.
     */
    private fun setListItemsWithCreateExerciseItem(items: ArrayList<BaseExerciseListItem>) {
        addCreateExerciseItem(items)
        view.setListItems(items)
    }

    private fun addCreateExerciseItem(items: ArrayList<BaseExerciseListItem>) {
        // A fresh random long is generated for each load.
        items.add(0, CreateExerciseListItem(randomizer.nextLong()))
    }

    /**
     * clear() leaves the click container usable, while dispose() makes later additions to
     * subscription disposed at once. The view is swapped for the NULL view so late callbacks have
     * somewhere to go.
     */
    override fun detachView() {
        disposable.clear()
        subscription.dispose()
        context = null
        view = ExerciseContract.View.NULL
    }

    /**
     * Collects every list the merged stream emits and hands them over once at completion, so the
     * view never shows a partial result.
     */
    inner class OnExercisesReceived : DisposableSubscriber<List<BaseExerciseListItem>>() {

        /**
         * Items build up in the order the merged sources emit them.
         */
        val items = ArrayList<BaseExerciseListItem>()

        override fun onComplete() {
            view.hideLoading()
            setListItemsWithCreateExerciseItem(items)
        }

        override fun onNext(t: List<BaseExerciseListItem>) {
            items.addAll(t)
        }

        /**
         * No list is set on error, so the view keeps whatever it showed before and an error dialog
         * appears.
         */
        override fun onError(e: Throwable) {
            view.hideLoading()
            FitnessBuddyAlertDialog(context!!).show()
            Log.e("ExercisePresenter",
                    "Error when loading exercises",
                    e)
        }


    }

}
