/*
 * Shows education course categories in a list and routes taps either to the article list screen or
 * to a purchase screen supplied by subclasses. The fragment creates the list wrapper, then binds
 * the view model to the view lifecycle and observes its LiveData. Category lists, loading state
 * and the two navigation events all arrive through that LiveData.
 */
package com.tellalio.android.argus.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.education.articles.EduLibArticleListActivity

abstract class EduLibDiscoverFragment : Fragment(), Loadable {

    /**
     * Assigned in onViewCreated before initViewModel runs, so the category observer never reaches
     * it uninitialized.
     */
    private lateinit var articleTopicList: EduLibCoursesListView

    private val viewModel: EduLibDiscoverViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_edu_lib_discover,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        articleTopicList = EduLibCoursesListView(
            requireView().findViewById<RecyclerView>(R.id.articleCategoryRecyclerView)
        ) { viewModel.onArticleCategoryClick(it) }

        // Must follow the list setup, because LiveData can deliver a stored category list to a new
        // observer at once.
        initViewModel()
    }

    private fun initViewModel() {
        // Everything here is tied to the view lifecycle, so observers stop when the view is
        // destroyed. Each new view also fires the model's ON_CREATE and ON_RESUME handlers again.
        viewLifecycleOwner.run {
            lifecycle.addObserver(viewModel)

            viewModel.articleTopicListLiveData.observe(this) {
                articleTopicList.loadItems(it)
            }
            viewModel.loadingLiveData.observe(this) {
                setLoadingVisible(it)
            }

            viewModel.articleListScreenNavigation.observe(this) {
                EduLibArticleListActivity.start(this@EduLibDiscoverFragment, it)
            }
            // The emitted value carries no data; any emission simply opens the purchase screen.
            viewModel.premiumScreenNavigation.observe(this, Observer {
                startPremiumPurchaseActivity()
            })
        }
    }

    /**
     * Subclasses decide which purchase screen to open.
     */
    abstract fun startPremiumPurchaseActivity()

    override fun setLoadingVisible(visible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.loader).isVisible = visible
    }
}
