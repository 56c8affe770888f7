/*
 * Shows a check-in's route on a full-screen map with a toggle between normal and satellite views.
 * Its settings arrive as intent extras or, after recreation, from saved state under the same keys,
 * so onCreate reads both sources the same way. The activity's type and subtype select an
 * ActivityDefinition that colors the toolbar, the status bar and the toggle button. The route
 * travels through a file path: onSaveInstanceState writes the route to a file and stores the path,
 * and onCreate reads it back into a new MapContainer.
 */
package com.tellalio.android.argus.check_ins;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.MapContainer;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.FillingView;
import com.google.android.gms.maps.GoogleMap;

/**
 * Full screen map activity.
 */
public class FullScreenMapActivity extends AppCompatActivity {

    private static final String LOG_TAG = "FullScreenMapActivity";

    /**
     * These keys are used both for launch extras and for saved state. The map type value is a
     * GoogleMap map type constant.
     */
    public static final String INTENT_EXTRA_KEY_MAP_TYPE = "MapType";
    public static final String INTENT_EXTRA_KEY_SUBTYPE = "Subtype";
    public static final String INTENT_EXTRA_KEY_TYPE = "Type";


    public static final String INTENT_EXTRA_KEY_MAP_FILE_PATH = "MapFilePath";

    private String mSubtype;
    private String mType;
    private MapContainer mMapContainer;

    private ActivityDefinition mActivityDefinition;

    private FillingView mToolbar;

    private ToggleButton mMapTypeToggleButton;

    /**
     * Kept in step with the toggle so that saved state restores the type last chosen.
     */
    private int mMapType;

    // ---------- Lifecycle events -----------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_sceen_map);
        mToolbar = (FillingView) findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_main);
        mMapTypeToggleButton = (ToggleButton) findViewById(R.id.toggle_button_map_type_view);
        if (savedInstanceState == null) {
            // Saved state takes priority over launch extras. With neither there is nothing to
            // show, and the early return stops the null bundle from being read.
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState == null) {
            finish();
            return;
        }
        // Missing keys fall back to a normal map for an activity of subtype running.
        final int mapType = savedInstanceState.getInt(INTENT_EXTRA_KEY_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
        this.mMapType = mapType;
        this.mType = savedInstanceState.getString(INTENT_EXTRA_KEY_TYPE, "activity");
        this.mSubtype = savedInstanceState.getString(INTENT_EXTRA_KEY_SUBTYPE, "running");
        this.mActivityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(this.mType,
                this.mSubtype);

        String mapFilePath = "";
        if (savedInstanceState.containsKey(INTENT_EXTRA_KEY_MAP_FILE_PATH)) {
            mapFilePath = savedInstanceState.getString(INTENT_EXTRA_KEY_MAP_FILE_PATH, null);
        }

        this.mMapContainer = MapContainer.newInstance();
        this.mMapContainer.setActivityDefinition(this.mActivityDefinition);
        // A saved path entry holding null skips reading a route.
        if (mapFilePath != null) {
            this.mMapContainer.readMapPathFromFile(mapFilePath);
        }

        boolean skipCentering = false;
        this.mMapContainer.attachMapFragment(mapType, getSupportFragmentManager(), skipCentering, this);
        initBackArrow();
        initColorTheme();

        TintDrawableHelper drawableHelper = new TintDrawableHelper(this);
        Drawable drawable = drawableHelper.getControlDrawable(null, this.mActivityDefinition.getIconColor(),
                this.mActivityDefinition.getIconColor(), R.drawable.button_mask_with_shadows, PorterDuff.Mode.MULTIPLY);
        this.mMapTypeToggleButton.setBackground(drawable);
        // Checked means satellite, so the button starts in step with the map type just attached.
        this.mMapTypeToggleButton.setChecked(mapType == GoogleMap.MAP_TYPE_SATELLITE);
        this.mMapTypeToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The field is updated first so onSaveInstanceState stores the new type, and then the
            // live map is changed.
            FullScreenMapActivity.this.mMapType = isChecked ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
            FullScreenMapActivity.this.mMapContainer
                    .setMapType(FullScreenMapActivity.this.mMapType);
        });

    }

    private void initColorTheme() {
        mToolbar.setBackgroundColor(DetailsBackgroundColorResolver.getBackgroundColor(mActivityDefinition)); //TODO not needed
        mToolbar.setBackgroundColor(Color.TRANSPARENT);

        // The toolbar background ends up transparent, and its color is given through setColor. The
        // status bar receives colors resolved from the same activity definition.
        mToolbar.setColor(DetailsBackgroundColorResolver.getToolbarColor(mActivityDefinition));

        ColorUtils.setStatusBarColor(FullScreenMapActivity.this,
                DetailsBackgroundColorResolver.getStatusBarColorForLollipop(mActivityDefinition),
                DetailsBackgroundColorResolver.getToolbarColor(mActivityDefinition));

        ColorUtils.setToolbarTextAndIconColors(mToolbar, Color.WHITE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveMapPathToFile writes the route out and returns the file path, which onCreate reads
        // back after recreation.
        outState.putString(INTENT_EXTRA_KEY_MAP_FILE_PATH, this.mMapContainer.saveMapPathToFile());
        outState.putString(INTENT_EXTRA_KEY_TYPE, this.mType);
        outState.putString(INTENT_EXTRA_KEY_SUBTYPE, this.mSubtype);
        outState.putInt(INTENT_EXTRA_KEY_MAP_TYPE, this.mMapType);
    }

    // ---------- private helper methods -----------------------------

    private void initBackArrow() {
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The back arrow behaves like the system back button.
        mToolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
    }
}
