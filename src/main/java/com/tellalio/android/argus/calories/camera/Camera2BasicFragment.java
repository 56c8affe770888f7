/*
 * Adapts the general camera fragment to the calories diary: newInstance packs the meal and
 * check-in into the arguments, and setupPresenter puts a calories presenter behind the parent's
 * presenter field. Every parent presenter call except tab selection is forwarded to that calories
 * presenter. Picked foods also go to it, together with the meal. addSelectedFood needs
 * setupPresenter to have run first, because caloriesPresenter stays null until then.
 */
package com.tellalio.android.argus.calories.camera;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;

import java.io.File;

/**
 * Camera screen of the calories diary: the camera screen of {@code camera.Camera2BasicFragment}
 * (its view fields are the ones this class's binding sets), whose photos and foods go into the
 * calories check-in given to newInstance (today's when none is given) through the calories
 * CameraPresenter.
 */
public class Camera2BasicFragment extends com.tellalio.android.argus.camera.Camera2BasicFragment
        implements CameraContract.View {

    private CameraContract.Presenter caloriesPresenter;

    public static Camera2BasicFragment newInstance(String meal, CheckIn checkin)
    {
        Bundle args = new Bundle();
        args.putString("meal", meal);
        args.putParcelable("checkin", checkin);
        Camera2BasicFragment fragment = new Camera2BasicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupPresenter()
    {
        // Without arguments, checkin keeps whatever value the inherited field already holds.
        if (getArguments() != null)
        {
            checkin = getArguments().getParcelable("checkin");
        }
        caloriesPresenter = new CameraPresenter(this, getActivity(), meal, checkin);
        presenter = new com.tellalio.android.argus.camera.CameraContract.Presenter() {
            @Override
            public void onFlashOptionChanged() {
                caloriesPresenter.onFlashOptionChanged();
            }

            // Tab changes are ignored here and are not passed to the calories presenter.
            @Override
            public void onTabSelected(int position, Context context) {
            }

            @Override
            public void onChoosePhoto() {
                caloriesPresenter.onChoosePhoto();
            }

            @Override
            public void onFileChoosen(Uri data) {
                caloriesPresenter.onFileChoosen(data);
            }

            @Override
            public void onCameraReady() {
                caloriesPresenter.onCameraReady();
            }

            @Override
            public void onPhotoTaken(File file) {
                caloriesPresenter.onPhotoTaken(file);
            }

            @Override
            public void onDestroy() {
                caloriesPresenter.onDestroy();
            }
        };
    }

    @Override
    protected void addSelectedFood(DataWrapper dw)
    {
        // Passes the fragment's meal along with the chosen food.
        caloriesPresenter.addSelectedFood(meal, dw);
    }
}
