/*
 * First screen of the two-step sleep-time setup. It tints the status bar, clears the first-launch
 * flag kept by SleepTimeParameters, and makes its next button open SleepTimeSetup2.
 */
package com.tellalio.android.argus.sleeptime_setup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.sleeptime.SleepTimeParameters;

public class SleepTimeSetup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setup_screen);

        new TintDrawableHelper(this).setupStatusBarBackgroundFromTheme(this);
        SleepTimeParameters sleepTimeParameters = new SleepTimeParameters(this);
        // The flag is cleared once here, so any later read of isFirstLaunch treats this screen as
        // already shown; if the flag is already false, nothing is written.
        if (sleepTimeParameters.isFirstLaunch()) {
            sleepTimeParameters.setIsFirstLaunch(false);
        }
        Button nextButton = (Button) findViewById(R.id.nextbtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sleeptimeSetupIntent = new Intent(SleepTimeSetup.this, SleepTimeSetup2.class);
                startActivity(sleeptimeSetupIntent);
                // Finishing removes this screen from the back stack, so pressing Back in the
                // second step does not come back here.
                SleepTimeSetup.this.finish();
            }
        });

        Drawable nextBtnBackground = nextButton.getBackground();
        // Only a GradientDrawable background can be recolored through setColor; any other kind of
        // background keeps the color set in the layout.
        if (nextBtnBackground instanceof GradientDrawable) {
            int c = ContextCompat.getColor(this, R.color.nextbtn);
            ((GradientDrawable)nextBtnBackground).setColor(c);
        }
    }

}
