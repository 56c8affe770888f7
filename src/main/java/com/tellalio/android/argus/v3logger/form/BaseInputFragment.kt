/*
 * A shared base for category input forms. It inflates one layout, lets subclasses add value rows,
 * action rows and header views, and keeps notes, an optional photo, a timestamp and tags in step
 * with the model by calling updateModel after each change. onViewCreated wires the log button to
 * onSave, restores the photo and notes from model.socialModel, starts a debounced notes stream,
 * sets up the photo controls and subscribes to the user so subclasses get onUserReady. Every Rx
 * subscription made here is handed to disposeOnDetach. initialize chooses how the
 * TimeAndTagsFragment is obtained, and picked images come back through onActivityResult via
 * EasyImage.
 */
package com.tellalio.android.argus.v3logger.form

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.fragment.TimeAndTagsFragment
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.dateTimePicker.DatePickerViewModel
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.CategoryModel
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import pl.aprilapps.easyphotopicker.EasyImage

import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Subclasses must implement isLogButtonShown and may override logButtonText and onUserReady; T is
 * the category model type passed on to BaseCategoryModelFragment.
 */
abstract class BaseInputFragment<T : CategoryModel> : BaseCategoryModelFragment<T>() {
    /**
     * Assigned in onCreateView, so reading it before the view is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.base_input_fragment,container,false)
        return rootView
    }


    /**
     * The safe calls let this tolerate a layout without logButton, although onViewCreated later
     * looks the button up without a safe call.
     */
    protected open fun initLogButtonVisibility() {
        if (isLogButtonShown()) {
            rootView.findViewById<Button>(R.id.logButton)?.visibility = View.VISIBLE
        } else {
            rootView.findViewById<Button>(R.id.logButton)?.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no override the button text is the empty string returned by logButtonText.
        rootView.findViewById<Button>(R.id.logButton)?.text = logButtonText()
        initLogButtonVisibility()
        rootView.findViewById<CenteredCustomFontView>(R.id.camera_icon)
                .setText(ArgusIconMap.getInstance().get("argus_camera"))
        KeyboardUtils.hideKeyboard(activity)
        // Must run after the view exists because everything it calls goes through requireView().
        setupSocialFieldsListeners()
        requireView().findViewById<Button>(R.id.logButton).setOnClickListener {
            onSave()
        }
        // A failure from getUser is only logged, so onUserReady is simply never called in that
        // case.
        var disposable = TestProfileRepositoryImpl.getUser().subscribe(Consumer<UserProfile> { userProfile ->
            onUserReady(userProfile)
        }, Consumer<Throwable> { throwable ->
            logOnError(throwable)
        })
        disposeOnDetach(disposable)
    }

    abstract fun isLogButtonShown(): Boolean

    open fun logButtonText(): String {
        return ""
    }

    /**
     * The notes text is set before setupNotesText subscribes, so the initial event of the text
     * stream carries the restored notes into notes and updateModel.
     */
    private fun setupSocialFieldsListeners() {
        // A stored imageUrl is treated as a local file path and previewed as if it had just been
        // picked.
        model.socialModel.imageUrl?.let {
            imageFile = File(it)
            showPreview()
        }
        requireView().findViewById<EditText>(R.id.notesTextArea).setText(model.socialModel.notes
                ?: "")

        val textWatcher = object : TextWatcher {

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
                // Any change clears the hint, and it is not put back if the field is emptied
                // again.
                requireView().findViewById<EditText>(R.id.notesTextArea).hint = ""
            }
        }
        requireView().findViewById<EditText>(R.id.notesTextArea).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(R.id.notesTextArea).setOnEditorActionListener(
                DoneOnEditorActionListener())
        setupNotesText()
        setupPhotoPicker()
    }

    /*
	 * Hides the soft keyboard when the "done" editor action is triggered
	 */
    class DoneOnEditorActionListener : TextView.OnEditorActionListener {
        /**
         * Returns true only for IME_ACTION_DONE, consuming it after hiding the keyboard; any other
         * action returns false so default handling still runs.
         */
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                return true
            }
            return false
        }
    }


    private fun setupNotesText() {
        // Typing "a", "ab", "abc" within 300 ms of each other yields one value "abc" 300 ms after
        // the last keystroke; debounce runs on the computation scheduler, so observeOn moves the
        // result back to the main thread before notes and the model are touched.
        var disposable = RxTextView.textChangeEvents(requireView().findViewById<EditText>(R.id.notesTextArea))
                .debounce(300, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map { it.text().toString() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { text ->
                    notes = text
                    updateModel()
                }, Consumer<Throwable> { error ->
                    logOnError(error)
                });
        disposeOnDetach(disposable)
    }

    private fun setupPhotoPicker() {
        requireView().findViewById<ImageView>(R.id.photoPicker).setOnClickListener {
            openPhotoPickerAfterPermissionGranted()
        }
        requireView().findViewById<ImageView>(R.id.selectedPhoto).setOnClickListener {
            openPhotoPickerAfterPermissionGranted()
        }
        requireView().findViewById<ImageView>(R.id.removePhoto).setOnClickListener {
            showPhotoDeletionDialog()
        }
    }

    /**
     * The negative button just cancels, leaving the photo in place. The positive button undoes
     * showPreview: it clears imageFile, hides the preview and remove controls, shows the picker
     * and camera icon again, then updates the model.
     */
    private fun showPhotoDeletionDialog() {
        val alert = AlertDialog.Builder(activity)
        alert.setTitle(activity!!.getString(R.string.alert_title))
        alert.setMessage(activity!!.getString(R.string.alert_message))
        alert.setNegativeButton(activity!!.getString(R.string.action_no)
        ) { dialog, id -> dialog.cancel() }
        alert.setPositiveButton(activity!!.getString(R.string.action_ok)
        ) { dialog, id ->
            dialog.dismiss()
            imageFile = null
            requireView().findViewById<ImageView>(R.id.selectedPhoto).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.photoPicker).visibility = View.VISIBLE
            requireView().findViewById<CenteredCustomFontView>(R.id.camera_icon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.removePhoto).visibility = View.GONE
            requireView().findViewById<View>(R.id.removePhotoHelper).visibility = View.GONE
            updateModel()
        }
        alert.create().show()
    }

    private fun openPhotoPickerAfterPermissionGranted() {
        // Request code 456 is passed to the picker; the chosen image returns through
        // onActivityResult, where EasyImage decodes it.
        pictureProvider.showTakePhotoDialog(this, "Select Photo", 456, Runnable { }
        )
    }

    private val pictureProvider = PictureProvider()

    /**
     * Tagging itemView lets callers locate this row later by tag.
     */
    protected fun addFormField(label: String, unit: String?, tag: String): RowViewHolder {
        val rowViewHolder = addFormField(label, unit)
        rowViewHolder.itemView.setTag(tag)
        return rowViewHolder
    }

    /**
     * For a non-empty unit the unit is shown with a "---" hint on the value. A null or empty unit
     * shows actionLabel instead. Tapping the unit text focuses the value field and opens the
     * keyboard.
     */
    protected fun addFormField(label: String, unit: String?): RowViewHolder {
        val holder = addFormRow()
        holder.itemName.setText(label)
        if (unit != null) {
            if (unit.length > 0) {
                holder.unitType.setText(unit)
                holder.itemValue.hint = "---"
            } else {
                holder.actionLabel.visibility = View.VISIBLE
            }
        } else {
            holder.actionLabel.visibility = View.VISIBLE
        }
        holder.unitType.setOnClickListener {
            holder.itemValue.requestFocus()
            KeyboardUtils.showSoftKeyboard(holder.itemValue)
        }
        return holder
    }

    /**
     * Clears every row from inputsContainer; the holder that removeFormRow builds from a freshly
     * inflated, never-attached view is discarded.
     */
    protected fun emptyForm() {
        removeFormRow()
    }

    /**
     * A null holder is ignored, as is a layout without inputsContainer.
     */
    protected fun removeFormField(holder: RowViewHolder?) {
        // A null holder is ignored, as is a layout without inputsContainer.
        if (holder != null) {
            if (requireView().findViewById<LinearLayout>(R.id.inputsContainer) != null) {
                requireView().findViewById<LinearLayout>(R.id.inputsContainer).removeView(holder.view)
            }
        }
    }

    // region Actions
    protected fun observeValueChanges(row: RowViewHolder,
                                      consumer: (RowViewHolder, Number?) -> Unit) {
        var disposable = RxTextView.textChangeEvents(row.itemValue)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<TextViewTextChangeEvent> { event ->
                    val string = event.text().toString();
                    val model = if (string.isEmpty())
                        null
                    else if (string.startsWith(".")) {
                        0.0
                    } else {
                        string.toDouble()
                    }
                    consumer(row, model)
                    updateModel();
                }, Consumer<Throwable> {
                    logOnError(it)
                });
        disposeOnDetach(disposable)
    }
    // endregion

    // region Image picker
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // EasyImage decodes the result. Errors are logged, a cancel is ignored, and success is
        // forwarded to onImagePicked(File?).
        super.onActivityResult(requestCode, resultCode, data)
        EasyImage.handleActivityResult(requestCode, resultCode, data, requireActivity(),
                object : EasyImage.Callbacks {
                    override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                        Log.e("BaseInputFragment", "Failed to fetch image", e)
                    }

                    override fun onCanceled(source: EasyImage.ImageSource?, type: Int) {
                    }

                    override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                        onImagePicked(imageFile)
                    }
                })
    }

    /**
     * With a null file, showPreview changes nothing on screen, but imageFile is still cleared and
     * updateModel still runs.
     */
    fun onImagePicked(imageFile: File?) {
        this.imageFile = imageFile
        showPreview()
        updateModel()
    }

    private fun showPreview() {
        // Copying the property to a local lets the null check smart-cast it.
        val imageFile = this.imageFile
        if (imageFile != null) {
            requireView().findViewById<CenteredCustomFontView>(R.id.camera_icon).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.photoPicker).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.selectedPhoto).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.removePhoto).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.removePhotoHelper).visibility = View.VISIBLE
            // fit scales the image to the ImageView's measured bounds, and centerCrop fills them,
            // cropping any overflow.
            PicassoImageLoader.getInstance().load(imageFile).centerCrop().fit().into(
                    requireView().findViewById<ImageView>(R.id.selectedPhoto))
        }
    }
    // endregion

    protected fun addFormActionField(label: String, actionLabel: String, action: Runnable): RowViewHolder {
        // In an action row the value field is hidden and actionLabel both shows the text and runs
        // action when tapped.
        val holder = addFormRow()
        holder.itemName.setText(label)
        holder.itemValue.setVisibility(View.GONE)
        holder.actionLabel.setVisibility(View.VISIBLE)
        holder.actionLabel.setText(actionLabel)
        holder.actionLabel.setOnClickListener {
            action.run()
        }
        return holder
    }

    protected fun addExtraHeaderView(layoutRes: Int): View {
        // Passing the container as parent gives the view its layout params, while attachToRoot
        // false leaves the explicit addView on the next line to attach it exactly once.
        val viewHolder = LayoutInflater.from(requireContext()).inflate(layoutRes, requireView().findViewById(R.id.extraContainer), false)
        requireView().findViewById<FrameLayout>(R.id.extraContainer).addView(viewHolder)
        return viewHolder
    }

    private fun addFormRow(): RowViewHolder {
        // Same inflate-then-add pattern as addExtraHeaderView; each call appends one row at the
        // end of inputsContainer.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_checkin_form, requireView().findViewById(R.id.inputsContainer), false)
        requireView().findViewById<LinearLayout>(R.id.inputsContainer).addView(view)
        return RowViewHolder(view)
    }

    private fun removeFormRow(): RowViewHolder {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_checkin_form, requireView().findViewById(R.id.inputsContainer), false)
        requireView().findViewById<LinearLayout>(R.id.inputsContainer).removeAllViews()
        return RowViewHolder(view)
    }

    open fun onUserReady(user: UserProfile) {
        // Can be overridden in subclasses
    }

    // region Social fields
    fun initialize(type: String, subtype: String?, hasBothTimeAndTags: Boolean) {
        // When true, a new TimeAndTagsFragment is added to inputFragmentContainer; when false, the
        // one already declared in the layout is reused with its date hidden.
        if (hasBothTimeAndTags) initializeTimeAndTagsFragment(type, subtype) else initializeTagsFragment(type, subtype)
    }

    private fun initializeTagsFragment(type: String, subtype: String?) {
        // Found by id in the child fragment manager; if it is absent, every call below is skipped
        // through the safe calls and no listener is attached.
        val timeAndTagsFragment = childFragmentManager.findFragmentById(R.id.timeAndTagsFragment) as TimeAndTagsFragment?
        timeAndTagsFragment?.hideDate()
        timeAndTagsFragment?.initialize(type, subtype, true, true, object : TimeAndTagsFragment.TimeAndTagsListener {
            override fun onDateChanged(date: Date?) {
                if (date == null) return
                // Only non-null dates update the model; the timestamp is stored as epoch
                // milliseconds.
                timestamp = date.time
                updateModel()
            }

            override fun onTagsChanged(tags: List<String>?) {
                //If no need to update tags skip this
                if (selectedTags == tags) return

                // List equality compares elements, so an identical tag list does not trigger
                // updateModel.
                selectedTags = tags
                updateModel()
            }
        })
        // model.socialModel.timestamp is read as epoch milliseconds to seed the date.
        timeAndTagsFragment?.updateDate(Date(model.socialModel.timestamp))
        model.socialModel.tags?.let {
            timeAndTagsFragment?.updateSelectedTags(it)
        }
    }

    /**
     * Listen to the date change of the Date Picker View Model.
     */
    private fun listenForDateChanges() {
        //Observe  datepicker date
        ViewModelProviders.of(requireActivity())[DatePickerViewModel::class.java].selectedDate.observe(this, Observer { selectedDate ->
            setTimestamp(selectedDate)
        })


    }


    private fun initializeTimeAndTagsFragment(type: String, subtype: String?) {
        val timeAndTagsFragment = TimeAndTagsFragment.newInstance()
        // The transaction is only scheduled, so initialize and the update calls below reach the
        // new fragment before it is attached.
        childFragmentManager.beginTransaction().add(R.id.inputFragmentContainer, timeAndTagsFragment).commitAllowingStateLoss()
        timeAndTagsFragment?.initialize(type, subtype, object : TimeAndTagsFragment.TimeAndTagsListener {
            override fun onDateChanged(date: Date?) {
                if (date == null) return
                timestamp = date.time
                updateModel()
            }

            override fun onTagsChanged(tags: List<String>?) {
                //If no need to update tags skip this
                if (selectedTags == tags) return

                selectedTags = tags
                updateModel()
            }
        })

        timeAndTagsFragment?.updateDate(Date(model.socialModel.timestamp))
        model.socialModel.tags?.let {
            timeAndTagsFragment?.updateSelectedTags(it)
        }
    }

    // endregion

    override fun onDestroyView() {
        // Drops modelListener when the view goes away, before the base class runs its own
        // teardown.
        modelListener = null
        super.onDestroyView()
    }
}
