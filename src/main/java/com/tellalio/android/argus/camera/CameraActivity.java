/*
 * Full-screen host for Camera2BasicFragment. start puts the meal extra on the intent (null from
 * the one-argument form), and onCreate reads it and passes it to the fragment. Back navigation
 * opens the main menu before finishing.
 */
package com.tellalio.android.argus.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MainActivity;

public class CameraActivity extends AppCompatActivity
{

  public static void start(Context context)
  {
    start(context, null);
  }

  public static void start(Context context, String meal)
  {
    Intent starter = new Intent(context, CameraActivity.class);
    starter.putExtra("meal", meal);

    context.startActivity(starter);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Runs before setContentView because window features must be requested before content is set.
    setupFullscreen();
    setContentView(R.layout.activity_camera);
    String meal = getIntent().getStringExtra("meal");
    replaceFragment(Camera2BasicFragment.newInstance(meal));
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  private void replaceFragment(Fragment fragment)
  {
    // replace swaps out any fragment already in the container, and commitAllowingStateLoss does
    // not throw if state has already been saved.
    getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss();
  }

  private void setupFullscreen()
  {
    // hide the title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // hide the status bar and other OS-level chrome
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override
  public void onBackPressed()
  {
    // Back always goes to the main menu with 0 rather than to the previous screen.
    MainActivity.start(this, 0);
    finish();
  }

}
