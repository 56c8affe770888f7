/*
 * Activity shell for the insights screen: it sets the layout, gives the toolbar a back arrow, and
 * makes both that arrow and the title text act as the back button.
 */
package com.tellalio.android.argus.main_menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tellalio.android.argus.R;

public class InsightsActivity extends AppCompatActivity {
    /**
     * One listener shared by the toolbar navigation icon and the title, so both go back the same
     * way.
     */
    private View.OnClickListener backButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insights);

        Toolbar toolbar = findViewById(R.id.main_menu_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(backButtonClickListener);

        TextView titleTextView = findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        titleTextView.setText(getString(R.string.insights_caption));
        titleTextView.setOnClickListener(backButtonClickListener);
        // The progress bar in the layout is hidden once the screen is built.
        findViewById(R.id.activity_with_fragment_progressbar).setVisibility(View.GONE);
    }
}
