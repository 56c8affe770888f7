/*
 * Runs a questionnaire in a ViewPager whose pages come from the view model's glucose
 * questionnaire, with a row of bars above it showing progress through the pages. The Next button
 * hands the current page fragment to the view model, which replies through LiveData streams. The
 * pagerIndex stream moves the pager and pushes the page being left onto a stack, and
 * goBackNavigation pops that stack or finishes on the first page. Other streams show toasts, close
 * the screen or offer a dialog that opens chat. The start flag must be read from the intent before
 * the view model factory is built.
 */
package com.tellalio.android.argus.client_questionnaire

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.tellalio.android.argus.R
import com.tellalio.android.argus.chat.ChatActivity
import com.tellalio.android.argus.client_questionnaire.adapter.CustomFragmentPagerAdapter
import com.tellalio.android.argus.databinding.ActivityClientquestionnairesBinding
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.instantheartrate.utils.Utils

import kotlinx.android.synthetic.main.activity_clientquestionnaires.*

import java.util.Stack

class ClientQuestionnairesActivity : DisposableActivity() {

    lateinit var viewModel: ClientQuestionnaireViewModel
    private lateinit var binding: ActivityClientquestionnairesBinding
    private lateinit var dialogUtils: DialogUtils

    private var startCoachChat: Boolean = false

    /**
     * Holds the pages left on each forward move, newest on top, so Back returns along the same
     * path rather than to the previous index.
     */
    private var lastPageIndexStack = Stack<Int>()

    companion object {

        // Starting from the application context rather than an activity is why
        // FLAG_ACTIVITY_NEW_TASK is set. The flag is read back in initParameters.
        fun start(startCoachChat: Boolean = false) {
            AppContextProvider.getContext().apply {
                val intent = Intent(this, ClientQuestionnairesActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(START_COACH_CHAT_KEY, startCoachChat)
                startActivity(intent)
            }
        }

        private const val START_COACH_CHAT_KEY = "START_COACH_CHAT_KEY"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setUpViewModel, because the factory there is given startCoachChat.
        initParameters()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_clientquestionnaires)
        setUpViewModel()
        dialogUtils = DialogUtils(this)
        val questionnaire = viewModel.fetchGlucoseQuestionnaire()
        // The same questionnaire object feeds the adapter and the bar count, so the pages and bars
        // stay equal in number.
        viewpager.adapter = CustomFragmentPagerAdapter(supportFragmentManager, questionnaire)
        viewpager.beginFakeDrag()
        doDots(questionnaire.data.size, 0)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                doDots(questionnaire.data.size, position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        addGlobalLayout()
        setUpNextButtonClickListener()
    }

    private fun initParameters() {
        // Throws if the activity was launched without extras, as happens when it is not opened
        // through start.
        intent.extras!!.apply {
            startCoachChat = getBoolean(START_COACH_CHAT_KEY)
        }
    }

    private fun setUpViewModel() {
        viewModel = ViewModelProviders.of(
                this,
                ClientQuestionnaireViewModel.Factory(application, startCoachChat)
        )
                .get(ClientQuestionnaireViewModel::class.java)
        binding.viewModel = viewModel
        viewModel.goBackNavigation.observe(this, androidx.lifecycle.Observer {
            // On the first page, Back leaves the screen instead of using the stack.
            if (viewpager.currentItem == 0) {
                finish()
            } else {
                // This relies on pagerIndex having pushed the page that led here. Reading the top
                // before popping gives the page to return to.
                viewpager.currentItem = lastPageIndexStack.lastElement()
                lastPageIndexStack.pop()
            }
        })
        viewModel.finishNavigation.observe(this, androidx.lifecycle.Observer {
            finish()
        })
        viewModel.error.observe(this, androidx.lifecycle.Observer {
            showToast(it)
        })
        viewModel.info.observe(this, androidx.lifecycle.Observer {
            showToast(it)
        })
        viewModel.pagerIndex.observe(this, androidx.lifecycle.Observer {
            // Pushing only on a real change keeps repeated emissions of the current index off the
            // stack. Otherwise Back would stay on the same page. For example, on page 2 an
            // emission of 3 pushes 2, and Back then shows 2 and pops it.
            if (it != viewpager.currentItem) {
                lastPageIndexStack.push(viewpager.currentItem)
            }
            viewpager.currentItem = it
        })

        viewModel.fillTheValueMessage.observe(this, androidx.lifecycle.Observer {
            if (it) {
                // This looks up the fragment at the current page; the hint appears only when that
                // page is a QuestionnairePicker.
                when (viewpager.adapter!!.instantiateItem(viewpager, viewpager.currentItem)) {
                    is QuestionnairePicker -> showToast(getString(R.string.please_fill_the_value))
                }
            }
        })

        viewModel.showChatActivityStartingDialog.observe(this, androidx.lifecycle.Observer {
            // Chat opens only after the dialog's action runs, and the questionnaire closes behind
            // it.
            dialogUtils.showAlertDialog(
                    getString(R.string.thanks_for_questionnaire_completion),
                    this,
                    Runnable {
                        ChatActivity.start(this)
                        finish()
                    })
        })
    }

    private fun showToast(text: String?) {
        Toast.makeText(
                this@ClientQuestionnairesActivity,
                text,
                Toast.LENGTH_LONG
        ).show()
    }

    private fun addGlobalLayout() {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                // Hide the navigation buttons while the soft keyboard covers more than a third of the screen
                val heightDiff = rootView.rootView.height - (r.bottom - r.top)
                // For example, a root 1800 px tall with a visible frame 1000 px tall gives a diff
                // of 800. That is above 600, so both buttons hide.
                if (heightDiff > rootView.rootView.height / 3) {
                    nextButton.visibility = View.GONE
                    backButton.visibility = View.GONE
                } else {
                    nextButton.visibility = View.VISIBLE
                    backButton.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun setUpNextButtonClickListener() {
        nextButton.setOnClickListener {
            // Only BaseQuestionnaireFragment pages are passed on; any other page makes Next do
            // nothing.
            val o = viewpager.adapter!!.instantiateItem(viewpager, viewpager.currentItem)
            // updateAnswers may move the pager through pagerIndex, which records the page left.
            when (o) {
                is BaseQuestionnaireFragment -> {
                    viewModel.updateAnswers(o)
                }
            }
        }
    }

    /**
     * Rebuilds every bar on each call. Each page gets a bar screenWidth / questionSize wide, and
     * bars up to and including the selected page are dark blue. For example, a width of 1080 with
     * 4 questions gives 270 px bars, and selecting page 1 colours bars 0 and 1. questionSize must
     * be above zero, since it divides the width.
     */
    private fun doDots(questionSize: Int, pageSelected: Int) {
        llDots.requestLayout()

        llDots.removeAllViews()
        val screenWidth = resources.displayMetrics.widthPixels
        val size = screenWidth / questionSize
        for (pair in 0..questionSize - 1) {
            val dot = View(this)
            dot.layoutParams = Utils.getParams(this, 0f, 0f, 0f, 0f)
            if (pair <= pageSelected) {
                dot.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_blue))
            } else {
                dot.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_color))
            }
            dot.layoutParams.height = Utils.getInstance(this)
                    .dp2px(this.resources.getDimension(R.dimen.param_height))
            dot.layoutParams.width = size
            llDots.addView(dot)
            llDots.requestLayout()
            llDots.invalidate()

        }
    }
}
