/*
 * Shows one course's article list under a collapsing toolbar. The course is read from the
 * launching intent's extras and handed to the view model. The view model's LiveData streams then
 * set the toolbar title, colors, header image and description, fill the list, and say which
 * article to open. List clicks go back to the view model, which emits the article on a navigation
 * stream that this activity turns into a start of the article screen.
 */
package com.tellalio.android.argus.education.articles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.education.EduLibCourse
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

class EduLibArticleListActivity : DisposableActivity() {
    private val viewModel: EduLibArticleListViewModel by viewModels()
    /**
     * Lazy, so the RecyclerView is looked up on first use, after setContentView has run. Item
     * clicks are passed to the view model rather than handled here.
     */
    private val articlesListView by lazy {
        ArticlesListView(findViewById(R.id.articlesRecyclerView)) {
            viewModel.onArticleClick(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edu_lib_article_list)
        initActionBar()
        // Must run after setContentView, because its observers and the lazy list view look up
        // views by id.
        initViewModel()
    }

    private fun initActionBar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // The color is resolved with the collapsing toolbar's own theme. This white is used for
        // both title states until a course arrives and sets its own color.
        val titleColor = resources.getColor(R.color.white, findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).context.theme)
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setExpandedTitleColor(titleColor)
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setCollapsedTitleTextColor(titleColor)

        // The up arrow enabled here is handled by onSupportNavigateUp below.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    @Suppress("DEPRECATION")
    override fun onSupportNavigateUp(): Boolean {
        // Up acts like Back, so it returns to whatever screen launched this one rather than a
        // fixed parent. Returning true marks the event as handled.
        onBackPressed()
        return true
    }

    private fun initViewModel() {
        viewModel.topViewsLiveData.observe(this) { topic ->
            findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title = topic.title
            // The course's titleColor replaces the white set in initActionBar, for both the
            // expanded and collapsed title.
            val color = ColorStateList.valueOf(topic.titleColor)
            findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setExpandedTitleTextColor(color)
            findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setCollapsedTitleTextColor(color)
            // The skeleton covers the header while the image loads. Both listener callbacks
            // restore the real content, so a failed load does not leave the placeholder up.
            findViewById<SkeletonLayout>(R.id.skeletonLayout).showSkeleton()
            Glide.with(findViewById<ImageView>(R.id.toolbarBackground))
                .load(topic.image)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        findViewById<SkeletonLayout>(R.id.skeletonLayout).showOriginal()
                        // Returning false lets Glide go on and put the image into the target
                        // itself.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        findViewById<SkeletonLayout>(R.id.skeletonLayout).showOriginal()
                        return false
                    }
                })
                .into(findViewById(R.id.toolbarBackground))
            findViewById<TextView>(R.id.descriptionTextView).apply {
                text = topic.description
            }
        }

        viewModel.articleListLiveData.observe(this) { list ->
            articlesListView.loadItems(list)
        }

        viewModel.articleScreenNavigation.observe(this) {
            EduLibArticleActivity.start(this, it)
        }

        // Either !! throws if the activity was launched without the course extra, so it has to be
        // started through start.
        val articleTopic = intent.extras!!.getParcelable<EduLibCourse>(ARTICLE_TOPIC_PARAM)!!
        viewModel.init(articleTopic)
    }

    companion object {
        private val LOG_TAG = EduLibArticleListActivity::class.java.simpleName
        private const val ARTICLE_TOPIC_PARAM = "ARTICLE_TOPIC_PARAM"

        /**
         * requireContext throws unless the fragment is attached.
         */
        fun start(fragment: Fragment, articleTopic: EduLibCourse) {
            fragment.startActivity(createStartingIntent(fragment.requireContext(), articleTopic))
        }

        fun start(activity: Activity, articleTopic: EduLibCourse) {
            activity.startActivity(createStartingIntent(activity, articleTopic))
        }

        /**
         * The course travels as a Parcelable extra under ARTICLE_TOPIC_PARAM, which initViewModel
         * reads back.
         */
        private fun createStartingIntent(context: Context, articleTopic: EduLibCourse): Intent {
            val intent = Intent(context, EduLibArticleListActivity::class.java)
            intent.putExtra(ARTICLE_TOPIC_PARAM, articleTopic)
            return intent
        }
    }
}
