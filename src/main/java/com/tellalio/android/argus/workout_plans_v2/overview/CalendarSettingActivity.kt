/*
 * Shows a settings screen for the workout calendar as an expandable list with two groups: workout
 * settings supplied by CalendarSettingViewModel, and a fixed "More Options" group. The view model
 * is set up before the adapter exists, and its LiveData fills the first group and expands both
 * groups. Tapping a workout setting starts the onboarding flow. "Reset Plan" asks for
 * confirmation, then asks the view model for a new schedule. "Go to old plans" hands off to
 * WorkoutPlansUIManager. When the schedule id changes, the progress dialog is cleared and the
 * screen closes.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.CalendarSettingAdapter
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboarding

class CalendarSettingActivity : ToolbarActivity() {
    private lateinit var adapter: CalendarSettingAdapter

    lateinit var dialogUtils: DialogUtils

    lateinit var viewModel: CalendarSettingViewModel

    /**
     * The click handler compares this instance by identity (!==), so it must stay the same object
     * that is passed to the adapter.
     */
    private val defaultGroup = WorkoutSettingGroup(
        "More Options", listOf(
            WorkoutSetting("Reset Plan", ""),
            WorkoutSetting("Go to old plans", "")
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_workout_plan_v2_setting)

        dialogUtils = DialogUtils(this)

        // Observers registered in setupViewModel receive values only once the activity is started,
        // so the adapter assigned below already exists when they run.
        viewModel = ViewModelProviders.of(this).get(CalendarSettingViewModel::class.java)
        setupViewModel(viewModel)

        setupActionBar(getString(R.string.fb_workout_player_calendar_setting_title))
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        val navIcon = TintDrawableHelper(this).getControlDrawable(
            null, ContextCompat.getColor(this, R.color.fitness_buddy_accent_blue),
            null, R.drawable.abc_ic_ab_back_material
        )
        toolbar.navigationIcon = navIcon
        toolbarTitleView.setTextColor(ContextCompat.getColor(this, R.color.fitness_buddy_accent_blue))

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK)

        // At first only defaultGroup is shown, so group 0 is "More Options" until the settings
        // list arrives.
        adapter = CalendarSettingAdapter(this, listOf(defaultGroup))
        findViewById<ExpandableListView>(R.id.setting_list_view).setAdapter(adapter)
        findViewById<ExpandableListView>(R.id.setting_list_view).expandGroup(0)

        findViewById<ExpandableListView>(R.id.setting_list_view).setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(parent: ExpandableListView?, v: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                // Any group other than defaultGroup is the workout-settings group. Children 0–2
                // start onboarding with 1, child 3 with 2, and later children use the no-argument
                // start.
                if (adapter.getGroup(groupPosition) !== defaultGroup) {
                    when(childPosition) {
                        0 -> WorkoutPlansOnboarding.start(this@CalendarSettingActivity, 1)
                        1 -> WorkoutPlansOnboarding.start(this@CalendarSettingActivity, 1)
                        2 -> WorkoutPlansOnboarding.start(this@CalendarSettingActivity, 1)
                        3 -> WorkoutPlansOnboarding.start(this@CalendarSettingActivity, 2)
                        else -> WorkoutPlansOnboarding.start(this@CalendarSettingActivity)
                    }
                } else {
                    // In defaultGroup, child 0 is "Reset Plan" and any other child is "Go to old
                    // plans".
                    if (childPosition == 0) {
                        val builder = AlertDialog.Builder(this@CalendarSettingActivity)
                        builder.setTitle(R.string.are_you_sure)
                        builder.setMessage(R.string.reset_plan)
                        builder.setNegativeButton(getString(R.string.action_cancel)) { dialog, which ->
                            dialog.cancel()
                        }
                        builder.setPositiveButton(getString(R.string.action_ok)) { dialog, which ->
                            dialog.dismiss()
                            // This progress dialog stays open until the schedule-id observer in
                            // setupViewModel clears it and finishes the activity.
                            dialogUtils.showDialog(this@CalendarSettingActivity, R.string.prepare_schedule)
                            viewModel.createSchedule()

                        }
                        val alert = builder.create()
                        alert.show()
                    } else {
                        // The lambda runs as the view model's completion callback and closes this
                        // screen after handing navigation to the UI manager.
                        viewModel.changeToOldPlans {
                            if ("CM" == "ihr") {
                                WorkoutPlansUIManager.getInstance().showExistingWorkoutPlans()
                            } else {
                                WorkoutPlansUIManager.getInstance().showWorkoutPlans()
                            }
                            finish()
                        }
                    }
                }
                // Returning false reports the click as not consumed.
                return false
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The activity releases the view model's resources on destroy.
        viewModel.cleanup()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the settings after an onboarding screen launched
        // from here returns.
        viewModel.reload()
    }

    private fun setupViewModel(viewModel: CalendarSettingViewModel) {
        viewModel.init()

        viewModel.getSettingList().observe(this, Observer {
            val groupList = mutableListOf<WorkoutSettingGroup>()
            // The !! throws if the LiveData ever emits null.
            groupList.add(WorkoutSettingGroup("Workout Settings", it!!))

            // With, say, 4 settings the groups become [Workout Settings (4 children), More Options
            // (2)]. defaultGroup moves to index 1, so taps in group 0 now take the onboarding
            // branch.
            adapter.setData(listOf(groupList[0], defaultGroup))
            findViewById<ExpandableListView>(R.id.setting_list_view).expandGroup(0)
            findViewById<ExpandableListView>(R.id.setting_list_view).expandGroup(1)
            adapter.notifyDataSetChanged()
        })
        viewModel.observeUserPlanScheduleIdChanges().observe(this, Observer {
            // Any emission, whatever its value, dismisses the reset progress dialog and closes the
            // screen.
            dialogUtils.clearDialog()
            finish()
        })
    }

    companion object {
        /**
         * Each given flag is added to the intent. With no flags, the activity launches with
         * default behaviour.
         */
        fun start(context: Context, vararg intentFlags: Int) {
            val intent = Intent(context, CalendarSettingActivity::class.java)
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }
            context.startActivity(intent)
        }
    }

}
