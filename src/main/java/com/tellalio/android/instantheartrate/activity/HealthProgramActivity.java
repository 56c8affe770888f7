/*
 * Lists the health_programs strings as plain rows under a close icon. Tapping a row returns its
 * text as EXTRA_PROGRAM with RESULT_OK and finishes. Closing finishes without setting a result, so
 * the caller receives RESULT_CANCELED.
 */
package com.tellalio.android.instantheartrate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/** The health programs to choose from: the chosen one is the result ({@link #EXTRA_PROGRAM}). */
public class HealthProgramActivity extends AppCompatActivity {
    public static final String EXTRA_PROGRAM = "program";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_program_list);
        CenteredCustomFontView close = findViewById(R.id.cross);
        // The close glyph is text taken from the icon map and drawn by the custom font view.
        close.setText(ArgusIconMap.getInstance().get("close"));
        close.setOnClickListener(view -> finish());
        String[] programs = getResources().getStringArray(R.array.health_programs);
        ListView list = findViewById(R.id.health_program_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, programs));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the same array the adapter shows, so the extra is exactly the
            // tapped text.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PROGRAM, programs[position]));
            finish();
        });
    }
}
