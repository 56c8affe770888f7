/*
 * Second and last sleep-time setup screen. It tints the status bar, recolors its next button the
 * same way as the first step, and on click opens MainActivity and closes itself.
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
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.TintDrawableHelper;

public class SleepTimeSetup2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setup_screen2);

        new TintDrawableHelper(this).setupStatusBarBackgroundFromTheme(this);
        Button nextButton = (Button) findViewById(R.id.nextbtn);

        // The background is read before the listener is attached; the instanceof check further
        // down decides whether this shape can be recolored.
        Drawable nextBtnBackground = nextButton.getBackground();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SleepTimeSetup2.this, MainActivity.class);
                startActivity(intent);
                // The first step already finished itself, so closing this one leaves neither setup
                // screen behind MainActivity on the back stack.
                SleepTimeSetup2.this.finish();
            }
        });

        if (nextBtnBackground instanceof GradientDrawable) {
            int c = ContextCompat.getColor(this, R.color.nextbtn);
            ((GradientDrawable)nextBtnBackground).setColor(c);
        }

    }

}
