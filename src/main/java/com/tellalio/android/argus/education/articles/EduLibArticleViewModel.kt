/*
 * Holds the state of one article screen as LiveData and lets the user toggle whether that article
 * is saved through SavedArticlesService. init(article) must run first: it publishes the title,
 * author, image and content, then asks the service whether the article is already stored, which
 * sets the save button's selected state. onSaveClick then saves or removes the article, disables
 * the button until the call finishes and shows an info or error toast. Each subscription is passed
 * to disposeOnDetach.
 */
package com.tellalio.android.argus.education.articles

import android.app.Application
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.getString
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class EduLibArticleViewModel(application: Application) : DisposableViewModel(application) {

    /**
     * Set only by init(article); reading it before that, including from onSaveClick, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var article: EduLibArticle
    /**
     * Created here with its default file service, so every instance works on the same storage file
     * name.
     */
    private val savedArticlesService: SavedArticlesService = SavedArticlesServiceImpl()

    val titleLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val authorLiveData: MutableLiveData<EduLibArticleAuthor> by lazy { MutableLiveData<EduLibArticleAuthor>() }
    val mainImageLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val contentLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    /**
     * Cleared while a save or remove call is running so a second one cannot start; both success
     * and error set it back to true.
     */
    val saveArticleButtonEnabled: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val saveArticleButtonSelected: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    fun init(article: EduLibArticle) {
        this.article = article
        init()
    }

    private fun init() {
        titleLiveData.value = article.title
        authorLiveData.value = article.author
        mainImageLiveData.value = article.imageUrl
        contentLiveData.value = article.content

        // A failed lookup is logged and shown as not saved rather than leaving the selected state
        // unset.
        savedArticlesService.containsArticle(article)
            .subscribe({ result ->
                saveArticleButtonSelected.value = result
            }, { error ->
                logOnError(error)
                saveArticleButtonSelected.value = false
            })
            .disposeOnDetach()
    }

    fun onSaveClick(shouldSave: Boolean) {
        saveArticleButtonEnabled.value = false
        // shouldSave is the state the user asks for, not the current one: true saves and false
        // removes.
        if (shouldSave) {
            // The service reports an article already in the set as an error, so re-saving shows
            // the saving error toast and leaves the selected state unchanged.
            savedArticlesService.saveArticle(article)
                .subscribe({
                    saveArticleButtonEnabled.value = true
                    saveArticleButtonSelected.value = true
                    ToastUtils.makeInfoToast(
                        getApplication<Application>(),
                        getString(R.string.saved_exclaim),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }, { error ->
                    ToastUtils.makeErrorToast(
                        getApplication<Application>(),
                        getString(R.string.error_while_saving),
                        Toast.LENGTH_LONG
                    ).show()
                    logOnError(error)
                    saveArticleButtonEnabled.value = true
                })
                .disposeOnDetach()
        } else {
            // Removing from a missing file or an empty set completes normally, so the button also
            // ends up unselected in that case.
            savedArticlesService.removeArticle(article)
                .subscribe({
                    saveArticleButtonEnabled.value = true
                    saveArticleButtonSelected.value = false
                    ToastUtils.makeInfoToast(
                        getApplication<Application>(),
                        getString(R.string.unsaved_exclaim),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }, { error ->
                    ToastUtils.makeErrorToast(
                        getApplication<Application>(),
                        getString(R.string.error_while_saving),
                        Toast.LENGTH_LONG
                    )
                        .show()
                    // The remove failure reuses the saving error message, and the selected state
                    // stays as it was.
                    logOnError(error)
                    saveArticleButtonEnabled.value = true
                })
                .disposeOnDetach()
        }
    }
}
