package com.tellalio.android.argus.settings;

import com.tellalio.android.argus.fragments.OptionsFragment;

/**
 * The options list of a settings screen (personal details, units, step counting, ...). The screens
 * place it in their layouts and fill it through {@link SettingsHelper}.
 */
public class SettingsFragment extends OptionsFragment {
}
