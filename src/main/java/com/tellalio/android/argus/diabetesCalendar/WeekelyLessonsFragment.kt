/*
 * Shows the lessons of one week, reusing the lesson book layout and a DiabetesCalendarViewModel
 * scoped to this fragment. newInstance puts the week number in the arguments and onCreateView
 * reads it back. The observer then picks that week out of each lessonsBookData emission for the
 * adapter. Lesson taps go to viewModel.onWeeklyLessonClick, and each pair emitted by
 * startWebViewActivityForCurriculum opens a full-screen web view for that curriculum id.
 */
package com.tellalio.android.argus.diabetesCalendar

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.FragmentLessonBookBinding
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.lesson_book.adapter.WeeklyLessonAdapter
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.framework.DisposableFragment

class WeekelyLessonsFragment : DisposableFragment() {

    private lateinit var viewModel: DiabetesCalendarViewModel
    private lateinit var binding: FragmentLessonBookBinding
    lateinit var lessonBookAdapter: WeeklyLessonAdapter
    /**
     * The week to show, counted from 1; it stays 0 unless the arguments carry it.
     */
    var weekNumber: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DataBindingUtil.inflate<FragmentLessonBookBinding>(
            inflater,
            R.layout.fragment_lesson_book,
            container,
            false
        )
        this.binding = binding!!
        val arguments = arguments
        // weekNumber is read only when the WeeklyLessons key is present, and newInstance always
        // sets both keys together.
        if (arguments != null && arguments.containsKey("WeeklyLessons")) {
            weekNumber = arguments.getInt("weekNumber")
        }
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

        viewModel.lessonsBookData.observe(viewLifecycleOwner, Observer {
            // weekNumber counts from 1, so week 3 selects index 2 of the emitted list, and only
            // that week's listLessonModel reaches the adapter.
            lessonBookAdapter.loadData(it.get(weekNumber - 1).listLessonModel)
            lessonBookAdapter.notifyDataSetChanged()
        })

        // The subscription is handed to disposeOnDetach from DisposableFragment, and stream errors
        // are passed to logOnError.
        disposeOnDetach(
            viewModel.startWebViewActivityForCurriculum.subscribe({
                // The first value of the pair becomes the id query parameter of the curriculum
                // URL, and the map of the second value is passed as the last argument.
                FullScreenWebViewActivity.start(
                    requireActivity(), 1001,
                    Uri.parse("https://curriculums.example/?id=${it.first}"),
                    false,
                    true,
                    R.drawable.header_background,
                    it.second.map
                )
            }, logOnError)
        )
    }

    /**
     * called after view is inflated
     *
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()

        requireView().findViewById<RecyclerView>(R.id.diabetesPlans).apply {
            layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.VERTICAL }
            // The adapter is attached only when the list has none yet.
            if (requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter == null)
                requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter = lessonBookAdapter
            // With no item animator, each full refresh is redrawn without animation.
            requireView().findViewById<RecyclerView>(R.id.diabetesPlans).itemAnimator = null
        }
    }

    /**
     * Clicks are forwarded to the view model, which onCreateView assigns before onViewCreated
     * calls this.
     */
    private fun initAdapter() {
        lessonBookAdapter =
            WeeklyLessonAdapter() { it ->
                viewModel.onWeeklyLessonClick(it)
            }
    }

    companion object {
        fun newInstance(
            weeklyLessonModel: ArrayList<CurriculumLessonModel>,
            weekNumber: Int
        ): WeekelyLessonsFragment {
            val bundle = Bundle()
            // The lesson list goes under WeeklyLessons and the week under weekNumber, and
            // onCreateView checks the first key before reading the second.
            bundle.putSerializable("WeeklyLessons", weeklyLessonModel)
            bundle.putInt("weekNumber", weekNumber)
            return WeekelyLessonsFragment().apply { arguments = bundle }
        }
    }
}
