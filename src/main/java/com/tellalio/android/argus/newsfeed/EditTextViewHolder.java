/*
 * Builds the reusable comment-entry row of a news-feed post. inflate wires a styled hint, the
 * caller's text watcher, the post-button listener and a focus guard, and getView resets the field
 * for each post. The guard reads the profile field at focus time, so updateUser changes its
 * outcome without re-inflating. inflate must run first, because every other member uses the views
 * it sets.
 */
package com.tellalio.android.argus.newsfeed;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.settings.SocialSettingsActivity;
import com.tellalio.android.argus.utils.CustomTypefaceSpan;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class EditTextViewHolder {
    private UserProfile profile;
    private View view;
    private EditText editText;
    private View postButton;

    public EditTextViewHolder() {
    }

    public EditText getEditText() {
        return editText;
    }

    public void updateUser(UserProfile profile){
        // Only swaps the profile that the focus guard checks; the views are left as they are.
        this.profile = profile;
    }
    public void inflate(LayoutInflater inflater, TextWatcher valueWatcher, View.OnClickListener onClickListener, Typeface mFontOpensans, UserProfile profile) {
        this.profile = profile;
        view = inflater.inflate(R.layout.type_edit_text, null);
        editText = (EditText) view.findViewById(R.id.expandable_child_row_newsfeed_edit_text);
        SpannableString hint =
                new SpannableString(view.getResources().getString(R.string.write_a_comment));
        hint.setSpan(new RelativeSizeSpan(0.8f), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
        hint.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.hint_color)), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// set color
        hint.setSpan(new CustomTypefaceSpan(mFontOpensans), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// set TypefaceSpan

        editText.setHint(hint);
        editText.addTextChangedListener(valueWatcher);
        CenteredCustomFontView iconHolder = (CenteredCustomFontView) view.findViewById(R.id.expandable_child_row_newsfeed_icon);
        iconHolder.setText(ArgusIconMap.getInstance().get("newsfeed_chat"));
        this.postButton = view.findViewById(R.id.button);
        postButton.setOnClickListener(onClickListener);
        // The lambda parameter view is the EditText, while this.view is the inflated row. Focus
        // moves off the field and onto the row before the settings screen starts, so the field
        // does not stay focused.
        editText.setOnFocusChangeListener((view, focused) -> {
            if (focused && SocialSettingsActivity.Companion.shouldShowSocialSetupActivity(this.profile)) {
                view.clearFocus();
                this.view.requestFocus();
                view.clearFocus();

                SocialSettingsActivity.Companion.start(view.getContext());
            }
        });
    }

    public View getView(String postId) {
        // Clearing the text and retagging with postId lets one row serve any post; the post id is
        // stored on the field's tag for later readers.
        editText.setText("");
        editText.setTag(postId);
        return view;
    }

    public View getPostButton() {
        return postButton;
    }

}
