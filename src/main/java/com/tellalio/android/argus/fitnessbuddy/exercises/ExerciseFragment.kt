/*
 * Hosts a searchable, filterable exercise list that can either only browse or let the user pick
 * exercises into a bottom panel, depending on the mode string passed in its arguments. The
 * fragment builds the list, the bottom panel, the toolbar and the search box in onViewCreated,
 * then hands itself to ExercisePresenter as the view. Search text and filter-widget changes are
 * merged into one stream that the presenter reads through observeFiltersChanged, and the presenter
 * pushes results back through setListItems and setLoadingVisible. An "exercise_updated" local
 * broadcast, registered only while the view exists, makes the presenter refresh.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.extensions.setupFinishableBack
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.ExercisesBottomFragment
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.ExercisesFilterWidget
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseListAdapter
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CreateExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class ExerciseFragment : Fragment(),
  ExerciseContract.View,
  ExerciseListAdapter.ExerciseListInterface {
  /**
   * "Browse" means read-only browsing; any other value turns on the selection panel and the
   * checkmark, and is also copied to the presenter.
   */
  private var type: String = "Browse"
  private var showToolbar: Boolean = true
  private lateinit var presenter: ExerciseContract.Presenter
  /**
   * Assigned in initList from the activity's fragment manager, so it must not be touched before
   * onViewCreated runs.
   */
  lateinit var exerciseBottomFragment: ExercisesBottomFragment

  /**
   * Receives every search-box edit and submit; setupFiltering debounces it before it joins the
   * widget filters.
   */
  private val searchPublish = PublishSubject.create<SelectedFilter>()
  private lateinit var filtersObservable: Observable<List<SelectedFilter>>

  private var lastFilters = mutableListOf<SelectedFilter>()

  /**
   * Reacts only to the "exercise_updated" action and ignores any other intent that reaches it.
   */
  private val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      when (intent?.action) {
        "exercise_updated" -> presenter.refresh()
      }
    }
  }

  /**
   * Adapter callback when a row is picked: the exercise goes to the bottom panel first, so the
   * checkmark check that follows already counts it.
   */
  override fun updateSelectedList(exerciseListItem: ExerciseListItem) {
    exerciseBottomFragment.addExercise(exerciseListItem)
    updateCheckmarkVisibility()
  }

  /**
   * The checkmark shows only outside "Browse" mode and only while at least one exercise is
   * selected, so emptying the panel hides it again.
   */
  private fun updateCheckmarkVisibility() {
    val checkmark =
        requireView().findViewById<CenteredCustomFontView>(R.id.selectionCheckmark)
    checkmark.isVisible =
        (type != "Browse" && exerciseBottomFragment.getSelectedExercises().any())
  }

  /**
   * Offset 0 puts the first row flush with the top; the cast relies on the LinearLayoutManager
   * installed in initList.
   */
  override fun scrollExercisesToTop() {
    requireView().findViewById<RecyclerView>(R.id.list)
        .apply {
          (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        }
  }

  override fun setListItems(exercises: List<BaseExerciseListItem>) {
    concreteListAdapter.submitList(exercises)

  }

  override fun getOnCreateExerciseClicks(): Observable<CreateExerciseListItem> {
    return concreteListAdapter.onCreateExerciseClicks
  }

  override fun getOnExerciseItemClicks(): Observable<ExerciseListItem> {
    return concreteListAdapter.mOnItemClicks
  }

  /**
   * Looked up again on every access, so using it before initList sets the adapter makes the cast
   * fail.
   */
  private val concreteListAdapter: ExerciseListAdapter
    get() = requireView().findViewById<RecyclerView>(R.id.list)
        .adapter as ExerciseListAdapter

  private fun initList() {
    // The bottom fragment comes from the activity's fragment manager, not this fragment's child
    // manager, and the cast throws if that id holds another fragment type.
    requireActivity().fragmentManager.findFragmentById(R.id.bottomExercise)
        .also {
          exerciseBottomFragment = it as ExercisesBottomFragment
        }

    // In browse mode the panel is hidden and neither the checkmark listener nor the delete
    // listener is wired.
    if (type == "Browse") {
      exerciseBottomFragment.view?.isVisible = false
    } else {
      setupBottomPanel()
      requireView().findViewById<CenteredCustomFontView>(R.id.selectionCheckmark)
          .setOnClickListener {
            // Hands the current bottom-panel selection to the presenter.
            presenter.onExercisesSelected(exerciseBottomFragment.getSelectedExercises())
          }
    }

    val adapter = ExerciseListAdapter(this, type)
    requireView().findViewById<RecyclerView>(R.id.list)
        .adapter = adapter
    requireView().findViewById<RecyclerView>(R.id.list)
        .layoutManager =
        LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )
    requireView().findViewById<RecyclerView>(R.id.list)
        .addOnScrollListener(CustomScrollListener())

  }

  private fun setupBottomPanel() {
    exerciseBottomFragment.view?.isVisible = true

    // Bottom padding of 56, converted by UiUtils.px, keeps the last rows clear of the now visible
    // bottom panel.
    requireView().findViewById<RecyclerView>(R.id.list)
        .setPadding(
            0, 0, 0,
            UiUtils.px(requireActivity(), 56f)
                .toInt()
        )

    // After a removal from the panel, every row is rebound so rows can drop their selected state,
    // and the checkmark is rechecked in case the selection is now empty.
    exerciseBottomFragment.setDeleteListener {
      requireView().findViewById<RecyclerView>(R.id.list)
          .adapter
          ?.notifyDataSetChanged()

      updateCheckmarkVisibility()
    }
  }

  inner class CustomScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      when (newState) {
        RecyclerView.SCROLL_STATE_IDLE -> {
        }
        // The keyboard closes only when a drag starts; idle and settling states do nothing.
        RecyclerView.SCROLL_STATE_DRAGGING -> KeyboardUtils.hideKeyboard(activity)
        RecyclerView.SCROLL_STATE_SETTLING -> {
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      if (it.containsKey(SELECTION_MODE)) {
        // type changes only when the key exists, and the !! throws if the key was stored with a
        // null value.
        type = it.getString(SELECTION_MODE)!!

      }

      showToolbar = it.getBoolean(SHOW_TOOLBAR, true)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_exercise, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The presenter must exist before the receiver can fire, because onReceive calls
    // presenter.refresh.
    presenter =
        ExercisePresenter(
            activity,
            this
        )
    presenter.type = type
    initList()
    setupSearchHeader()
    // setupFiltering has to run before onViewReady: filtersObservable is lateinit, so any earlier
    // call to observeFiltersChanged would throw.
    setupFiltering()

    LocalBroadcastManager.getInstance(requireActivity())
        .registerReceiver(
            receiver,
            IntentFilter("exercise_updated")
        )
    presenter.onViewReady()
    presenter.refresh()

    // Starts hidden; updateCheckmarkVisibility shows it once something is selected.
    requireView().findViewById<CenteredCustomFontView>(R.id.selectionCheckmark).isVisible = false

  }

  private fun setupFiltering() {
    // startWith gives combineLatest an empty widget list at once, so search alone can produce
    // results before any widget filter is touched.
    val filtersChanged =
        requireView().findViewById<ExercisesFilterWidget>(R.id.exerciesFilterWidget)
            .observeFiltersChanged()
            .startWith(mutableListOf<SelectedFilter>())
    val resultSearch = searchPublish
        .startWith(SelectedFilter("", "SEARCH"))
        .debounce(
            500,
            TimeUnit.MILLISECONDS
        )
        .filter { isFilterValid(it) }

    // Widget filters plus the current search query; the initial combined emission is skipped
    filtersObservable = Observable.combineLatest(
        filtersChanged,
        resultSearch,
        BiFunction<List<SelectedFilter>, SelectedFilter, List<SelectedFilter>> { it, it2 ->
          mutableListOf<SelectedFilter>().apply {
            addAll(it)
            add(it2)
          }.toList()
        })
        .skip(1)
  }

  private fun isFilterValid(it: SelectedFilter): Boolean {
    // An entry reporting empty always passes, so clearing the search box resets the query;
    // otherwise a length of 2 is rejected and 3 is accepted.
    if (it.isEmpty()) return true
    return it.length > 2
  }

  override fun observeFiltersChanged(): Observable<List<SelectedFilter>> = filtersObservable

  private fun setupSearchHeader() {
    requireView().findViewById<Toolbar>(R.id.mainMenuToolbar)
        .apply {
          // The toolbar background is made transparent in both modes.
          setBackgroundColor(
              ContextCompat.getColor(
                  requireActivity(), R.color.transparent
              )
          )
        }

    if (showToolbar) {
      requireView().findViewById<Toolbar>(R.id.mainMenuToolbar)
          .setupFinishableBack()
      requireView().findViewById<Toolbar>(R.id.mainMenuToolbar)
          .setNavigationOnClickListener { activity?.onBackPressed() }
      requireView().findViewById<Toolbar>(R.id.mainMenuToolbar)
          .title = getString(R.string.exercise_library_title)
    } else {
      // Without the toolbar, the search view gets a top margin of 16, converted by UiUtils.px, and
      // the layoutParams are assigned back so the new margin takes effect.
      requireView().findViewById<Toolbar>(R.id.mainMenuToolbar)
          .isVisible = false

      requireView().findViewById<SearchView>(R.id.filterExercises)
          .apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = UiUtils.px(requireActivity(), 16f)
                .toInt()
            layoutParams = params
          }

    }
    val searchView = requireView().findViewById<SearchView>(R.id.filterExercises)
    searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextSubmit(query: String?): Boolean {
        val newText = mapQuery(query)
        searchPublish.onNext(
            SelectedFilter(
                newText,
                "SEARCH"
            )
        )
        // Returning true marks the submit as handled by this listener.
        return true
      }

      override fun onQueryTextChange(newText: String?): Boolean {
        // Every keystroke is pushed, and the debounce in setupFiltering thins them out.
        val newText = mapQuery(newText)


        searchPublish.onNext(
            SelectedFilter(
                newText,
                "SEARCH"
            )
        )
        return true
      }

      // A null query becomes an empty string, so the search entry never carries null text.
      private fun mapQuery(newText: String?) = newText ?: ""

    })

  }

  override fun setLoadingVisible(visible: Boolean) {

    val loader = requireView().findViewById<ProgressBar>(R.id.loader)

    loader.isVisible = visible
  }

  override fun onDestroyView() {
    // The presenter is detached and the receiver unregistered before super tears the view down, so
    // no refresh reaches a destroyed view.
    presenter.detachView()
    LocalBroadcastManager.getInstance(requireActivity())
        .unregisterReceiver(receiver)
    super.onDestroyView()
  }

  companion object {
    private const val SHOW_TOOLBAR = "show_toolbar"
    private const val SELECTION_MODE = "SELECTION_MODE"

    /**
     * Sets no arguments, so the field defaults apply: "Browse" mode with the toolbar shown.
     */
    fun newInstance(): Fragment {
      return ExerciseFragment()
    }

    fun newInstance(
      selectionMode: String = "Browse",
      showToolbar: Boolean = true
    ): ExerciseFragment {
      // Both values are always written, so onCreate finds SELECTION_MODE and overrides the default
      // type.
      val bundle = Bundle().apply {
        putString(
            SELECTION_MODE, selectionMode
        )
        putBoolean(
            Companion.SHOW_TOOLBAR, showToolbar
        )
      }

      return ExerciseFragment()
          .apply {
            arguments = bundle

          }
    }
  }


}
