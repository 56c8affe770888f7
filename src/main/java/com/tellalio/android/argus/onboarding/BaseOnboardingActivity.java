/*
 * Every onboarding activity registers a local receiver in onCreate and unregisters it in
 * onDestroy, so closeAllOnboardingScreens finishes each one still alive, the sender included.
 * Subclasses supply getNextButton. It is disabled whenever this activity starts another one and
 * enabled again on resume, so it must be non-null by then.
 */
package com.tellalio.android.argus.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base class for the on-boarding screens, so that all of them can be closed
 * at once through a local broadcast.
 */
public abstract class BaseOnboardingActivity extends AppCompatActivity {

  private static final String ACTION_CLOSE_ONBOARDING_SCREENS = "close_all_onboarding_screens";

  /**
   * Preferences key under which subclasses store the class name of the last visited screen.
   */
  public static final String LAST_ACTIVITY = "lastActivity";

  private BroadcastReceiver receiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Matching is case-insensitive, and a null action does not match.
        if (ACTION_CLOSE_ONBOARDING_SCREENS.equalsIgnoreCase(intent.getAction())) {
          finish();
        }
      }
    };

    LocalBroadcastManager
        .getInstance(this)
        .registerReceiver(receiver, new IntentFilter(ACTION_CLOSE_ONBOARDING_SCREENS));
  }

  public void setupFullscreen() {
    // requestWindowFeature only works before content is set, so this must be called before
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    );
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
  }

  public void closeAllOnboardingScreens() {
    // LocalBroadcastManager delivers this later on the main thread, so the caller keeps running
    // before the screens finish.
    LocalBroadcastManager.getInstance(this)
        .sendBroadcast(new Intent(ACTION_CLOSE_ONBOARDING_SCREENS));
  }

  public abstract View getNextButton();

  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
    // Disabled after the start so a second tap cannot launch another screen until this one
    // resumes.
    getNextButton().setEnabled(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getNextButton().setEnabled(true);
  }
}
