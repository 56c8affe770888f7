package com.tellalio.android.argus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.launch.LaunchActivity;

/**
 * Bridge opened when the app learns its install referrer: it keeps the referrer for the main
 * screen and goes on through the launcher, which picks the right first screen.
 */
public class HandleBridgeActivity extends Activity {

    public static final String EXTRA_REFERRER = "referrer";

    /**
     * Opens the bridge for a referrer; usable from a broadcast receiver's context.
     */
    public static void startWithReferrer(String referrer, Context context) {
        MainActivity.setReferrerValue(referrer);
        Intent intent = new Intent(context, HandleBridgeActivity.class);
        intent.putExtra(EXTRA_REFERRER, referrer);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String referrer = getIntent().getStringExtra(EXTRA_REFERRER);
        if (referrer != null && !referrer.isEmpty()) {
            MainActivity.setReferrerValue(referrer);
        }
        startActivity(new Intent(this, LaunchActivity.class));
        finish();
    }
}
