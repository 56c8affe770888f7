/*
 * Builds the developer settings screen entirely in code: a text field with a save button for the
 * API server address, and three check boxes. Each check box writes its switch to
 * SecretSettingsPreferences as soon as it changes, and the gzip one also updates the API
 * singleton. The server field takes effect only when Save is pressed. saveServer then checks the
 * input, stores it, and reads the stored address back, so the field and the client show what was
 * kept.
 */
package com.tellalio.android.argus.secret_settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.api.API;

/**
 * The developer settings: the API server address and the debug switches kept by
 * {@link SecretSettingsPreferences}.
 */
public class SecretSettingsFragment extends Fragment {

    public static SecretSettingsFragment newInstance() {
        return new SecretSettingsFragment();
    }

    /**
     * A field because saveServer reads it from the button's click listener; it is set in
     * onCreateView, so saveServer can only run once the view exists.
     */
    private EditText mServerEditText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        final SecretSettingsPreferences preferences = SecretSettingsPreferences.getInstance(context);
        // Converts 16 density-independent pixels to pixels, e.g. 16 × 2.0 = 32 px on a screen with
        // density 2.0.
        final int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);

        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        final TextView serverLabel = new TextView(context);
        serverLabel.setText("API server");
        root.addView(serverLabel);

        mServerEditText = new EditText(context);
        mServerEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        mServerEditText.setText(preferences.getServerUri().toString());
        root.addView(mServerEditText);

        final Button saveButton = new Button(context);
        saveButton.setText("Save server");
        saveButton.setOnClickListener(v -> saveServer(preferences));
        root.addView(saveButton);

        final CheckBox gzipCheckBox = new CheckBox(context);
        gzipCheckBox.setText("Compress server content (gzip)");
        gzipCheckBox.setChecked(preferences.isServerGZIPContentEnabled());
        // Saves the choice and also passes it to API.getInstance(), so the stored value and the
        // running client agree without a restart.
        gzipCheckBox.setOnCheckedChangeListener((button, checked) -> {
            preferences.setServerGZIPContentEnabled(checked);
            API.getInstance().setServerGZIPContentEnabled(checked);
        });
        root.addView(gzipCheckBox);

        final CheckBox syncNotificationCheckBox = new CheckBox(context);
        syncNotificationCheckBox.setText("Show sync notification");
        syncNotificationCheckBox.setChecked(preferences.isSyncNotificationEnabled());
        // Here and for instrumentation below, the switch is only written to preferences; nothing
        // in this fragment passes it to another component.
        syncNotificationCheckBox.setOnCheckedChangeListener((button, checked) -> preferences.setSyncNotificationEnabled(checked));
        root.addView(syncNotificationCheckBox);

        final CheckBox instrumentationCheckBox = new CheckBox(context);
        instrumentationCheckBox.setText("Debug instrumentation");
        instrumentationCheckBox.setChecked(preferences.isDebugInstrumentationEnabled());
        instrumentationCheckBox.setOnCheckedChangeListener((button, checked) -> preferences.setDebugInstrumentationEnabled(checked));
        root.addView(instrumentationCheckBox);

        return root;
    }

    /**
     * Stores the address (an empty one restores the default) and points the API client at it.
     */
    private void saveServer(SecretSettingsPreferences preferences) {
        // Trimmed, so a field holding only spaces takes the empty path and stores null.
        final String text = mServerEditText.getText().toString().trim();
        Uri uri = null;
        if (!text.isEmpty()) {
            uri = Uri.parse(text);
            // An address with no scheme, such as host/path, parses as relative and is refused with
            // a toast; preferences and the API client are left unchanged.
            if (uri.isRelative()) {
                Toast.makeText(getContext(), "Not an absolute address", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Null is passed for an empty field. The address is then read back from preferences, so
        // the API client and the field both get what preferences now return rather than the raw
        // input.
        preferences.setServerUri(uri);
        final Uri serverUri = preferences.getServerUri();
        API.getInstance().setServerUri(serverUri);
        mServerEditText.setText(serverUri.toString());
        Toast.makeText(getContext(), "Server saved; restart the app to apply it everywhere", Toast.LENGTH_SHORT).show();
    }
}
