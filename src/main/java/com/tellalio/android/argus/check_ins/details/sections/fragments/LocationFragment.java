/*
 * Shows the place name of the oldest check-in in a row with a map-marker icon and a divider, and
 * hides the row when that check-in has no named place. fillData writes the divider and icon colour
 * ids into the argument bundle, onCreate reads them back, and onViewCreated applies them before
 * the first refresh. LocationPresenter formats the text.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.check_ins.details.sections.LocationPresenter;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.List;

/**
 * Fragment to display location for Checkin details view.
 */
public class LocationFragment extends CheckinDetailFragment {
    public static final String TAG = "LocationFragment";
    private static final String DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID";
    private static final String LEFT_ICON_COLOR_ID = "LEFT_ICON_COLOR_ID";

    private TextView textView;
    private CenteredCustomFontView icon;
    private View root;
    private int dividerColorId;
    private int leftIconColorId;
    private LocationPresenter locationPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationPresenter = new LocationPresenter(getActivity());
        // Needs a non-null arguments bundle, such as one filled by fillData; an absent key falls
        // back to divider_dark.
        dividerColorId = getArguments().getInt(DIVIDER_COLOR_ID, R.color.divider_dark);
        leftIconColorId = getArguments().getInt(LEFT_ICON_COLOR_ID, R.color.divider_dark);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_location, container, false);
        icon = root.findViewById(R.id.fragment_location_icon);
        textView = root.findViewById(R.id.fragment_location_textview);
        return root;
    }

    /**
     * Besides returning white, this paints the fragment's view white whenever that view already
     * exists; before then it only returns the colour.
     */
    @Override
    public int getBackgroundColor() {
        View v = getView();
        if (v != null) {
            v.setBackgroundColor(Color.WHITE);
        }
        return Color.WHITE;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.fragment_location_divider).setBackgroundColor(
                ContextCompat.getColor(getActivity(), dividerColorId));
        icon.setTextColor(ContextCompat.getColor(getActivity(), leftIconColorId));
        // The icon is set as text, using the value stored under map_marker in the icon map.
        icon.setText(MaterialDesignIconMap.getInstance().get("map_marker"));

        // The first fill comes after the colours are set, using the check-ins already held by the
        // base class.
        refresh(getCheckIns());
    }

    @Override
    public boolean shouldShowFragment() {
        // For example, a place whose name is "" hides the row just as a missing place does.
        ICheckIn oldestCheckIn = getOldestCheckIn();
        return oldestCheckIn != null && oldestCheckIn.getPlace() != null &&
                !TextUtils.isEmpty(oldestCheckIn.getPlace().getName());
    }

    @Override
    public void refresh(List<ICheckIn> checkins) {
        // root is assigned in onCreateView, so refresh must not run before the view exists.
        if (!shouldShowFragment() || getOldestCheckIn() == null) {
            root.setVisibility(View.GONE);
            return;
        }
        root.setVisibility(View.VISIBLE);
        final ICheckIn oldestCheckIn = getOldestCheckIn();
        final Place place = oldestCheckIn.getPlace();
        locationPresenter.setTagText(textView, place == null ? null : place.getName());
    }

    @Override
    public void fillData(@NonNull Bundle bundle, @NonNull CheckInFragmentsDescriptor data) {
        super.fillData(bundle, data);
        // These keys are the ones onCreate reads; if one side is renamed alone, both colours fall
        // back to divider_dark.
        bundle.putInt(DIVIDER_COLOR_ID, data.getDividerColorId());
        bundle.putInt(LEFT_ICON_COLOR_ID, data.getLeftIconColorId());
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }
}
