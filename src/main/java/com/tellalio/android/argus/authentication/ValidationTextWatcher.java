package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.UiUtils;

/**
 * Watches the fields of a sign-in or sign-up form and enables its submit button only while every
 * field has text; the button's colour follows (blue while disabled, the button colour when
 * enabled). The fields' contents are checked in detail when the form is sent.
 */
public class ValidationTextWatcher implements TextWatcher {

    private final View submitButton;
    private final Context context;
    private final EditText[] fields;

    public ValidationTextWatcher(View submitButton, Context context, EditText... fields) {
        this.submitButton = submitButton;
        this.context = context;
        this.fields = fields;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (submitButton == null) {
            return;
        }
        boolean complete = allFieldsFilled();
        submitButton.setEnabled(complete);
        submitButton.setClickable(complete);
        if (context != null && submitButton instanceof ViewGroup) {
            UiUtils.changeDrawableBackground((ViewGroup) submitButton, context,
                    complete ? R.color.buttonColor : R.color.blue_background_color);
        }
    }

    private boolean allFieldsFilled() {
        for (EditText field : fields) {
            if (field == null || field.getText() == null || field.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
