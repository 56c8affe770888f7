package com.tellalio.android.instantheartrate.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.CaloriesManager;

/**
 * The heart-health step after the calorie setup: the daily limits of cholesterol and of sodium, each shown when the
 * setup asked for it.
 */
public class CholesterolActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cholesterol);
        Bundle extras = getIntent().getExtras();
        boolean cholesterol = extras != null && extras.getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW);
        boolean sodium = extras != null && extras.getBoolean(CaloriesManager.SHOW_SODIUM_VIEW);
        findViewById(R.id.cholesterol_view).setVisibility(cholesterol ? View.VISIBLE : View.GONE);
        findViewById(R.id.sodium_view).setVisibility(sodium ? View.VISIBLE : View.GONE);
        findViewById(R.id.cholesterol_done).setOnClickListener(v -> finish());
    }
}
