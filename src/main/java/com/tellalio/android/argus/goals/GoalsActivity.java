/*
 * Hosts the goals list screen. start() launches it single-top. onCreate adds a GoalsFragment to
 * the shared container only on first creation and sets up the toolbar with a back arrow, tinted
 * text and icons, a hidden progress bar and the goals title.
 */
package com.tellalio.android.argus.goals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;

public class GoalsActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, GoalsActivity.class);
        // Single-top reuses an instance already at the top of the task instead of stacking another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        if (savedInstanceState == null) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This runs only on first creation; on recreation the restored fragment is kept.
        transaction.replace(R.id.activity_with_fragment_container, GoalsFragment.newInstance());
        // commitAllowingStateLoss still commits if the state was already saved; the price is that
        // the transaction can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_menu_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(view -> {
            // Back navigation is triggered only while the activity is not finishing.
            if(ContextUtils.isNotFinishing(this))
            onBackPressed();
        });
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, R.color.default_toolbar_font_color));
        // INVISIBLE hides the shared layout's progress bar but keeps its space in the toolbar.
        toolbar.findViewById(R.id.activity_with_fragment_progressbar).setVisibility(View.INVISIBLE);
        TextView textView = (TextView) toolbar.findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        textView.setText(getString(R.string.goals_toolbar_textview_text));
    }
}
