/*
 * Shows the last-chance layout with a close icon that just finishes. The offer button opens the
 * premium purchase screen and finishes this one, so going back from the purchase screen does not
 * return here.
 */
package com.tellalio.android.instantheartrate.activity;

import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/** The last-chance premium offer, shown again every few days: its button opens the purchase screen. */
public class LastChanceActivity extends BasePremiumActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihr_last_chance);
        CenteredCustomFontView close = findViewById(R.id.cross);
        close.setText(ArgusIconMap.getInstance().get("close"));
        close.setOnClickListener(view -> finish());
        findViewById(R.id.last_chance_button).setOnClickListener(view -> {
            PremiumPurchaseActivity.start(this);
            // Finishing right after starting the purchase screen drops this screen from the back
            // stack.
            finish();
        });
    }
}
