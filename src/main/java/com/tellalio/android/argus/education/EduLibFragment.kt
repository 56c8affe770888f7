/*
 * Hosts an education library screen with two pages in a ViewPager2, switched only by the Discover
 * and Saved Articles buttons, while a page-change callback keeps the buttons' selected state and
 * bookmark icon in step with the current page. Subclasses supply the pager adapter. The view model
 * is registered on the view lifecycle, and its LiveData opens the welcome dialog once the fragment
 * is visible, either when the view is created or when the visibility hint turns true later.
 */
package com.tellalio.android.argus.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.Log
import kotlinx.android.synthetic.main.fragment_edu_lib.*
import kotlinx.android.synthetic.main.fragment_edu_lib.view.*

abstract class EduLibFragment : Fragment() {

    private lateinit var educationFragmentsAdapter: EducationFragmentsAdapter
    private val viewModel: EduLibFragmentViewModel by viewModels()
    // The emitted value is ignored: any emission, including false, opens the welcome dialog.
    private val welcomeDialogObserver = Observer<Boolean> { EduLibWelcomeDialog.show(childFragmentManager) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_edu_lib, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before initViewPager reads this lateinit field, and
        // moveToDiscoverScreen runs after the callback is registered so any page selection it
        // causes updates the buttons.
        educationFragmentsAdapter = createEducationFragmentsAdapter(this)
        initViewPager()
        moveToDiscoverScreen()

        view.discoverButton.setOnClickListener {
            moveToDiscoverScreen()
        }

        view.savedArticlesButton.setOnClickListener {
            moveToSavedArticlesScreen()
        }

        initViewModel()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.d("EduLibFragment", "Visible: $isVisibleToUser")
        if (isVisibleToUser && isAdded) {
            // The fragment subscribes only once it is visible (a pager may say so before it is
            // added; initViewModel subscribes then); each emitted value shows the welcome dialog
            // in the child fragment manager. The one observer is kept, so coming back adds none.
            viewModel.showWelcomeDialogLiveData.observe(this, welcomeDialogObserver)
        }
    }

    private fun initViewModel() {
        // Tying the view model to the view lifecycle makes its ON_RESUME handler run each time the
        // view resumes.
        this.viewLifecycleOwner.lifecycle.addObserver(viewModel)
        // A value set on resume while the fragment was hidden stays held by the LiveData, so a
        // later subscription in setUserVisibleHint still delivers it.
        if (userVisibleHint) viewModel.showWelcomeDialogLiveData.observe(this, welcomeDialogObserver)
    }

    private fun initViewPager() {
        viewPager.adapter = educationFragmentsAdapter
        // With swiping off, pages change only through the two buttons.
        viewPager.isUserInputEnabled = false
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Positions other than the two adapter constants leave the buttons unchanged.
                when (position) {
                    EducationFragmentsAdapter.DISCOVER_INDEX -> selectDiscoverButton()
                    EducationFragmentsAdapter.SAVED_ARTICLES_INDEX -> selectSavedArticlesButton()
                }
            }
        })
    }

    private fun moveToSavedArticlesScreen() {
        viewPager.currentItem = EducationFragmentsAdapter.SAVED_ARTICLES_INDEX
    }

    private fun moveToDiscoverScreen() {
        viewPager.currentItem = EducationFragmentsAdapter.DISCOVER_INDEX
    }

    private fun selectDiscoverButton() {
        discoverButton.isSelected = true
        savedArticlesButton.isSelected = false
        savedArticlesButtonBookmarkIcon.setArgusIconMapKey("argus-bookmark")
    }

    private fun selectSavedArticlesButton() {
        discoverButton.isSelected = false
        savedArticlesButton.isSelected = true
        savedArticlesButtonBookmarkIcon.setArgusIconMapKey("argus-bookmark-on")
    }

    // The adapter's page order must match DISCOVER_INDEX and SAVED_ARTICLES_INDEX, which the
    // buttons and the callback rely on; it receives this fragment.
    abstract fun createEducationFragmentsAdapter(fragment: Fragment): EducationFragmentsAdapter
}
