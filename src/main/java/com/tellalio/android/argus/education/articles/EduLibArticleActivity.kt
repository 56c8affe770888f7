/*
 * Shows one education-library article passed in through the launching Intent, binding the view
 * model's LiveData streams to the title, author card, main image, Markdown body and a bookmark
 * button in the toolbar. The companion start functions put the article into the extras, and
 * onCreate reads it back and hands it to the view model only after every observer is registered.
 * The save button state flows one way: the view model's enabled and selected streams update two
 * fields and call invalidateOptionsMenu, and onPrepareOptionsMenu copies those fields onto the
 * button. A click does not change the button itself; it asks the view model for the opposite of
 * the current selection and waits for the streams to redraw it.
 */
package com.tellalio.android.argus.education.articles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import io.noties.markwon.Markwon
import kotlinx.android.synthetic.main.activity_edu_lib_article.*

class EduLibArticleActivity : DisposableActivity() {

    // Scoped to this activity through viewModels(), so it survives configuration changes such as
    // rotation, and its LiveData replays the latest values to the newly registered observers.
    private val viewModel: EduLibArticleViewModel by viewModels()

    // Mirrors the view model's enabled stream, because the menu reads it later in
    // onPrepareOptionsMenu rather than when the value arrives; it stays true until the first
    // emission.
    private var saveArticleButtonEnabled: Boolean = true

    // Mirrors the selected stream for the same reason; it stays true until the view model emits,
    // so the bookmark-on icon is shown first.
    private var saveArticleButtonSelected: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edu_lib_article)

        initActionBar()
        initViewModel()
    }

    private fun initActionBar() {
        setSupportActionBar(findViewById(R.id.toolbar))

        // The non-null assertion relies on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    // The up arrow behaves like back, returning to the screen that started this one.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun initViewModel() {
        viewModel.titleLiveData.observe(this, object : Observer<String> {
            override fun onChanged(title: String) {
                titleTextView.text = title
            }
        })

        viewModel.authorLiveData.observe(this, object : Observer<EduLibArticleAuthor> {
            override fun onChanged(author: EduLibArticleAuthor) {
                PicassoImageLoader.loadInto(author.imageUrl, R.color.light_gray, authorAvatarImageView)
                authorNameTextView.text = author.name
                authorBioTextView.text = author.bio
            }
        })

        // The skeleton placeholder is shown before each load and is swapped for the image when the
        // loader's completion callback runs.
        viewModel.mainImageLiveData.observe(this) { url ->
            mainImageViewSkeletonLayout.showSkeleton()

            PicassoImageLoader.loadInto(url, mainImageView) {
                mainImageViewSkeletonLayout.showOriginal()
            }
        }

        viewModel.contentLiveData.observe(this, object : Observer<String> {
            override fun onChanged(content: String) {
                // Markwon parses the Markdown string and renders it as styled text into the
                // TextView.
                val markwon: Markwon = Markwon.create(this@EduLibArticleActivity)
                markwon.setMarkdown(contentTextView, content)
            }
        })

        viewModel.saveArticleButtonEnabled.observe(this, object : Observer<Boolean> {
            override fun onChanged(enabled: Boolean) {
                saveArticleButtonEnabled = enabled
                // Forces onPrepareOptionsMenu to run again so that the button picks up the new
                // field value.
                invalidateOptionsMenu()
            }
        })

        viewModel.saveArticleButtonSelected.observe(this, object : Observer<Boolean> {
            override fun onChanged(selected: Boolean) {
                saveArticleButtonSelected = selected
                invalidateOptionsMenu()
            }
        })

        // Throws a NullPointerException if the activity was started without the ARTICLE_ITEM_PARAM
        // extra, so it must be launched through start.
        val articleItem: EduLibArticle =
            intent?.extras?.getParcelable<EduLibArticle>(ARTICLE_ITEM_PARAM)!!

        // Called only after every observer above is attached.
        viewModel.init(articleItem)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_education_library_article_activity, menu)

        val saveArticleMenuItem: MenuItem = menu!!.findItem(R.id.saveArticleMenuItem)
        // If the action layout has no such button, the menu is still shown but no click handler is
        // attached.
        val saveArticleButton: CenteredCustomFontView = getSaveArticleButton(saveArticleMenuItem) ?: return true

        saveArticleButton.setOnClickListener {
            // Looks the item up again at click time and sends the inverse of the button's
            // isSelected; for example, a selected button sends false. The icon changes only when
            // the view model later emits a new selected value.
            val item: MenuItem = menu.findItem(R.id.saveArticleMenuItem)!!

            val view: CenteredCustomFontView = getSaveArticleButton(item)!!
            viewModel.onSaveClick(!view.isSelected)
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val saveArticleMenuItem: MenuItem = menu.findItem(R.id.saveArticleMenuItem)
        // Unlike onCreateOptionsMenu, this asserts that the button exists.
        val saveArticleButton: CenteredCustomFontView = getSaveArticleButton(saveArticleMenuItem)!!

        saveArticleButton.isEnabled = saveArticleButtonEnabled
        initSavedButtonSelection(saveArticleButton)

        return super.onPrepareOptionsMenu(menu)
    }

    private fun getSaveArticleButton(saveArticleMenuItem: MenuItem): CenteredCustomFontView? {
        // actionView is asserted non-null, so the menu item must define an action layout.
        return saveArticleMenuItem.actionView!!.findViewById(R.id.saveArticleButton)
    }

    private fun initSavedButtonSelection(saveArticleButton: CenteredCustomFontView) {
        // Sets the view state first, and the icon is then chosen from that state.
        saveArticleButton.isSelected = saveArticleButtonSelected
        initSavedButtonSelection(saveArticleButton.isSelected, saveArticleButton)
    }

    private fun initSavedButtonSelection(isSelected: Boolean, saveArticleButton: CenteredCustomFontView) {
        // Selected shows the argus-bookmark-on key and unselected shows the plain argus-bookmark
        // key.
        saveArticleButton.setArgusIconMapKey(if (isSelected) "argus-bookmark-on" else "argus-bookmark")
    }

    companion object {
        /**
         * Key shared by createStartingIntent and initViewModel for the Parcelable article extra.
         */
        private const val ARTICLE_ITEM_PARAM: String = "ARTICLE_ITEM_PARAM"

        fun start(fragment: Fragment, articleItem: EduLibArticle) {
            val context: Context = fragment.requireContext()
            val intent: Intent = createStartingIntent(context, articleItem)

            fragment.startActivity(intent)
        }

        fun start(activity: Activity, articleItem: EduLibArticle) {
            val intent: Intent = createStartingIntent(activity, articleItem)

            activity.startActivity(intent)
        }

        private fun createStartingIntent(
            context: Context,
            articleItem: EduLibArticle
        ): Intent {
            // bundleOf stores the article as a Parcelable under the shared key.
            val bundle: Bundle = bundleOf(Pair(ARTICLE_ITEM_PARAM, articleItem))
            val intent: Intent = Intent(context, EduLibArticleActivity::class.java)
            intent.putExtras(bundle)

            return intent
        }
    }

}
