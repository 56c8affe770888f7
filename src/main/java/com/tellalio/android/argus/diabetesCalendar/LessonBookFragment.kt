/*
 * Shows the lesson book as a vertical list filled from lessonsBookData of a
 * DiabetesCalendarViewModel scoped to this fragment. onCreateView inflates the binding, fetches
 * the view model, calls init and registers the observer. onViewCreated then builds the adapter and
 * attaches it to the RecyclerView. Tapping an unlocked week opens WeeklyLessonsActivity with that
 * week's lessons, and tapping a locked week shows an alert dialog.
 */
package com.tellalio.android.argus.diabetesCalendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.FragmentLessonBookBinding
import com.tellalio.android.argus.diabetesCalendar.adapter.LessonsBookAdapter
import com.tellalio.android.argus.lesson_book.WeeklyLessonsActivity
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment

class LessonBookFragment : DisposableFragment() {
    companion object {
        fun newInstance() = LessonBookFragment()
    }

    private lateinit var viewModel: DiabetesCalendarViewModel
    private lateinit var binding: FragmentLessonBookBinding
    private lateinit var dialogUtils: DialogUtils
    lateinit var lessonBookAdapter: LessonsBookAdapter


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DataBindingUtil.inflate<FragmentLessonBookBinding>(
            inflater,
            R.layout.fragment_lesson_book,
            container,
            false
        )
        this.binding = binding!!
        viewModel = ViewModelProviders.of(this).get(DiabetesCalendarViewModel::class.java)
        setupViewModel(binding, viewModel)
        return binding.root
    }

    private fun setupViewModel(
        binding: FragmentLessonBookBinding,
        viewModel: DiabetesCalendarViewModel
    ) {
        binding.viewModel = viewModel
        viewModel.init()

        // The observer uses lessonBookAdapter, which is only assigned in onViewCreated. LiveData
        // delivers to viewLifecycleOwner only once that owner is started, which is after
        // onViewCreated, so the adapter exists by the first emission.
        viewModel.lessonsBookData.observe(viewLifecycleOwner, Observer {
            lessonBookAdapter.loadData(it)
            lessonBookAdapter.notifyDataSetChanged()
        })

    }

    /**
     * called after view is inflated
     *
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        // This is assigned after initAdapter, but the click lambda reads dialogUtils only when a
        // locked item is tapped.
        dialogUtils = DialogUtils(activity)

        requireView().findViewById<RecyclerView>(R.id.diabetesPlans).apply {
            layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.VERTICAL }
            // The adapter is attached only when the list has none yet.
            if (requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter == null)
                requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter = lessonBookAdapter
            // With the item animator removed, the full refresh after each emission is drawn
            // without animation.
            requireView().findViewById<RecyclerView>(R.id.diabetesPlans).itemAnimator = null
        }
    }

    private fun initAdapter() {
        // Nothing happens on a tap while the fragment has no activity.
        lessonBookAdapter =
            LessonsBookAdapter() { item ->
                activity?.let { act ->
                    if (!item.isLocked) {
                        // Hands the tapped week's lesson list and week number to
                        // WeeklyLessonsActivity.
                        WeeklyLessonsActivity.start(act, item.listLessonModel, item.week)
                    } else dialogUtils.showAlertDialog(
                        getString(R.string.alert_dialog_title),
                        getString(R.string.alert_dialog_message),
                        activity!!
                    )
                }
            }
    }
}
