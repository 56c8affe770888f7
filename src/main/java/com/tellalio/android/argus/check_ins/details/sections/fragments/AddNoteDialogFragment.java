/*
 * Shows an alert dialog whose only view is a multi-line text field, prefilled with the note given
 * to newInstance, and on OK hands the trimmed text to a listener. onSaveInstanceState stores the
 * field's current text under the same key the arguments use. onCreateDialog reads that saved copy
 * before the arguments, so text typed before the dialog is recreated is kept. Cancel closes the
 * dialog without calling any listener.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Lets the user write or change a note. The note goes to the listener set on the dialog, else to
 * the parent fragment or the activity if it implements {@link NoteListener}.
 */
public class AddNoteDialogFragment extends DialogFragment {

    /**
     * Receives the note written in the dialog (null when it was cleared).
     */
    public interface NoteListener {
        void setNote(String note);
    }

    private static final String KEY_NOTE = "NOTE";

    /**
     * Set only through setListener and not kept in the saved state, so after the dialog is
     * recreated it is null until set again, and deliver falls back to the parent fragment,
     * activity or target fragment.
     */
    private NoteListener mListener;
    private EditText mNoteEditText;

    public static AddNoteDialogFragment newInstance(String note) {
        AddNoteDialogFragment fragment = new AddNoteDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_NOTE, note);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(NoteListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mNoteEditText = new EditText(requireContext());
        mNoteEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        String note = savedInstanceState != null ? savedInstanceState.getString(KEY_NOTE) : requireArguments().getString(KEY_NOTE);
        if (note != null) {
            mNoteEditText.setText(note);
            // Puts the cursor after the last character so typing continues the note.
            mNoteEditText.setSelection(note.length());
        }
        return new AlertDialog.Builder(requireContext())
                .setView(mNoteEditText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deliver(mNoteEditText.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mNoteEditText != null) {
            outState.putString(KEY_NOTE, mNoteEditText.getText().toString());
        }
    }

    private void deliver(String note) {
        NoteListener listener = mListener;
        // The first match wins, in the order: set listener, parent fragment, activity, target
        // fragment; when none implements NoteListener the note is dropped.
        if (listener == null && getParentFragment() instanceof NoteListener) {
            listener = (NoteListener) getParentFragment();
        } else if (listener == null && getActivity() instanceof NoteListener) {
            listener = (NoteListener) getActivity();
        } else if (listener == null && getTargetFragment() instanceof NoteListener) {
            listener = (NoteListener) getTargetFragment();
        }
        if (listener != null) {
            // A note that is empty after trimming, such as "   ", is sent as null.
            listener.setNote(note.isEmpty() ? null : note);
        }
    }
}
