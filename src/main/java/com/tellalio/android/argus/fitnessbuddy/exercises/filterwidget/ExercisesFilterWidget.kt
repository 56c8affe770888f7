/*
 * A filter panel for an exercise list that shows main category chips, subcategory chips, a muscle
 * picker chip and removable chips for the active filters. Each user action goes to
 * ExerciseFilterWidgetPresenter, and the presenter redraws the panel through the view contract
 * methods below. The presenter is built with this view before the init block runs. It is told the
 * view is ready only after the layout is inflated. Filter changes reach outside callers through
 * the presenter's observable, which observeFiltersChanged passes on.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.bodymap.BodyMapDialog
import com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model.SelectedFilter
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.view.XMLTypefaceButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import io.reactivex.Observable
import java.util.Locale

class ExercisesFilterWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ExerciseFilterWidgetContract.View {
    /**
     * A property initializer runs before the init block, so the presenter already exists when
     * onViewReady is called below.
     */
    val presenter = ExerciseFilterWidgetPresenter(this)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_exercise_filter, this, true)
        orientation = VERTICAL
        // Runs after inflation, so any contract calls it triggers can find the child views. It
        // also runs before the click listeners below are attached.
        presenter.onViewReady()
        findViewById<Button>(R.id.cancelFilter).setOnClickListener {
            presenter.onCancelFilter()
        }
        findViewById<Button>(R.id.applyFilter).setOnClickListener {
            presenter.onApplyFilter()
        }
        findViewById<XMLTypefaceButton>(R.id.filterButton).setOnClickListener {
            // The cast requires the widget's context to be an Activity. Any other context throws a
            // ClassCastException here.
            KeyboardUtils.hideKeyboard(context as Activity)
            presenter.onFilterRequested()
        }
        setupExerciseByMuscleSection()
    }

    /**
     * The base view updates its own enabled state first, then the presenter is told.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        presenter.onEnableChanged(enabled)
    }

    private fun setupExerciseByMuscleSection() {
        findViewById<Chip>(R.id.exercisesByMuscleChip).setOnClickListener {
            // Sets the chip's checked state from presenter state before the picker opens, so the
            // chip does not stay checked just because it was tapped.
            noMusclesSelected()
            BodyMapDialog.showAsPicker(
                (context as FragmentActivity).supportFragmentManager,
                object : BodyMapDialog.MuscleSelectionListener {
                    override fun onSelected(dialog: DialogFragment, muscle: String) {
                        // A chosen muscle replaces any subcategory choice, so subcategory chips
                        // are unchecked before the presenter is told.
                        findViewById<ChipGroup>(R.id.subCategoriesChipGroup).clearCheck()
                        presenter.onMuscleSelected(muscle)
                    }

                    override fun onNoneSelected(dialog: DialogFragment) {
                        noMusclesSelected()
                    }
                })
        }
    }

    /**
     * A selected or preselected body part always leaves the muscle chip unchecked. Otherwise the
     * chip is checked only when a muscle is selected or preselected. For example, with no body
     * part and a preselected muscle, the chip is checked and subcategory checks are cleared.
     */
    internal fun noMusclesSelected() {
        if (presenter.isBodyPartPreSelected() || presenter.isBodyPartSelected()) {
            findViewById<Chip>(R.id.exercisesByMuscleChip).isChecked = false
        } else {
            val isChecked =
                presenter.isMusclePreSelected() || presenter.isMuscleSelected()
            if (isChecked) {
                findViewById<ChipGroup>(R.id.subCategoriesChipGroup).clearCheck()
            }
            findViewById<Chip>(R.id.exercisesByMuscleChip).isChecked = isChecked
        }
    }

    override fun setFiltersExpanded(expanded: Boolean) {
        if (expanded) {
            expandFilters()
        } else {
            closeFilters()
        }
    }

    private fun closeFilters() {
        // The container is hidden only in onAnimationEnd, so it stays visible while the slide-up
        // plays.
        val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_up)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) = Unit

            override fun onAnimationRepeat(p0: Animation?) = Unit

            override fun onAnimationEnd(p0: Animation?) {
                findViewById<ConstraintLayout>(R.id.expandableContainer)?.isVisible = false
            }
        })
        findViewById<ConstraintLayout>(R.id.expandableContainer).startAnimation(animation)
    }

    private fun expandFilters() {
        val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_down)
        // The container is made visible before the slide-down starts, otherwise the animation
        // would run on a hidden view.
        findViewById<ConstraintLayout>(R.id.expandableContainer).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.expandableContainer).startAnimation(animation)
    }

    override fun setExerciseByMuscleVisible(visible: Boolean) {
        findViewById<Chip>(R.id.exercisesByMuscleChip).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    override fun showCategories(categories: List<String>) {
        Log.d("TAG", "Measured width: ${ViewUtils.extractViewWidth(findViewById<ChipGroup>(R.id.mainCategoriesChipGroup))}")
        // The chips are rebuilt from scratch on each call, so the list passed in fully replaces
        // the old one.
        findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).removeAllViews()
        categories.forEach {
            val chip = LayoutInflater.from(context).inflate(R.layout.chip_default,
                findViewById<ChipGroup>(R.id.mainCategoriesChipGroup), false
            ) as Chip
            chip.text = it.uppercase(Locale.getDefault())
            chip.isCheckable = true
            chip.checkedIcon = null
            chip.isClickable = true
            // The tag keeps the category name as given, while the text is only an uppercased
            // label. The checked listener reports the tag, so the presenter gets the original
            // name.
            chip.tag = it
            findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).addView(chip)
        }
        findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).isSingleSelection = true
        // Checks the first chip as the default. An empty categories list makes the index lookup
        // throw. This check runs before the listener below is set in this call.
        findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).check(
            findViewById<ChipGroup>(R.id.mainCategoriesChipGroup)[0].id
        )
        findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).setOnCheckedChangeListener { group, checkedId ->
            // Only the chips that are not currently checked stay clickable
            for (i in 0 until findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).childCount) {
                findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).getChildAt(i).isClickable =
                    findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).getChildAt(i).id != findViewById<ChipGroup>(R.id.mainCategoriesChipGroup).checkedChipId
            }
            // checkedId can be View.NO_ID when the selection is cleared. Then no chip is found and
            // the presenter is not told.
            val currentSelectedChip = group.findViewById<Chip>(checkedId)
            currentSelectedChip?.let {
                presenter.onCategoryChanged(it.tag.toString())
            }
        }
    }

    override fun showSubcategories(selected: List<String>, subcategories: List<String>) {
        findViewById<ChipGroup>(R.id.subCategoriesChipGroup).removeAllViews()
        subcategories.forEach {
            findViewById<ChipGroup>(R.id.subCategoriesChipGroup).addView(
                createSubCategoryItemView(
                    it,
                    selected
                )
            )
        }
    }

    /**
     * The main category group is passed only to supply layout params, because attachToRoot is
     * false. The chip is then added to the subcategory group by its caller.
     */
    private fun createSubCategoryItemView(item: String, selected: List<String>): Chip {
        val chip = LayoutInflater.from(context).inflate(R.layout.chip_default,
            findViewById<ChipGroup>(R.id.mainCategoriesChipGroup), false
        ) as Chip
        chip.text = item.uppercase(Locale.getDefault())
        chip.isCheckable = true
        chip.isClickable = true
        chip.checkedIcon = null
        // A chip starts checked only when the raw item string exactly matches an entry in
        // selected.
        chip.isChecked = selected.contains(item)
        // Only the path that ends with the chip checked reaches addFilter. Unchecking a
        // subcategory chip here does not notify the presenter.
        chip.setOnClickListener {
            findViewById<ChipGroup>(R.id.subCategoriesChipGroup).clearCheck()
            chip.isChecked = !chip.isChecked
            if (chip.isChecked) {
                presenter.addFilter(item)
            }
        }
        return chip
    }

    /**
     * Each active filter becomes a non-checkable action chip with a close icon. The chips are
     * rebuilt from the list on every call.
     */
    override fun showSelectedFilters(filters: List<SelectedFilter>) {
        findViewById<ChipGroup>(R.id.selectedTagsChipGroup).removeAllViews()
        filters.forEach { filter ->
            Chip(
                findViewById<ChipGroup>(
                    R.id.selectedTagsChipGroup
                ).context,
                null,
                R.style.Widget_MaterialComponents_Chip_Action
            ).apply {
                isCheckable = false
                isClickable = true
                isCloseIconVisible = true
                chipBackgroundColor = ContextCompat.getColorStateList(
                    this@ExercisesFilterWidget.context,
                    R.color.fitnessbuddy_filter_main_selected_background
                )
                setTextColor(
                    ContextCompat.getColor(
                        this@ExercisesFilterWidget.context,
                        R.color.fitnessbuddy_filter_main_selected_text
                    )
                )
                closeIconTint = ContextCompat.getColorStateList(
                    this@ExercisesFilterWidget.context,
                    R.color.fitnessbuddy_filter_main_selected_text
                )
                // Uppercasing affects only the label. The delete callback still passes the raw
                // filter.name with its category.
                text = filter.name.uppercase(Locale.getDefault())
                setOnCloseIconClickListener {
                    presenter.onDeleteFilter(filter.category, filter.name)
                }
            }.also {
                findViewById<ChipGroup>(R.id.selectedTagsChipGroup).addView(it)
            }
        }
    }

    /**
     * Passes through the presenter's stream, so subscribers see the filter lists the presenter
     * emits.
     */
    override fun observeFiltersChanged(): Observable<List<SelectedFilter>> {
        return presenter.observeFiltersChanged()
    }

    override fun selectCategory(categoryName: String) {
    }

    /**
     * Sets the chip directly without notifying the presenter, so this only mirrors state the
     * presenter already holds.
     */
    override fun setExercisesByMuscleSelected(selected: Boolean) {
        findViewById<Chip>(R.id.exercisesByMuscleChip).isChecked = selected
    }
}
