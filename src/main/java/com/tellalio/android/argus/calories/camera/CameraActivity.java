/*
 * Hosts the camera fragment full screen, handing it a meal label and an optional calorie check-in
 * taken from the launch intent. start packs both values into the intent, and onCreate reads them
 * back and installs Camera2BasicFragment under a fixed tag. onActivityResult uses that tag to
 * forward results to the fragment. Back press leaves for MainActivity in a fresh task instead of
 * popping the stack.
 */
package com.tellalio.android.argus.calories.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.viewpagerindicator.UiUtils;

public class CameraActivity extends AppCompatActivity {

    /**
     * The same tag is used when adding the fragment and when finding it for results, so the two
     * must match.
     */
    private static final String CAMERA_TAG = "Camera2BasicFragment";

    private CheckIn mCheckin;

    public CheckIn getCheckin() {
        return mCheckin;
    }

    public void setCheckin(CheckIn mCheckin) {
        this.mCheckin = mCheckin;
    }

    public static void start(Context context) {
        // Both extras are null, so the fragment gets no meal and no check-in.
        start(context, null, null);
    }

    public static void start(Context context, String meal, CheckIn checkIn) {
        // A null check-in is accepted; a non-null one whose type is not consumedcalories throws
        // before any intent is built.
        if (checkIn != null && !"consumedcalories".equals(checkIn.getType())){
            throw new RuntimeException("CameraActivity require checkin type consumedcalories, not: " + checkIn.getType());
        }
        Intent i = new Intent(context, CameraActivity.class);
        i.putExtra("meal", meal);
        // The cast selects the Parcelable overload of putExtra; a null check-in is stored as null
        // and read back as null in onCreate.
        i.putExtra("checkin", (android.os.Parcelable) checkIn);

        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setupFullscreen(this);
        setContentView(R.layout.activity_camera);
        String meal = getIntent().getStringExtra("meal");
        setCheckin((CheckIn) getIntent().getParcelableExtra("checkin"));
        replaceFragment(Camera2BasicFragment.newInstance(meal, getCheckin()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void replaceFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the replace run even after state has been saved, at the
        // cost of that transaction not surviving a restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, CAMERA_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Intent openMainActivity = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK wipes the current task, so back lands on a fresh MainActivity
        // rather than whatever was below.
        openMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(openMainActivity);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If no fragment with the tag is attached, the result is dropped.
        Fragment f = getSupportFragmentManager().findFragmentByTag(CAMERA_TAG);
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
