package com.tellalio.android.argus;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a recorded route on a Google map in the activity's map container (R.id.map_container): the
 * path is drawn in the activity's color and the camera fits it. The path can be kept in a file
 * (a JSON list of [latitude, longitude] pairs) to survive the screen being re-created.
 */
public class MapContainer {

    private static final String LOG_TAG = "MapContainer";
    private static final String FRAGMENT_TAG = "MapContainer.map";
    private static final float PATH_WIDTH = 8f;
    private static final int BOUNDS_PADDING = 64;

    private final List<LatLng> mPath = new ArrayList<>();
    private ActivityDefinition mActivityDefinition;
    private GoogleMap mMap;
    private int mMapType = GoogleMap.MAP_TYPE_NORMAL;

    public static MapContainer newInstance() {
        return new MapContainer();
    }

    public void setActivityDefinition(ActivityDefinition activityDefinition) {
        mActivityDefinition = activityDefinition;
    }

    /** Reads the path a {@link #saveMapPathToFile()} wrote; an unreadable file leaves it empty. */
    public void readMapPathFromFile(String filePath) {
        mPath.clear();
        if (filePath == null || filePath.isEmpty() || !new File(filePath).exists()) {
            return;
        }
        try {
            List<double[]> points = ObjectMapperProvider.getSharedJsonInstance()
                    .readValue(new File(filePath), new TypeReference<List<double[]>>() { });
            for (double[] point : points) {
                if (point != null && point.length >= 2) {
                    mPath.add(new LatLng(point[0], point[1]));
                }
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "Unreadable map path file " + filePath, e);
        }
    }

    /** Writes the path to a cache file and gives its path; null when it could not be written. */
    public String saveMapPathToFile() {
        List<double[]> points = new ArrayList<>(mPath.size());
        for (LatLng point : mPath) {
            points.add(new double[]{point.latitude, point.longitude});
        }
        File file = new File(AppContextProvider.getContext().getCacheDir(), "map_path_" + System.nanoTime() + ".json");
        try {
            ObjectMapperProvider.getSharedJsonInstance().writeValue(file, points);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not save the map path", e);
            return null;
        }
    }

    /** Puts the map into the activity's map container and draws the path once the map is ready. */
    public void attachMapFragment(int mapType, FragmentManager fragmentManager, boolean skipCentering, Context context) {
        mMapType = mapType;
        Fragment existing = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        SupportMapFragment fragment = existing instanceof SupportMapFragment ? (SupportMapFragment) existing
                : SupportMapFragment.newInstance();
        if (existing == null) {
            fragmentManager.beginTransaction().replace(R.id.map_container, fragment, FRAGMENT_TAG).commitNow();
        }
        fragment.getMapAsync(map -> {
            mMap = map;
            map.setMapType(mMapType);
            drawPath(!skipCentering);
        });
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
        if (mMap != null) {
            mMap.setMapType(mapType);
        }
    }

    private void drawPath(boolean center) {
        if (mMap == null) {
            return;
        }
        mMap.clear();
        if (mPath.isEmpty()) {
            return;
        }
        PolylineOptions line = new PolylineOptions().addAll(mPath).width(PATH_WIDTH);
        if (mActivityDefinition != null) {
            line.color(mActivityDefinition.getIconColor());
        }
        mMap.addPolyline(line);
        if (center) {
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (LatLng point : mPath) {
                bounds.include(point);
            }
            try {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), BOUNDS_PADDING));
            } catch (IllegalStateException e) {
                // the map has no size yet: center on the start instead
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPath.get(0), 15f));
            }
        }
    }
}
