/*
 * Shows a daily steps goal on a seek bar and a Google Fit connection panel, and passes the user's
 * choices to StepsGoalsViewModel. When a drag ends, the bar's value is snapped to a 500-step
 * multiple and written into the view model's progress LiveData. The observer then redraws the bar
 * and label and asks the view model to save, so every value put into that LiveData is saved again,
 * including one loaded by refresh. Google Fit setup starts from the button or from the
 * account-chooser result, and its state comes back as LiveData that toggles the panel and shows
 * error toasts.
 */
package com.tellalio.android.argus.profile.steps_goals

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.profile.GoalBaseFragment
import com.tellalio.android.argus.utils.ToastUtils

import kotlinx.android.synthetic.main.fragment_steps_goals.*

class StepsGoalsFragment : GoalBaseFragment() {

    // Assigned in onCreateView, so every handler below depends on onCreateView having run first.
    private lateinit var viewModel: StepsGoalsViewModel

    companion object {
        /**
         * Builds the fragment with an empty argument bundle; this class never reads any arguments.
         */
        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = StepsGoalsFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Goal bounds and step size, in steps: finished drags below MIN_PROGRESS are raised to it,
         * and the bar cannot go past MAX_PROGRESS.
         */
        private const val MIN_PROGRESS = 500
        private const val MAX_PROGRESS = 10_000

        private const val PROGRESS_INCREMENT = 500

        /**
         * Used as the bar's starting position, and by the view model when no stored goal exists.
         */
        const val DEFAULT_PROGRESS = 7_000
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_steps_goals, container, false)
        viewModel = ViewModelProviders.of(this).get(StepsGoalsViewModel::class.java)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEvents()
        setUpViewModel()
        setUpSeekBar()
    }

    private fun initEvents() {
        googleFitIntegrationButton.setOnClickListener {
            viewModel.integrateGoogleFit(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the account-chooser result is handled here. A cancelled or failed chooser shows the
        // error toast instead of authorizing the step counter.
        if (requestCode == GoogleFitServiceImpl.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.onGoogleFitConnected(this)
            } else {
                viewModel.reportGoogleFitError()
            }
        }
    }

    private fun setUpViewModel() {
        // Each value moves the bar, then fills the label from the bar's own position, so a stored
        // value above MAX_PROGRESS shows as 10000. The observer expects a non-null value.
        viewModel.progressLiveData.observe(this, Observer {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekBar.progress = it!!
                stepsValue.text = getProgress().toString()
            } else {
                // Below API 26 the bar has no minimum, so the minimum goal is shown at position 0
                if (it != null && it == MIN_PROGRESS) {
                    seekBar.progress = 0
                    stepsValue.text = MIN_PROGRESS.toString()
                } else {
                    seekBar.progress = it!!
                    stepsValue.text = getProgress().toString()
                }
            }
            // Saving on every emission means values set by refresh are written back, not only user
            // changes.
            viewModel.onSeekBarProgressChanged()
        })
        viewModel.googleFitState.observe(this, Observer {
            changeGoogleFitIntegrationState(it!!)
        })
        viewModel.googleFitError.observe(this, Observer {
            ToastUtils.makeErrorToast(requireContext(), it, Toast.LENGTH_LONG).show()
        })
        // Replaces the initial false Google Fit state with the service's stored flag, which the
        // observer above then shows.
        viewModel.init()
    }

    private fun changeGoogleFitIntegrationState(integrated: Boolean) {
        // When integrated, only the confirmation text is visible; otherwise the button and its
        // explanation are shown and the confirmation is hidden.
        googleFitAlreadyIntegratedText.visibility = if (integrated) View.VISIBLE else View.GONE
        googleFitIntegrationButton.visibility = if (!integrated) View.VISIBLE else View.GONE
        googleFitIntegrationText.visibility = if (integrated) View.GONE else View.VISIBLE
    }

    private fun calculateProgress(progress: Int): Int {
        // Rounds down to a multiple of PROGRESS_INCREMENT by integer division, e.g. 7499 / 500 =
        // 14, and 14 × 500 = 7000.
        return (progress / PROGRESS_INCREMENT) * PROGRESS_INCREMENT
    }

    private fun setUpSeekBar() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Only a finished drag writes the goal, because onProgressChanged is empty, so the
            // label and the save wait until the finger is lifted.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val liveData = viewModel.progressLiveData
                // At or below MIN_PROGRESS the goal becomes exactly 500; e.g. a drag to 230 gives
                // 500 rather than the 0 that rounding would give.
                if (seekBar.getProgress() <= MIN_PROGRESS) {
                    liveData.value = MIN_PROGRESS
                } else {
                    liveData.value = calculateProgress(seekBar.getProgress())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
            }
        })
        // Setting progress here does not touch the LiveData, so the label is filled only when a
        // value is observed.
        seekBar.max = MAX_PROGRESS
        seekBar.progress = DEFAULT_PROGRESS
    }

    private fun getProgress(): Int {
        return seekBar.progress
    }

    override fun saveGoal() {
        // Runs the base class save first, then stores the current goal through the view model.
        super.saveGoal()
        viewModel.saveGoal()
    }

    override fun refresh() {
        super.refresh()
        // Reloading sets the progress LiveData, which the observer above draws and saves.
        viewModel.refresh()
    }
}
