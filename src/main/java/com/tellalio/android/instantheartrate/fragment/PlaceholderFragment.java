/*
 * Builds one page of the premium offer pager from a map of page data carried in the fragment's
 * arguments. newInstance stores the section number and the map in the arguments and keeps the
 * callback in a field. onCreateView reads the map back, fills in the title and description, and
 * wires the button to pass the product id and the event map to the callback. Missing data never
 * causes a failure: an absent map reads as empty, and absent keys read as empty text.
 */
package com.tellalio.android.instantheartrate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;

import java.util.HashMap;

/**
 * One page of the premium offer pager: the page's title and description from the app settings' page data, and a
 * button that hands the page's product and events to the pager's {@link GetPremiumHealthBundle}.
 */
public class PlaceholderFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_PAGE_DATA = "page_data";

    private GetPremiumHealthBundle mCallback;

    public static PlaceholderFragment newInstance(int sectionNumber, HashMap<String, Object> pageData,
                                                  GetPremiumHealthBundle callback) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable(ARG_PAGE_DATA, pageData);
        fragment.setArguments(args);
        // The callback lives only in this field and not in the arguments. A fragment that the
        // system recreates from its arguments therefore has a null callback, and its button does
        // nothing.
        fragment.mCallback = callback;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_health_page, container, false);
        HashMap<String, Object> data = pageData();
        ((TextView) view.findViewById(R.id.premium_page_title)).setText(text(data, "title"));
        ((TextView) view.findViewById(R.id.premium_page_description)).setText(text(data, "description"));
        view.findViewById(R.id.premium_page_button).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onPremiumClick(text(data, "productId"), eventLog(data));
            }
        });
        return view;
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> pageData() {
        Object data = getArguments() != null ? getArguments().getSerializable(ARG_PAGE_DATA) : null;
        // Anything that is not a HashMap, including absent arguments, becomes an empty map, so the
        // text lookups return empty strings instead of failing.
        return data instanceof HashMap ? (HashMap<String, Object>) data : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> eventLog(HashMap<String, Object> data) {
        Object events = data.get("facebook-events");
        // Returns null when the events entry is missing or is not a map, and the callback then
        // receives null.
        return events instanceof HashMap ? (HashMap<String, Object>) events : null;
    }

    private static String text(HashMap<String, Object> data, String key) {
        Object value = data.get(key);
        // Values that are not strings are shown through toString, so a number 3 becomes "3". A
        // missing key gives an empty string.
        return value != null ? value.toString() : "";
    }
}
