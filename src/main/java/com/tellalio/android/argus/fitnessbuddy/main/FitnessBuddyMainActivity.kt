/*
 * Hosts the exercise picker as the single page of a ViewPager and hands it the selection mode from
 * the launching intent. A presenter attached in onCreate finishes the screen when a workout is
 * logged, and is detached in onDestroy. Back presses first close the bottom fragment's open view,
 * then ask for confirmation before leaving with a non-empty selection.
 */
package com.tellalio.android.argus.fitnessbuddy.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseFragment
import com.tellalio.android.argus.utils.DialogUtils

class FitnessBuddyMainActivity: AppCompatActivity(), FitnessBuddyMainContract.View {

  lateinit var selectionMode: String

  private lateinit var dialogUtils: DialogUtils

  private lateinit var presenter: FitnessBuddyMainContract.Presenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_fitness_buddy_main)
    // A missing extra falls back to "Browse", the same default the start helpers pass.
    selectionMode = intent.getStringExtra(MODE) ?: "Browse"
    dialogUtils = DialogUtils(this)
    findViewById<ViewPager>(R.id.viewPager).adapter = MainAdapter(supportFragmentManager, selectionMode)
    presenter = FitnessBuddyMainPresenter(this, this)
    presenter.onViewReady()
  }

  override fun onBackPressed() {
    val viewPager = findViewById<ViewPager>(R.id.viewPager)
    val adapter = viewPager.adapter
    // FragmentStatePagerAdapter returns the page-0 fragment it already holds when one exists; the
    // cast relies on the only page being an ExerciseFragment.
    val fragment =
        adapter!!.instantiateItem(findViewById<ViewPager>(R.id.viewPager), 0) as ExerciseFragment
    // Order matters: an open bottom view is closed first, so a back press never leaves while it is
    // showing.
    if (fragment.exerciseBottomFragment.mIsClicked) {
      fragment.exerciseBottomFragment.closeView(findViewById<RelativeLayout>(R.id.transparentLayout))
    } else if (fragment.exerciseBottomFragment.getSelectedExercises().isNotEmpty()) {
      showConfirmationDialog()
    } else {
      super.onBackPressed()
    }
  }

  private fun showConfirmationDialog() {
    // The Runnable runs the superclass back handling, so leaving happens only through the dialog
    // and not directly.
    dialogUtils.showAlertDialog(getString(R.string.fb_custom_workout_has_changes), getString(
        R.string.fb_custom_workout_exercises_has_changes_text), this, Runnable { super.onBackPressed() }, getString(R.string.action_yes), getString(R.string.action_no))
  }

  override fun onDestroy() {
    presenter.detachView()

    super.onDestroy()
  }

  /**
   * There is always exactly one page, so getItem builds an ExerciseFragment with the same
   * selection mode each time it is called.
   */
  class MainAdapter(fragmentManager: FragmentManager, private val selectionMode: String) :
      FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
      return ExerciseFragment.newInstance(selectionMode)
    }

    override fun getCount(): Int {
      return 1
    }
  }

  companion object {

    private const val MODE = "mode"

    /**
     * Uses the fragment's activity as context; the Fragment, Activity and Context overloads all
     * end in the two-argument start with mode "Browse".
     */
    fun start(context: Fragment) {
      start(context.activity as Context)
    }

    fun start(context: Activity) {
      start(context as Context)
    }

    fun start(context: Context) {
      start(context, "Browse")
    }

    fun start(context: Context, selectionMode: String = "Browse") {
      val intent = Intent(context, FitnessBuddyMainActivity::class.java)
      intent.putExtra(MODE, selectionMode)
      context.startActivity(intent)
    }
  }
}
