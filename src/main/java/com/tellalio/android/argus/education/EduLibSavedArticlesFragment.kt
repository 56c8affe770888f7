/*
 * Shows the user's saved education-library articles and forwards taps on them to the article
 * screen. The view is inflated first. onViewCreated then builds a SavedArticlesListView over the
 * RecyclerView and empty view, and after that registers the view model. Data flows only from the
 * view model's LiveData into the UI: the list of articles fills the list view, the navigation
 * value starts EduLibArticleActivity, and the loading flag toggles the progress bar.
 */
package com.tellalio.android.argus.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibArticleActivity
import com.tellalio.android.argus.education.articles.SavedArticlesListView

/**
 * Fragment for displaying saved articles in education library
 */
class EduLibSavedArticlesFragment : Fragment(), Loadable {

    private val viewModel by viewModels<EduLibSavedArticlesViewModel>()
    /**
     * Assigned in onViewCreated before any observer is attached, because the list observer reads
     * it and a lateinit read before assignment throws.
     */
    private lateinit var articlesListView: SavedArticlesListView

    companion object {
        fun newInstance() : EduLibSavedArticlesFragment = EduLibSavedArticlesFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_edu_lib_saved_articles, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each item tap goes to the view model rather than straight to navigation, so the screen
        // opens only through articleScreenNavigation.
        articlesListView = SavedArticlesListView(
            recyclerView = requireView().findViewById<RecyclerView>(R.id.articlesRecyclerView),
            emptyView = requireView().findViewById(R.id.emptyView),
            onItemClick = { article: EduLibArticle -> viewModel.onArticleClick(article) }
        )

        if("CM" == "ihr"){
            //it is necessary to change color for empty text view title
            requireView().findViewById<TextView>(R.id.emptyViewTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_color))
        }


        // Runs last so articlesListView already exists when the list observer can fire.
        initViewModel()
    }

    private fun initViewModel() {
        //lifecycle
        viewLifecycleOwner.lifecycle.addObserver(viewModel)

        //observe data
        viewModel.savedArticlesLiveData.observe(viewLifecycleOwner, Observer {
            articlesListView.loadItems(it)
        })

        //navigation
        viewModel.articleScreenNavigation.observe(viewLifecycleOwner, Observer {
            EduLibArticleActivity.start(this, it)
        })

        viewModel.loadingLiveData.observe(viewLifecycleOwner, Observer {
            setLoadingVisible(it)
        })
    }

    /**
     * Implements Loadable for this screen and uses requireView, so it only works while the view
     * exists; the loadingLiveData observer calls it.
     */
    override fun setLoadingVisible(visible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.loader).visibility = if(visible) View.VISIBLE else View.GONE
    }
}
