/*
 * A chat screen that connects its views to a ChatViewModel. onCreate inflates the layout, and
 * initViewModel registers every observer and Rx subscription before it calls viewModel.init(), so
 * values emitted during init reach the screen. The message adapter exists only after currentUser
 * emits; comment emissions that arrive earlier are dropped by the isInitialized guards. Typed text
 * travels from the send-button click stream to onNewMessage, picked photos return through
 * onActivityResult to onPhotoReceived, and the read state of comments is handed back to the caller
 * as a result extra.
 */
package com.tellalio.android.argus.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.imageDisplay.FullscreenImageActivity
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.InterceptTouchConstraintLayout
import com.jakewharton.rxbinding2.view.RxView
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class ChatActivity : DisposableActivity() {

    /**
     * Extra key for the boolean result set in createResultOkIntent; a caller reading the result
     * must use the same string.
     */
    private val HAS_READ_COMMENTS = "HAS_READ_COMMENTS"

    private val pictureProvider = PictureProvider()

    private lateinit var viewModel: ChatViewModel
    private lateinit var messagesListAdapter: CustomMessagesListAdapter<ChatCommentItem>

    private lateinit var dialogUtils: DialogUtils

    /**
     * Loader handed to the chat adapter for message images; it ignores the payload and loads the
     * url through the shared Picasso instance.
     */
    val imageLoader = ImageLoader { imageView, url, payload ->
        PicassoImageLoader.getInstance().load(url).into(imageView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        // Observers registered here only receive LiveData values once the activity is started, so
        // dialogUtils, which is assigned after this call, is ready for the error-dialog observer.
        initViewModel()

        dialogUtils = DialogUtils(this)

        findViewById<ImageView>(R.id.toolbar_back_arrow).setOnClickListener {
            onBackPressed()
        }

        findViewById<CenteredCustomFontView>(R.id.attachmentButton).setOnClickListener {
            // The picked or captured image comes back through onActivityResult below.
            pictureProvider.showTakePhotoDialog(this, "Select Photo", 4)
        }

        // Hide the keyboard when the user taps anywhere in the chat
        val gestureDetector = GestureDetectorCompat(this,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Returns false, so the tap is not reported as handled and the keyboard is
                    // hidden without taking the tap from the tapped view.
                    override fun onSingleTapUp(event: MotionEvent): Boolean {
                        KeyboardUtils.hideKeyboard(this@ChatActivity)
                        return false
                    }
                })

        // Every touch inside the container passes through the gesture detector before it reaches
        // the child views.
        findViewById<InterceptTouchConstraintLayout>(R.id.container).setOnInterceptTouchEventListener(
                InterceptTouchConstraintLayout.OnInterceptTouchEventListener { event ->
                    gestureDetector.onTouchEvent(event)
                })

        //Send pressed
        disposeOnDestroy(
                RxView.clicks(findViewById<ImageView>(R.id.messageSendButton))
                        .map { _ ->
                            findViewById<EditText>(R.id.messageInput).text.toString()
                        }
                        .subscribe({ text ->
                            viewModel.onNewMessage(text)
                            // The text is read in map at click time, and no check is made here, so
                            // empty input is still passed to the view model before the field is
                            // cleared.
                            findViewById<EditText>(R.id.messageInput).setText("")

                        }, logOnError))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pictureProvider.onActivityResult(this, requestCode, resultCode, data,
            object : DefaultCallback() {
                override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource, type: Int) {
                    // A null file means no image was delivered, so nothing is sent.
                    if (imageFile == null) return
                    val imageUri = Uri.fromFile(imageFile)
                    viewModel.onPhotoReceived(imageUri)
                }
            })
    }

    private fun initViewModel() {
        // ViewModelProviders keeps the same ChatViewModel across configuration changes, so init
        // runs on an instance that may already hold data.
        viewModel = ViewModelProviders.of(this).get(ChatViewModel::class.java)
        observeViewModel()
        // Called after observeViewModel so no emission from init is missed.
        viewModel.init()
    }

    private fun observeViewModel() {

        //Subscribe on current coach updates
        viewModel.currentCoach.observe(this, Observer { currentCoach ->
            findViewById<TextView>(R.id.toolbar_text_view_title).text = currentCoach.userName
            PicassoImageLoader.getInstance()
                    .load(currentCoach.photo)
                    .placeholder(R.drawable.avatar_default_85x98)
                    .error(R.drawable.avatar_default_85x98)
                    .into(findViewById<CircleImageView>(R.id.image))
        })

        // Each emission builds a new, empty adapter, so the next comment list takes the initial
        // path below; user.userId lets the adapter separate the user's own messages from incoming
        // ones.
        viewModel.currentUser.observe(this, Observer { user ->
            val holdersConfig = MessageHolders()
            holdersConfig.setIncomingTextLayout(R.layout.incoming_chat_comment_layout)
            holdersConfig.setIncomingTextHolder(CustomIncomingMessageHolder::class.java)
            holdersConfig.setOutcomingTextLayout(R.layout.outcoming_chat_comment_layout)
            holdersConfig.setOutcomingTextHolder(CustomOutcomingMessageHolder::class.java)
            messagesListAdapter = CustomMessagesListAdapter<ChatCommentItem>(user.userId,
                    holdersConfig, imageLoader)
            // Only image comments react to a click; text comments are ignored.
            messagesListAdapter.setOnMessageClickListener(MessagesListAdapter.OnMessageClickListener<ChatCommentItem> { message ->
                if (message.isImageComment()) {
                    viewModel.onImageCommentClick(message)
                }
            })
            findViewById<MessagesList>(R.id.messagesList).setAdapter(messagesListAdapter)
        })

        viewModel.coachOffHoursBannerLiveData.observe(this@ChatActivity, Observer { model ->
            setUpBanner(model)
        })

        viewModel.loading.observe(this, Observer { isLoading ->
            findViewById<ProgressBar>(R.id.loader).visibility = if (isLoading) View.VISIBLE else View.GONE
        })

        // Each emission replaces the pending result, so the value held when the screen finishes is
        // the one the caller receives.
        viewModel.hasReadComments.observe(this, Observer { hasReadComments ->
            setResult(Activity.RESULT_OK, createResultOkIntent(hasReadComments))
        })

        // The observer ignores the value; registering it keeps that LiveData active while this
        // activity is.
        viewModel.loadCommentsLiveData.observe(this@ChatActivity, Observer {})

        // Empty messages are skipped, so no blank toast is shown.
        viewModel.displayErrorToastMessage.observe(this, Observer { messageToDisplay ->
            if (messageToDisplay.isNotEmpty()) {
                ToastUtils.makeErrorToast(this, messageToDisplay, Toast.LENGTH_LONG).show()
            }
        })

        // Nothing is shown without text; the title is optional.
        viewModel.displayErrorDialog.observe(this, Observer { errorDialogModel ->
            if (errorDialogModel.isTextNotEmpty) {
                if (errorDialogModel.isTitleNotEmpty) {
                    dialogUtils.showAlertDialog(errorDialogModel.title,
                            errorDialogModel.text, this@ChatActivity)
                } else {
                    dialogUtils.showAlertDialog(errorDialogModel.text, this@ChatActivity)
                }
            }
        })

        disposeOnDestroy(viewModel.multipleCommentsSubject.subscribe({ commentList ->
            if (!::messagesListAdapter.isInitialized) return@subscribe
            val oldSize = messagesListAdapter.messagesCount
            // An empty adapter takes the whole list at once; for example, 20 loaded comments with
            // oldSize 0 are all added by one addToEnd call.
            if (oldSize == 0) {
                //Initial
                messagesListAdapter.addToEnd(commentList, true)
            } else {
                //Comment by comment
                commentList.forEach { message ->
                    if (messagesListAdapter.shouldUpdate(message)) {
                        // Only messages that the adapter's shouldUpdate accepts are passed to
                        // upsert, which replaces an existing message or adds a new one.
                        messagesListAdapter.upsert(message)
                    }
                }
                // For example, with oldSize 10 and two new comments upserted, the count becomes 12
                // and the list scrolls to position 0; if only existing comments were edited, the
                // count stays 10 and the scroll position is kept.
                if (messagesListAdapter.messagesCount > oldSize) {
                    findViewById<MessagesList>(R.id.messagesList).layoutManager?.scrollToPosition(0)
                }
            }
        }, logOnError))

        //Single new comment
        disposeOnDestroy(viewModel.commentSubject.subscribe({ newMessage ->
            if (::messagesListAdapter.isInitialized) {
                // Passing true makes the list scroll to the new message.
                messagesListAdapter.addToStart(newMessage, true)
            }
        }, logOnError))

        // Opens the tapped image comment's url in the fullscreen viewer.
        disposeOnDestroy(viewModel.fullscreenImageActivityNavigation.subscribe({ url ->
            FullscreenImageActivity.start(this, url)
        }, logOnError))
    }

    private fun setUpBanner(model: CoachOffHoursBannerModel) {

        findViewById<TextView>(R.id.chatInfoBannerTitle).text = model.text
        findViewById<TextView>(R.id.chatInfoBannerTitle).setTextColor(model.textColor)

        findViewById<View>(R.id.chatInfoBanner).apply {
            setBackgroundColor(model.backgroundColor)
            // GONE, unlike INVISIBLE, frees the banner's space when the coach is available.
            visibility = if (model.isVisible) View.VISIBLE else View.GONE
        }
    }

    private fun createResultOkIntent(hasReadComments: Boolean): Intent {
        val intent = Intent()
        // The key is the same one a result reader must use.
        val bundle = bundleOf(Pair(HAS_READ_COMMENTS, hasReadComments))
        intent.putExtras(bundle)
        return intent
    }

    companion object {

        /**
         * The result carries HAS_READ_COMMENTS only if hasReadComments emitted before the screen
         * finished.
         */
        fun startForResult(activity: Activity, requestCode: Int) {
            val startingIntent = createStartingIntent(activity)
            activity.startActivityForResult(startingIntent, requestCode)
        }

        /**
         * Uses the fragment's context and routes the result to the fragment's onActivityResult.
         */
        fun startForResult(fragment: Fragment, requestCode: Int) {
            val startingIntent = createStartingIntent(fragment.requireContext())
            fragment.startActivityForResult(startingIntent, requestCode)
        }

        /**
         * Launches without a request code, so the result set by this screen reaches no caller.
         */
        fun start(activity: Activity) {
            val startingIntent = createStartingIntent(activity)
            activity.startActivity(startingIntent)
        }

        private fun createStartingIntent(context: Context) = Intent(context, ChatActivity::class.java)
    }

}
