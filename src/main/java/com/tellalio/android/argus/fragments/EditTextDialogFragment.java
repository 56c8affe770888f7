/*
 * Shows a text field either inside an AlertDialog or, when not shown as a dialog, as a plain view,
 * configured entirely from the arguments bundle that newInstance builds. The hint, error text,
 * title and each button are used only when their argument is present. A TextWatcher mirrors the
 * text into mEditTextValue. onSaveInstanceState stores that text under the initial-content key, so
 * a recreated fragment shows the edited text rather than the original. Button clicks, the keyboard
 * editor action, cancel and dismiss go to a Listener set through setListener; onCreate builds the
 * listeners that inflateView later attaches, so it must run first.
 */
package com.tellalio.android.argus.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.R;

/**
 * Universal edit text dialog fragment
 */
public class EditTextDialogFragment extends DialogFragment {
    /**
     * Also reused as the saved-state key for the current text, so arguments and saved state share
     * one key.
     */
    public static final String ARGUMENT_EDIT_TEXT_INITIAL_CONTENT = "EDIT TEXT INITIAL CONTENT";
    public static final String ARGUMENT_EDIT_TEXT_HINT = "EDIT TEXT HINT";
    public static final String ARGUMENT_EDIT_TEXT_ERROR = "EDIT TEXT ERROR";
    public static final String ARGUMENT_EDIT_TEXT_INPUT_TYPE = "EDIT TEXT INPUT TYPE";
    public static final String ARGUMENT_TITLE = "TITLE";
    public static final String ARGUMENT_POSITIVE_BUTTON = "POSITIVE BUTTON";
    public static final String ARGUMENT_NEGATIVE_BUTTON = "NEGATIVE BUTTON";

    /**
     * @param initialText             can be null to avoid using the setting
     * @param textHint                can be null to avoid using the setting
     * @param error                   can be null to avoid using the setting
     * @param inputType               input type applied to the edit text
     * @param titleText               can be null to avoid using the setting
     * @param positiveButtonText      can be null to avoid the button
     * @param negativeButtonText      can be null to avoid the button
     * @return prepared edit text dialog fragment's instance
     */
    public static EditTextDialogFragment newInstance(CharSequence initialText, CharSequence textHint, CharSequence error, int inputType, CharSequence titleText, CharSequence positiveButtonText, CharSequence negativeButtonText) {
        // Null values are left out of the bundle; the readers below then get null and skip that
        // setting.
        Bundle arguments = new Bundle();
        if (initialText != null) {
            arguments.putCharSequence(ARGUMENT_EDIT_TEXT_INITIAL_CONTENT, initialText);
        }
        if (textHint != null) {
            arguments.putCharSequence(ARGUMENT_EDIT_TEXT_HINT, textHint);
        }
        if (error != null) {
            arguments.putCharSequence(ARGUMENT_EDIT_TEXT_ERROR, error);
        }
        // Always stored, so the TYPE_NULL fallback in inflateView applies only when the arguments
        // are missing altogether.
        arguments.putInt(ARGUMENT_EDIT_TEXT_INPUT_TYPE, inputType);
        if (titleText != null) {
            arguments.putCharSequence(ARGUMENT_TITLE, titleText);
        }
        if (positiveButtonText != null) {
            arguments.putCharSequence(ARGUMENT_POSITIVE_BUTTON, positiveButtonText);
        }
        if (negativeButtonText != null) {
            arguments.putCharSequence(ARGUMENT_NEGATIVE_BUTTON, negativeButtonText);
        }

        EditTextDialogFragment fragment = new EditTextDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * which is a DialogInterface button constant, BUTTON_POSITIVE or BUTTON_NEGATIVE; the keyboard
     * editor action also arrives as BUTTON_POSITIVE with this method.
     */
    public interface Listener {
        void onEditTextDialogFragmentButtonClick(EditTextDialogFragment dialog, int which);
        void onEditTextDialogFragmentCancel(EditTextDialogFragment dialog);
        void onEditTextDialogFragmentDismiss(EditTextDialogFragment dialog);
    }

    /**
     * Not saved with the instance state, so callbacks arrive after recreation only once
     * setListener is called again.
     */
    private Listener mFragmentListener;
    private EditText mEditText;
    private TextView mErrorTextView;
    /**
     * Holds the initial content until the first edit, then the String produced by the watcher.
     */
    private CharSequence mEditTextValue;
    private DialogInterface.OnClickListener mDialogInterfaceOnClickListener;
    private TextWatcher mEditTextWatcher;
    private TextView.OnEditorActionListener mOnEditorActionListener;

    public void setListener(Listener listener) {
        mFragmentListener = listener;
    }

    public Listener getListener() {
        return mFragmentListener;
    }

    /**
     * Shared by both display modes; in the dialog case container is null.
     */
    private View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_edit_text, container, false);
        mErrorTextView = (TextView) rootView.findViewById(R.id.text_view_error);
        CharSequence errorValue = getArguments() != null ? getArguments().getCharSequence(ARGUMENT_EDIT_TEXT_ERROR, null) : null;
        mErrorTextView.setText(errorValue);
        // GONE rather than INVISIBLE, so an absent error takes no room in the layout.
        mErrorTextView.setVisibility(errorValue != null ? View.VISIBLE : View.GONE);
        mEditText = (EditText) rootView.findViewById(R.id.edit_text);
        // With the field's own saving off, the text shown after recreation is decided only by the
        // saved key read below.
        mEditText.setSaveEnabled(false);
        CharSequence initialValue = null;
        // Saved state takes precedence over the arguments so edits survive recreation; if
        // mEditTextValue was null at save time the key is missing and the field starts empty.
        if (savedInstanceState != null) {
            initialValue = savedInstanceState.getCharSequence(ARGUMENT_EDIT_TEXT_INITIAL_CONTENT, null);
        } else if (getArguments() != null) {
            initialValue = getArguments().getCharSequence(ARGUMENT_EDIT_TEXT_INITIAL_CONTENT, null);
        }
        mEditText.setText(initialValue);
        CharSequence hint = getArguments() != null ? getArguments().getCharSequence(ARGUMENT_EDIT_TEXT_HINT, null) : null;
        mEditText.setHint(hint);
        // Attached after setText, so the initial text does not pass through the watcher; onCreate
        // has already put it into mEditTextValue.
        mEditText.addTextChangedListener(mEditTextWatcher);
        mEditText.setOnEditorActionListener(mOnEditorActionListener);
        int inputType = getArguments() != null ? getArguments().getInt(ARGUMENT_EDIT_TEXT_INPUT_TYPE, InputType.TYPE_NULL) : InputType.TYPE_NULL;
        mEditText.setInputType(inputType);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same precedence as inflateView: the saved text first, then the initial-content argument.
        mEditTextValue = savedInstanceState != null ? savedInstanceState.getCharSequence(ARGUMENT_EDIT_TEXT_INITIAL_CONTENT) : (getArguments() == null ? null : getArguments().getCharSequence(ARGUMENT_EDIT_TEXT_INITIAL_CONTENT));
        mDialogInterfaceOnClickListener = (dialog, which) -> onDialogButtonClick(dialog, which);
        mEditTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditTextValue = s.toString();
            }
        };
        // Any editor action, such as the keyboard's done key, reports a positive click with a null
        // dialog and consumes the event; nothing here dismisses the dialog.
        mOnEditorActionListener = (v, actionId, event) -> {
            onDialogButtonClick(null, DialogInterface.BUTTON_POSITIVE);
            return true;
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When shown as a dialog, the content comes from onCreateDialog and the base
        // implementation is used; otherwise the same content is inflated directly.
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return inflateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        CharSequence titleText = getArguments() != null ? getArguments().getCharSequence(ARGUMENT_TITLE,null) : null;
        CharSequence positiveButtonText = getArguments() != null ? getArguments().getCharSequence(ARGUMENT_POSITIVE_BUTTON,null) : null;
        CharSequence negativeButtonText = getArguments() != null ? getArguments().getCharSequence(ARGUMENT_NEGATIVE_BUTTON,null) : null;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), getTheme());
        // The inflater comes from the builder's context, so the content uses the theme passed from
        // getTheme().
        dialogBuilder.setView(inflateView((LayoutInflater) dialogBuilder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), null, savedInstanceState));
        dialogBuilder.setTitle(titleText);
        // A null text leaves that button out; both buttons share one click listener and are told
        // apart by which.
        if (positiveButtonText != null) {
            dialogBuilder.setPositiveButton(positiveButtonText, mDialogInterfaceOnClickListener);
        }
        if (negativeButtonText != null) {
            dialogBuilder.setNegativeButton(negativeButtonText, mDialogInterfaceOnClickListener);
        }
        return dialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored while the text is null, and inflateView then starts with an empty
        // field after recreation.
        if (mEditTextValue != null) {
            outState.putCharSequence(ARGUMENT_EDIT_TEXT_INITIAL_CONTENT, mEditTextValue);
        }
    }

    /**
     * Also called with a null dialog from the editor action; being protected, it can be overridden
     * to change what a click does.
     */
    protected void onDialogButtonClick(DialogInterface dialog, int which) {
        if (mFragmentListener != null) {
            mFragmentListener.onEditTextDialogFragmentButtonClick(this, which);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancelled dialog is also dismissed, so the listener normally hears both
        // onEditTextDialogFragmentCancel and onEditTextDialogFragmentDismiss.
        super.onCancel(dialog);
        if (mFragmentListener != null) {
            mFragmentListener.onEditTextDialogFragmentCancel(this);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mFragmentListener != null) {
            mFragmentListener.onEditTextDialogFragmentDismiss(this);
        }
    }

    /**
     * Returns a String after the first edit, otherwise the initial CharSequence, or null when none
     * was given.
     */
    public CharSequence getEditTextValue() {
        return mEditTextValue;
    }
}
