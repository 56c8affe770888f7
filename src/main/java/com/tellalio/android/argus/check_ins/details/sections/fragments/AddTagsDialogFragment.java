/*
 * Builds a multi-choice alert dialog listing the tags passed to newInstance, plus a text field for
 * one extra tag, and on OK hands the selected server tags to a listener. The selection is a
 * LinkedHashSet of server tags, so a tag given twice is held once and insertion order is kept.
 * Ticking a row changes the set at once; OK adds the typed tag and delivers a copy, while cancel
 * delivers nothing. onSaveInstanceState writes the set, the tag list with any added custom rows,
 * and the title, so onCreateDialog can rebuild from saved state instead of the arguments.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user pick the tags of a check-in from the tags of its type, or type a tag of their own.
 * The chosen server tags go to the parent fragment, or else the activity, if it implements
 * {@link ReturnValueFromAddTagsDialogFragment}.
 */
public class AddTagsDialogFragment extends DialogFragment {

    /**
     * Receives the tags chosen in the dialog.
     */
    public interface ReturnValueFromAddTagsDialogFragment {
        void updateSelectedTags(List<String> ids);

        String getType();

        String getSubtype();
    }

    private static final String KEY_SELECTED_TAGS = "SELECTED_TAGS";
    private static final String KEY_TAGS = "TAGS";
    private static final String KEY_TEXT_ID = "TEXT_ID";
    private static final String KEY_TAG_TO_SELECT = "TAG_TO_SELECT";

    private ArrayList<TagElement> mTags;
    private final Set<String> mSelected = new LinkedHashSet<>();

    public static AddTagsDialogFragment newInstance(List<String> selectedServerTags, List<TagElement> tags, int textId) {
        AddTagsDialogFragment fragment = new AddTagsDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_SELECTED_TAGS, selectedServerTags != null ? new ArrayList<>(selectedServerTags) : new ArrayList<>());
        args.putParcelableArrayList(KEY_TAGS, tags != null ? new ArrayList<>(tags) : new ArrayList<>());
        args.putInt(KEY_TEXT_ID, textId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * As above, with one more tag selected when the dialog opens.
     */
    public static AddTagsDialogFragment newInstance(List<String> selectedServerTags, List<TagElement> tags, int textId,
                                                    String tagToSelect) {
        AddTagsDialogFragment fragment = newInstance(selectedServerTags, tags, textId);
        // getArguments is the bundle the overload above has just set, so it is not null here; a
        // null tagToSelect is stored and then ignored by onCreateDialog.
        fragment.getArguments().putString(KEY_TAG_TO_SELECT, tagToSelect);
        return fragment;
    }

    /**
     * As above, with the check-in's current tags selected when the dialog opens.
     */
    public static AddTagsDialogFragment newInstance(List<String> selectedServerTags, List<TagElement> tags, int textId,
                                                    List<String> checkInTags) {
        // The two lists are simply concatenated; duplicates disappear later when onCreateDialog
        // adds them to the set.
        List<String> selected = new ArrayList<>();
        if (selectedServerTags != null) selected.addAll(selectedServerTags);
        if (checkInTags != null) selected.addAll(checkInTags);
        return newInstance(selected, tags, textId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The saved state holds no tag-to-select key, so on restore that lookup gives null; the
        // tag is still selected because it was saved as part of the selection.
        Bundle args = savedInstanceState != null ? savedInstanceState : requireArguments();
        mTags = args.getParcelableArrayList(KEY_TAGS);
        if (mTags == null) mTags = new ArrayList<>();
        List<String> selected = args.getStringArrayList(KEY_SELECTED_TAGS);
        if (selected != null) mSelected.addAll(selected);
        String tagToSelect = args.getString(KEY_TAG_TO_SELECT);
        if (tagToSelect != null) mSelected.add(tagToSelect);
        // Tags selected before but not offered for the type (typed by the user) stay offered.
        for (String serverTag : new ArrayList<>(mSelected)) {
            // find ignores case, so a selected tag that differs from an offered one only in case
            // adds no custom row.
            if (find(serverTag) == null) {
                // The custom row shows the server tag itself as its caption.
                mTags.add(new TagElement(serverTag, TagElement.CUSTOM_TAG_ICON, serverTag, true));
            }
        }

        String[] captions = new String[mTags.size()];
        boolean[] checked = new boolean[mTags.size()];
        // captions and checked are parallel to mTags by index, and the click listener maps the
        // clicked index back through mTags, so mTags must not be reordered or grown after this
        // loop.
        for (int i = 0; i < mTags.size(); i++) {
            captions[i] = mTags.get(i).getText();
            checked[i] = mSelected.contains(mTags.get(i).getServerTag());
        }

        final EditText customTag = new EditText(requireContext());
        customTag.setHint(android.R.string.untitled);
        LinearLayout container = new LinearLayout(requireContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(customTag);

        int textId = args.getInt(KEY_TEXT_ID, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // A text id of 0 means the dialog has no title.
        if (textId != 0) {
            builder.setTitle(textId);
        }
        return builder
                .setMultiChoiceItems(captions, checked, (dialog, which, isChecked) -> {
                    String serverTag = mTags.get(which).getServerTag();
                    if (isChecked) mSelected.add(serverTag);
                    else mSelected.remove(serverTag);
                })
                .setView(container)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The typed tag is added to the selection only, not to mTags, trimmed; an
                    // empty field adds nothing.
                    String typed = customTag.getText().toString().trim();
                    if (!typed.isEmpty()) {
                        mSelected.add(typed);
                    }
                    deliver();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private TagElement find(String serverTag) {
        for (TagElement tag : mTags) {
            if (tag.getServerTag() != null && tag.getServerTag().equalsIgnoreCase(serverTag)) {
                return tag;
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_SELECTED_TAGS, new ArrayList<>(mSelected));
        outState.putParcelableArrayList(KEY_TAGS, mTags);
        // The title id is copied from the arguments because, on restore, onCreateDialog reads the
        // saved bundle in place of the arguments.
        outState.putInt(KEY_TEXT_ID, requireArguments().getInt(KEY_TEXT_ID, 0));
    }

    private void deliver() {
        ReturnValueFromAddTagsDialogFragment listener = null;
        // Unlike the note dialog, only the parent fragment and then the activity are asked; if
        // neither implements the interface, the selection is dropped.
        if (getParentFragment() instanceof ReturnValueFromAddTagsDialogFragment) {
            listener = (ReturnValueFromAddTagsDialogFragment) getParentFragment();
        } else if (getActivity() instanceof ReturnValueFromAddTagsDialogFragment) {
            listener = (ReturnValueFromAddTagsDialogFragment) getActivity();
        }
        if (listener != null) {
            listener.updateSelectedTags(new ArrayList<>(mSelected));
        }
    }
}
