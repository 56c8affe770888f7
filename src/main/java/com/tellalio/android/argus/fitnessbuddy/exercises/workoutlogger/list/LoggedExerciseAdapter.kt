/*
 * Drives a RecyclerView of a workout log. Each exercise becomes a header row, one editable row per
 * series and a footer row with a new-set button, and a single add-exercise row closes the list.
 * The flat items list is the source of positions, view types and ids; the add, remove and
 * swipe-delete paths edit it and then notify the matching range. Text fields write parsed numbers
 * into each row's current LoggedSeries through Rx subscriptions made once per holder. Structural
 * and numeric edits are signalled by an empty string on changesSubject. All swipe rows share one
 * reference, so opening one row closes the one opened before.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddNoteDialogFragment
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedSeries
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.WorkoutLoggerScreenSeriesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.WorkoutLoggerScreenSeriesMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.logOnError
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.atomic.AtomicReference

/**
 * This is the primary constructor. The profile may be null and only selects the weight unit label.
 * The editing callbacks are optional.
 */
open class LoggedExerciseAdapter(
        exercises: List<WorkoutLoggerLoggedExercise>,
        private var profile: UserProfile?,
        private val onNewItemClick: () -> Unit,
        internal val manager: FragmentManager,
        private val config: LoggedExerciseAdapter.Config = LoggedExerciseAdapter.Config(),
        private val changesSubject: Subject<String> = PublishSubject.create(),
        private val onExerciseHeaderClick: (id: String, custom: Boolean) -> Unit,
        private val onLog: OnLoggedSeriesLogged,
        private val onWeightEditing: OnLoggedSeriesEdited? = null,
        private val onRepsEditing: OnLoggedSeriesEdited? = null,
        private val onTimeEditing: OnLoggedSeriesEdited? = null) : RecyclerView.Adapter<LoggedExerciseViewHolder>(), ExercisesProvider {

    /**
     * Switching edit mode closes any opened swipe row and rebinds everything, because set rows
     * swap their number for a delete button and headers toggle their delete icon.
     */
    var editable: Boolean = false
        set(value) {
            field = value
            currentItemReference.get()?.close()
            notifyDataSetChanged()
        }
    private var recyclerView: RecyclerView? = null
    /**
     * Pixel distance a row slides left to reveal its confirm button. It is filled in when a header
     * or set holder is created, so it stays 0 until then.
     */
    private var swipeMargin: Float = 0f
    /**
     * Holds the per-holder text subscriptions; cleared when the adapter is detached.
     */
    private val disposables = CompositeDisposable()
    /**
     * Built lazily from the constructor's exercises on first access: header, set rows and footer
     * for each exercise, then a trailing AddNewExerciseItem. Example: exercises with 2 and 1
     * series give 4 + 3 + 1 = 8 rows.
     */
    internal val items: MutableList<LoggedExerciseItem> by lazy {
        val list = mutableListOf<LoggedExerciseItem>()
        list += exercises.flatMap { exercise -> exercise.mapToItems() }
        list += AddNewExerciseItem()
        list
    }
    private val seriesMapper: WorkoutLoggerScreenSeriesMapper = WorkoutLoggerScreenSeriesMapperImpl()
    /**
     * Handed to every DeletableItem the binders create; it holds whichever row currently shows its
     * confirm button.
     */
    private val currentItemReference: AtomicReference<ClosableView> = AtomicReference<ClosableView>(null)

    // Variant without a profile; only this one turns on stable ids.
    constructor(
            exercises: List<WorkoutLoggerLoggedExercise>,
            onNewItemClick: () -> Unit,
            manager: FragmentManager,
            config: LoggedExerciseAdapter.Config = LoggedExerciseAdapter.Config(),
            changesSubject: Subject<String> = PublishSubject.create(),
            onExerciseHeaderClick: (id: String, custom: Boolean) -> Unit,
            onLog: OnLoggedSeriesLogged,
            onWeightEditing: OnLoggedSeriesEdited? = null,
            onRepsEditing: OnLoggedSeriesEdited? = null,
            onTimeEditing: OnLoggedSeriesEdited? = null) : this(exercises, null, onNewItemClick, manager, config, changesSubject,
            onExerciseHeaderClick, onLog, onWeightEditing, onRepsEditing, onTimeEditing) {
        setHasStableIds(true)
    }

    /**
     * Final so the call from the secondary constructor cannot reach a subclass override.
     */
    final override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(hasStableIds)
    }

    /**
     * Ids come from each item's random UUID bits. A row keeps its id while its object stays in
     * items, and a newly built item gets a new id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].id
    }

    /**
     * Returns exercises in list order, one per header row; isSetLast and removeSet rely on this
     * order and lookup.
     */
    override fun provideExercises(): List<LoggedExerciseAccess> {
        return items.filterIsInstance<LoggedExerciseHeaderItem>().map { item -> item.exercise.exercise }
    }

    /**
     * Rebinds all rows so headers pick up the kg or lbs label from the new profile.
     */
    fun updateProfile(profile: UserProfile) {
        this.profile = profile
        notifyDataSetChanged()
    }


    /**
     * View types 0 to 3 are header, set row, footer and add-exercise row. They must match each
     * item's viewType, and any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoggedExerciseViewHolder {
        return when (viewType) {
            0 -> createLoggedExerciseHeaderViewHolder(parent)
            1 -> createLoggedExerciseSetViewHolder(parent)
            2 -> createLoggedExerciseFooterViewHolder(parent)
            3 -> createAddLoggedExerciseViewHolder(parent)
            else -> throw IllegalArgumentException("type: $viewType not supported")
        }
    }

    /**
     * The layout comes from inflateFooterView, so a subclass can replace it.
     */
    private fun createAddLoggedExerciseViewHolder(parent: ViewGroup): AddLoggedExerciseViewHolder {
        return AddLoggedExerciseViewHolder(inflateFooterView(parent)).apply {
            addExerciseButton.setOnClickListener {
                onNewItemClick.invoke()
            }
        }
    }

    private fun createLoggedExerciseFooterViewHolder(parent: ViewGroup): LoggedExerciseFooterViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_logged_exercise_footer, parent, false)
        return LoggedExerciseFooterViewHolder(root).apply {
            // The footer's item is read at click time through adapterPosition, so a listener set
            // once at creation follows the holder across rebinds. The new series goes into the
            // exercise model first; then a screen series mapped with no previous series is
            // inserted before this footer.
            newSetButton.setOnClickListener {
                val series = LoggedSeries()
                val item = items[adapterPosition] as LoggedExerciseFooterItem
                val exercise = item.exercise
                exercise.addSeries(series)
                addSet(seriesMapper.map(series, null, exercise.exercise))
                changesSubject.onNext("")
            }
        }
    }

    private fun createLoggedExerciseHeaderViewHolder(parent: ViewGroup): LoggedExerciseHeaderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // 48dp converted to pixels; this is the slide distance used when binding swipe rows.
        swipeMargin = UiUtils.px(parent.context, 48f)
        val root = inflater.inflate(R.layout.item_logged_exercise_header, parent, false)
        return LoggedExerciseHeaderViewHolder(root).apply {
            // Custom exercises are reported by remote id (an empty string when it is null), others
            // by local id, along with the custom flag.
            swipeContainer.setOnClickListener {
                val item = items[adapterPosition] as LoggedExerciseHeaderItem
                onExerciseHeaderClick.invoke(item.exercise.exercise.run { if (isCustom) exercise_remoteid ?: "" else id }, item.exercise.exercise.isCustom)
            }
        }
    }

    private fun createLoggedExerciseSetViewHolder(parent: ViewGroup): LoggedExerciseSetViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        swipeMargin = UiUtils.px(parent.context, 48f)
        val root = inflater.inflate(R.layout.item_logged_exercise_set, parent, false)
        return LoggedExerciseSetViewHolder(root).apply {
            // Text subscriptions are made once here, not on each bind; when the text changes they
            // find the row through adapterPosition.
            setupInputObservables(this)
            // Writes the log flag into the current series and reports it through onLog;
            // changesSubject is not notified on this path.
            log.setOnCheckedChangeListener { _, isChecked ->
                val item = items[adapterPosition] as LoggedExerciseSetItem
                item.set.current.apply {
                    isLog = isChecked
                    onLog.onLogged(this, isChecked)
                }
            }
            // The dialog is tagged with the clicked position. When a note is saved, the captured
            // series receives it, and the row at the holder's position at that moment is rebound,
            // which refreshes the note icon.
            notes.setOnClickListener {
                val clickedAdapterPosition = adapterPosition
                val item = items[clickedAdapterPosition] as LoggedExerciseSetItem
                val set = item.set
                val currentSet = set.current
                val fragment = AddNoteDialogFragment.newInstance(currentSet.notes)
                fragment.setListener(object : AddNoteDialogFragment.NoteListener {
                    override fun setNote(note: String?) {
                        currentSet.notes = note
                        notifyItemChanged(adapterPosition)
                    }
                })
                fragment.show(manager, clickedAdapterPosition.toString())
            }

            // Each field gets its own listener bound to this holder;
            // LoggedSeriesEditorActionListener decides how focus moves.
            weight.setOnEditorActionListener(LoggedSeriesEditorActionListener(this))
            reps.setOnEditorActionListener(LoggedSeriesEditorActionListener(this))
            time.setOnEditorActionListener(LoggedSeriesEditorActionListener(this))
        }
    }


    /**
     * Open so a subclass can supply another add-exercise layout. The layout must contain a view
     * with id workoutLoggerAddExercise, which AddLoggedExerciseViewHolder looks up.
     */
    open fun inflateFooterView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_add_logged_exercise, parent, false)
    }


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Inserts the exercise's rows before the add-exercise row and signals a change.
     */
    fun addExercise(exercise: WorkoutLoggerLoggedExercise) {
        addItems(exercise.mapToItems())
        changesSubject.onNext("")
    }

    fun addExercises(exercises: List<WorkoutLoggerLoggedExercise>) {
        addItems(exercises.flatMap { exercise -> exercise.mapToItems() })
        changesSubject.onNext("")
    }

    /**
     * When an AddNewExerciseItem exists, it is taken to be last, so new rows go just before it.
     * Example: 4 rows [header, set, footer, add] plus 3 new rows insert at index 3, notifying
     * positions 3 to 5. Without an add row, the rows are appended, a fresh add row follows, and
     * size + 1 rows are notified.
     */
    private fun addItems(elements: List<LoggedExerciseItem>) {
        if (items.filterIsInstance<AddNewExerciseItem>().isNotEmpty()) {
            val start = items.size - 1
            items.addAll(start, elements)
            notifyItemRangeInserted(start, elements.size)
        } else {
            val start = items.size
            items.addAll(elements)
            items.add(AddNewExerciseItem())
            notifyItemRangeInserted(start, elements.size + 1)
        }
    }

    /**
     * Inserts at the footer's index, so the new row lands after the exercise's existing sets.
     * Example: [header, set, footer, add] with the footer at 2 becomes [header, set, new set,
     * footer, add]. Nothing happens when no footer has the series' exercise id.
     */
    private fun addSet(set: WorkoutLoggerLoggedSeries) {
        val index = items.indexOfFirst { item -> item is LoggedExerciseFooterItem && item.exercise.exercise.id == set.exerciseId }
        if (index == -1) return
        val item = LoggedExerciseSetItem(set)
        items.add(index, item)
        notifyItemInserted(index)
    }

    /**
     * Finds the row by equality, drops its current series from the matching exercise model, then
     * removes the row. A set that is not in items is ignored.
     */
    private fun removeSet(set: WorkoutLoggerLoggedSeries) {
        val index = items.indexOfFirst { item -> item is LoggedExerciseSetItem && item.set == set }
        if (index == -1) return
        provideExercises().find { exercise -> exercise.id == set.exerciseId }?.apply {
            removeSeries(set.current)
        }
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Headers and footers are matched by equality with the exercise, set rows by exercise id. The
     * whole list is rebound because positions and set numbers shift.
     */
    fun removeExercise(exercise: WorkoutLoggerLoggedExercise) {
        items.removeAll { item -> isItHeaderItemWith(exercise, item) || isItSetItemWith(exercise, item) || isItFooterItemWith(exercise, item) }
        notifyDataSetChanged()
        changesSubject.onNext("")
    }

    private fun isItFooterItemWith(exercise: WorkoutLoggerLoggedExercise, item: LoggedExerciseItem) = item is LoggedExerciseFooterItem && item.exercise == exercise

    private fun isItSetItemWith(exercise: WorkoutLoggerLoggedExercise, item: LoggedExerciseItem) = item is LoggedExerciseSetItem && item.set.exerciseId == exercise.exercise.id

    private fun isItHeaderItemWith(exercise: WorkoutLoggerLoggedExercise, item: LoggedExerciseItem) = item is LoggedExerciseHeaderItem && item.exercise == exercise

    /**
     * Dispatches on the same view type numbers as onCreateViewHolder; each cast relies on the
     * holder created for that type.
     */
    override fun onBindViewHolder(baseHolder: LoggedExerciseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> bindExerciseHeaderViewHolder(baseHolder as LoggedExerciseHeaderViewHolder, position)
            1 -> bindExerciseSetViewHolder(baseHolder as LoggedExerciseSetViewHolder, position)
            2 -> bindExerciseFooterViewHolder(baseHolder as LoggedExerciseFooterViewHolder)
            3 -> bindAddNewExerciseViewHolder(baseHolder as AddLoggedExerciseViewHolder)
        }
    }


    private fun bindExerciseSetViewHolder(holder: LoggedExerciseSetViewHolder, position: Int) = with(holder) {
        val item = (items[position] as LoggedExerciseSetItem)
        // Sets are numbered from 1 within their exercise: the rows after its header.
        set.text = (position - items.subList(0, position).indexOfLast { it is LoggedExerciseHeaderItem }).toString()
        setUpRow(this, item)
        setupVisibilityByType(item, this)
        // Edit mode shows the delete button in place of the set number.
        deleteButton.visibility = if (editable) View.VISIBLE else View.GONE
        set.visibility = if (editable) View.GONE else View.VISIBLE
        setupNotes(holder, item.set.current, position)
        // The lambda captures the bind-time item. It checks that a set row is still at the
        // holder's current position, and removeSet then finds the row by equality, not by position.
        holder.asDeletable(swipeMargin, currentItemReference).enableSwipeAction {
            if (items.getOrNull(holder.adapterPosition) is LoggedExerciseSetItem) {
                removeSet(item.set)
                changesSubject.onNext("")
            }
        }
        // Runs after setupVisibilityByType because it reads the field visibility set there.
        setupImeActions(holder)
    }

    /**
     * Every visible field among weight, reps, rest and time gets Next, and the last visible one
     * gets Done. Example: a repetition exercise with rest hidden shows only reps, which gets Done.
     */
    private fun setupImeActions(holder: LoggedExerciseSetViewHolder) {
        var lastView: EditText? = null
        arrayOf(holder.weight, holder.reps, holder.rest, holder.time).forEach {
            if (it.visibility == View.VISIBLE) {
                it.imeOptions = EditorInfo.IME_ACTION_NEXT
                lastView = it
            }
        }
        lastView?.imeOptions = EditorInfo.IME_ACTION_DONE
    }

    /**
     * Uses the off icon when TextUtils.isEmpty reports the notes as empty, otherwise the blue on
     * icon.
     */
    private fun setupNotes(holder: LoggedExerciseSetViewHolder, set: LoggedSeries, position: Int) {
        val context = holder.notes.context
        holder.notes.setImageDrawable(
                when {
                    TextUtils.isEmpty(set.notes) -> ContextCompat.getDrawable(context, R.drawable.icon_note_off)
                    else -> ContextCompat.getDrawable(context, R.drawable.icon_note_on_blue)
                }
        )
    }

    /**
     * setText here can fire the text subscriptions from setupInputObservables. These parse the
     * text back into the same series and emit a change only when the parsed value differs from the
     * stored one. Example: a weight of 80.0 is shown as 80.0, parses back to 80.0, and emits
     * nothing. The editing callbacks still run.
     */
    private fun setUpRow(holder: LoggedExerciseSetViewHolder, item: LoggedExerciseSetItem) = with(holder) {
        setUpPrev(this, item)
        val set = item.set.current
        reps.setText(set.reps?.toString() ?: "")
        rest.setText(set.rest?.toString() ?: "")

        assignWeightAsDecimalValue(set, holder)
        weight.setText(set.weight?.toString() ?: "")
        time.setText(set.duration?.toString() ?: "")
        log.setChecked(set.isLog)
    }

    /**
     * Leaves the prev text untouched when no previous series is filled. setupVisibilityByType
     * makes prev INVISIBLE in that case, so leftover text from a recycled row is not seen.
     */
    private fun setUpPrev(holder: LoggedExerciseSetViewHolder, item: LoggedExerciseSetItem) {
        item.set.apply {
            if (hasPreviousSeriesFilled()) {
                holder.prev.text = previousSeriesToString()
            }
        }
    }

    private fun assignWeightAsDecimalValue(set: LoggedSeries, holder: LoggedExerciseSetViewHolder) {
        set.weight?.let {
            holder.weight.setText(if (it.toDouble() == it.toInt().toDouble()) it.toInt().toString() else it.toString())
        }
    }

    /**
     * Subscribes once per field. At each change the row is looked up through adapterPosition, and
     * the change is skipped while the holder has no position (-1), as with the initial value
     * textChangeEvents emits on subscribe. toBigDecimalOrNull turns empty or non-numeric text into
     * null.
     */
    private fun subscribeToEditTextChanges(editText: EditText, holder: LoggedExerciseSetViewHolder, consumer: (Number?, LoggedSeries) -> (Unit)) {
        val observable = RxTextView.textChangeEvents(editText)
                .map { it.text().toString() }
        disposables.add(observable.subscribe(
                Consumer {
                    if (holder.adapterPosition > -1) {
                        val item = items[holder.adapterPosition] as LoggedExerciseSetItem
                        consumer.invoke(it.toBigDecimalOrNull(), item.set.current)
                    }
                },
                logOnError
        ))
    }

    /**
     * Shows the weight, reps, separator and time columns by exercise type; config can further hide
     * weight and the separator. An unlisted type leaves those views as the recycled holder had
     * them. prev becomes INVISIBLE rather than GONE, keeping its space, when no previous series is
     * filled.
     */
    private fun setupVisibilityByType(item: LoggedExerciseSetItem, holder: LoggedExerciseSetViewHolder) {
        val set = item.set
        val isEmpty = !set.hasPreviousSeriesFilled()
        when (set.exerciseType) {
            LoggedExerciseAccess.TYPE_WEIGHT_REPETITION -> {
                holder.time.visibility = View.GONE

                holder.weight.visibility = if (config.showWeight) View.VISIBLE else View.GONE

                holder.reps.visibility = View.VISIBLE
                holder.separator.visibility = if (config.showX) View.VISIBLE else View.GONE

                holder.prev.visibility = if (!isEmpty) View.VISIBLE else View.INVISIBLE
            }
            LoggedExerciseAccess.TYPE_REPETITION -> {
                holder.time.visibility = View.GONE

                holder.weight.visibility = View.GONE

                holder.reps.visibility = View.VISIBLE
                holder.separator.visibility = View.GONE

                holder.prev.visibility = if (!isEmpty) View.VISIBLE else View.INVISIBLE
            }

            LoggedExerciseAccess.TYPE_WEIGHT_DURATION -> {
                holder.time.visibility = View.VISIBLE

                holder.weight.visibility = if (config.showWeight) View.VISIBLE else View.GONE

                holder.reps.visibility = View.GONE
                holder.separator.visibility = if (config.showX) View.VISIBLE else View.GONE

                holder.prev.visibility = if (!isEmpty) View.VISIBLE else View.INVISIBLE
            }
            LoggedExerciseAccess.TYPE_DURATION -> {
                holder.time.visibility = View.VISIBLE

                holder.weight.visibility = View.GONE

                holder.reps.visibility = View.GONE
                holder.separator.visibility = View.GONE

                holder.prev.visibility = if (!isEmpty) View.VISIBLE else View.INVISIBLE
            }
            LoggedExerciseAccess.TYPE_WEIGHT -> {
                holder.time.visibility = View.GONE

                holder.weight.visibility = if (config.showWeight) View.VISIBLE else View.GONE

                holder.reps.visibility = View.GONE
                holder.separator.visibility = View.GONE

                holder.prev.visibility = if (!isEmpty) View.VISIBLE else View.INVISIBLE
            }
        }

        // Notes, log and rest follow config alone, for every type.
        holder.notes.visibility = if (config.showNotes) View.VISIBLE else View.GONE
        holder.log.visibility = if (config.showLog) View.VISIBLE else View.GONE
        holder.rest.visibility = if (config.showRest) View.VISIBLE else View.GONE

        // Restores the focus recorded by the focus listeners, so a rebind does not drop the field
        // being edited; reps takes precedence over weight, and weight over time.
        if (item.isRepsViewFocused) {
            holder.reps.requestFocus()
        } else if (item.isWeightViewFocused) {
            holder.weight.requestFocus()
        } else if (item.isTimeViewFocused) {
            holder.time.requestFocus()
        }
    }

    /**
     * Each consumer compares the parsed value with the stored one to decide whether to emit, then
     * stores it, so the model holds the last parsed text. Example: typing 12.7 into reps stores
     * 12, since toInt truncates.
     */
    private fun setupInputObservables(holder: LoggedExerciseSetViewHolder) {
        subscribeToEditTextChanges(holder.rest, holder) { value, set ->
            if (set.rest != value?.toLong()) {
                changesSubject.onNext("")
            }
            set.rest = value?.toLong()
        }

        // Focus flags are kept on the item, not the holder, so they survive recycling and are read
        // back in setupVisibilityByType.
        holder.reps.setOnFocusChangeListener { _, hasFocus ->
            if (holder.adapterPosition != RecyclerView.NO_POSITION && items[holder.adapterPosition] is LoggedExerciseSetItem) {
                val item = items[holder.adapterPosition] as LoggedExerciseSetItem
                item.isRepsViewFocused = hasFocus
            }
        }

        subscribeToEditTextChanges(holder.reps, holder) { value, set ->
            if (set.reps != value?.toInt()) {
                changesSubject.onNext("")
            }
            // The editing callback runs before the model update, so it sees the old series value
            // alongside the new text in the views; the weight and time consumers follow the same
            // order.
            onRepsEditing?.onEdited(holder.weight, holder.reps, holder.time, set)
            set.reps = value?.toInt()
        }
        holder.weight.setOnFocusChangeListener { _, hasFocus ->
            if (holder.adapterPosition != RecyclerView.NO_POSITION && items[holder.adapterPosition] is LoggedExerciseSetItem) {
                val item = items[holder.adapterPosition] as LoggedExerciseSetItem
                item.isWeightViewFocused = hasFocus
            }
        }

        // Weight is compared and stored as a Double, so 80 and 80.0 count as equal and emit no
        // change.
        subscribeToEditTextChanges(holder.weight, holder) { value, set ->
            if (set.weight != value?.toDouble()) {
                changesSubject.onNext("")
            }
            onWeightEditing?.onEdited(holder.weight, holder.reps, holder.time, set)
            set.weight = value?.toDouble()
        }

        holder.time.setOnFocusChangeListener { _, hasFocus ->
            if (holder.adapterPosition != RecyclerView.NO_POSITION && items[holder.adapterPosition] is LoggedExerciseSetItem) {
                val item = items[holder.adapterPosition] as LoggedExerciseSetItem
                item.isTimeViewFocused = hasFocus
            }
        }

        subscribeToEditTextChanges(holder.time, holder) { value, set ->
            if (set.duration != value?.toInt()) {
                changesSubject.onNext("")
            }
            onTimeEditing?.onEdited(holder.weight, holder.reps, holder.time, set)
            set.duration = value?.toInt()
        }
    }

    /**
     * Nothing to bind; the click goes straight to onNewItemClick.
     */
    private fun bindAddNewExerciseViewHolder(holder: AddLoggedExerciseViewHolder) {}

    /**
     * Nothing to bind; the new-set click reads the footer item at click time.
     */
    private fun bindExerciseFooterViewHolder(holder: LoggedExerciseFooterViewHolder) {}

    /**
     * Sets the name, shows the delete icon in edit mode, sets the unit label and the columns for
     * the exercise type, then wires swipe-delete. The delete callback re-reads the item at the
     * holder's current position and removes the exercise only if that row is still a header.
     */
    private fun bindExerciseHeaderViewHolder(holder: LoggedExerciseHeaderViewHolder, position: Int) = with(holder) {
        val item = (items[position] as LoggedExerciseHeaderItem)
        exerciseName.text = item.exercise.name
        deleteIcon.visibility = if (editable) View.VISIBLE else View.GONE
        holder.itemView.context.apply {
            setupUnits(holder, this)
            setupHeaderByExerciseType(item, holder)
        }
        holder.asDeletable(swipeMargin, currentItemReference).enableSwipeAction {
            when (val current = items[adapterPosition]) {
                is LoggedExerciseHeaderItem -> removeExercise(current.exercise)
            }
        }
    }


    /**
     * Delegates to each item's viewType, so the items decide which holder they get.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    /**
     * Rebinds the row whose current series equals the given one; does nothing if no row matches.
     */
    fun notifySeriesChanged(series: LoggedSeries) {
        items.indexOfFirst { it is LoggedExerciseSetItem && it.set.current == series }.takeIf { it != -1 }?.let { notifyItemChanged(it) }
    }

    private fun setupUnits(holder: LoggedExerciseHeaderViewHolder, context: Context) {
        // Any profile not set to IMPERIAL, including a null profile, gets kg.
        val weightType = if (profile?.unitsOrDefault == UnitsType.IMPERIAL) "lbs" else "kg"
        holder.weightHeader.text = context.getString(R.string.fb_workout_logger_weight, weightType)
    }

    /**
     * Mirrors setupVisibilityByType column by column so header labels line up with the set rows.
     * prevHeader is visible when the exercise has a filled previous series.
     */
    private fun setupHeaderByExerciseType(item: LoggedExerciseHeaderItem, holder: LoggedExerciseHeaderViewHolder) {
        val isEmpty = !item.exercise.hasFilledPreviousSeries()
        when (item.exercise.exercise.type) {
            LoggedExerciseAccess.TYPE_WEIGHT_REPETITION -> {

                holder.timeHeader.visibility = View.GONE

                holder.weightHeader.visibility = if (config.showWeight) View.VISIBLE else View.GONE

                holder.repsHeader.visibility = View.VISIBLE
                holder.separatorHeader.visibility = if (config.showX) View.VISIBLE else View.GONE

                holder.prevHeader.visibility = if (!isEmpty) View.VISIBLE else View.INVISIBLE
            }
            LoggedExerciseAccess.TYPE_REPETITION -> {
                holder.timeHeader.visibility = View.GONE

                holder.weightHeader.visibility = View.GONE

                holder.repsHeader.visibility = View.VISIBLE
                holder.separatorHeader.visibility = View.GONE

                holder.prevHeader.visibility = if (!isEmpty) View.VISIBLE else View.INVISIBLE
            }

            LoggedExerciseAccess.TYPE_WEIGHT_DURATION -> {
                holder.timeHeader.visibility = View.VISIBLE

                holder.weightHeader.visibility = if (config.showWeight) View.VISIBLE else View.GONE

                holder.repsHeader.visibility = View.GONE
                holder.separatorHeader.visibility = if (config.showX) View.VISIBLE else View.GONE

                holder.prevHeader.visibility = if (!isEmpty) View.VISIBLE else View.INVISIBLE
            }
            LoggedExerciseAccess.TYPE_DURATION -> {
                holder.timeHeader.visibility = View.VISIBLE

                holder.weightHeader.visibility = View.GONE

                holder.repsHeader.visibility = View.GONE
                holder.separatorHeader.visibility = View.GONE

                holder.prevHeader.visibility = if (!isEmpty) View.VISIBLE else View.INVISIBLE
            }
            LoggedExerciseAccess.TYPE_WEIGHT -> {
                holder.timeHeader.visibility = View.GONE

                holder.weightHeader.visibility = if (config.showWeight) View.VISIBLE else View.GONE

                holder.repsHeader.visibility = View.GONE
                holder.separatorHeader.visibility = View.GONE

                holder.prevHeader.visibility = if (!isEmpty) View.VISIBLE else View.INVISIBLE
            }
        }
        holder.logHeader.visibility = if (config.showLog) View.VISIBLE else View.GONE
        holder.notesHeader.visibility = if (config.showNotes) View.VISIBLE else View.GONE
        holder.restHeader.visibility = if (config.showRest) View.VISIBLE else View.GONE
    }

    /**
     * Compares by equality against the exercises currently in the list.
     */
    fun containsExercise(exercise: LoggedExerciseAccess): Boolean = provideExercises().contains(exercise)

    /**
     * Moves focus forward on Next or Done unless the row is the last set of the last exercise.
     * Returns true only when another view took focus. Returning false leaves the action to the
     * editor's default handling, such as closing the keyboard on Done.
     */
    inner class LoggedSeriesEditorActionListener(private val holder: LoggedExerciseSetViewHolder) : TextView.OnEditorActionListener {

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (holder.adapterPosition != RecyclerView.NO_POSITION && items[holder.adapterPosition] is LoggedExerciseSetItem
            ) {

                val item = items[holder.adapterPosition] as LoggedExerciseSetItem

                val set = item.set
                if (!isSetLast(set)) {
                    when (actionId) {
                        EditorInfo.IME_ACTION_NEXT -> {
                            return findFocus(v, View.FOCUS_FORWARD)
                        }
                        EditorInfo.IME_ACTION_DONE -> {
                            return findFocus(v, View.FOCUS_FORWARD)
                        }
                    }
                }
                return false
            }
            return false
        }

        // focusSearch picks the next focusable view in the given direction, which may lie in
        // another row.
        private fun findFocus(v: TextView?, focusDirection: Int): Boolean {
            val nextInputView = v?.focusSearch(focusDirection)
            val isFocused = nextInputView?.requestFocus()
            return isFocused == true
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Uses clear rather than dispose, so the composite stays usable for holders created after a
     * later attach.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        disposables.clear()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * True only when the set's exercise is the last one in provideExercises and its current series
     * is the last in that exercise's loggedSeries. Example: with two exercises, the third of three
     * series in the second returns true, and any set of the first returns false.
     */
    private fun isSetLast(currentSet: WorkoutLoggerLoggedSeries): Boolean {
        val exercises = provideExercises()
        var isLast = false
        exercises.forEachIndexed { eIndex, ex ->
            if (ex.id == currentSet.exerciseId &&
                    eIndex == exercises.size - 1) {
                val series = ex.loggedSeries
                series.forEachIndexed { sIndex, s ->
                    if (s == currentSet.current && sIndex == series.size - 1) {
                        isLast = true
                    }
                }
            }
        }
        return isLast
    }

    /**
     * Called when a set's log toggle changes, after isLog has been written.
     */
    fun interface OnLoggedSeriesLogged {
        fun onLogged(series: LoggedSeries, logged: Boolean)
    }

    /**
     * Called on each text change of the matching field, with all three input views and the series
     * before it is updated.
     */
    fun interface OnLoggedSeriesEdited {
        fun onEdited(weightView: TextView, repsView: TextView, timeView: TextView, series: LoggedSeries)
    }

    /**
     * Column switches read by both the header and set-row binders, keeping header labels and row
     * fields in step.
     */
    data class Config(
            val showNotes: Boolean = true,
            val showLog: Boolean = true,
            val showX: Boolean = true,
            val showImage: Boolean = false,
            val showWeight: Boolean = true,
            val showRest: Boolean = false)

}

/**
 * Flattens one exercise into a header, one set row per series, and a footer. Example: 3 series
 * give 5 items.
 */
fun WorkoutLoggerLoggedExercise.mapToItems(): List<LoggedExerciseItem> {
    return ArrayList<LoggedExerciseItem>().also { list ->
        list.add(LoggedExerciseHeaderItem(this))
        list.addAll(series.map { LoggedExerciseSetItem(it) })
        list.add(LoggedExerciseFooterItem(this))
    }
}
