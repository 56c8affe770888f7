package com.tellalio.android.argus.calories.fragment;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A fragment of the recipe / custom food editor that saves its content when the toolbar's save
 * action is pressed; the save label and progress bar show the save going on.
 */
public interface OnSaveListener {
    void save(TextView btnSave, ProgressBar progressBar);
}
