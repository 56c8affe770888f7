/*
 * Shows one page of a horizontal premium carousel and fills a title, a header and a subtitle from
 * a map chosen by index. The page list and the index travel in the fragment arguments; onCreate
 * reads them, and onCreateView copies whichever of the three keys the selected map contains into
 * the bound TextViews. The single-argument newInstance passes no pages, so a fragment made that
 * way keeps the layout's own texts.
 */
package com.tellalio.android.argus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.caloriesbuddy.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalPremiumFragment extends Fragment {
    /**
     * Static, so each call of the three-argument newInstance overwrites the value for every
     * instance.
     */
    static String premiumBaseUrl;
    private ArrayList<HashMap<String, Object>> premiumPages;

    @BindView(R.id.title)
    protected TextView title;
    @BindView(R.id.header)
    protected TextView header;
    @BindView(R.id.subtitle)
    protected TextView subtitle;

    private static final String ARGUMENT = "index";
    private static final String PREMIUM_PAGES = "PremiumPages";
    private static final String KEY_TITLE = "title";
    private static final String KEY_HEADER = "header";
    private static final String KEY_SUBTITLE = "subtitle";

    private int indexNumber;

    public static HorizontalPremiumFragment newInstance(String baseUrl, int index,
                                                        ArrayList<HashMap<String, Object>> pages) {
        HorizontalPremiumFragment f = new HorizontalPremiumFragment();
        Bundle args = new Bundle();
        // Stored in the static field, not in args, so it is not part of the saved arguments.
        premiumBaseUrl = baseUrl;
        args.putInt(ARGUMENT, index);
        // The list must be serializable to go into the Bundle; any value in the maps is later
        // shown through toString.
        args.putSerializable(PREMIUM_PAGES, pages);
        f.setArguments(args);
        return f;
    }

    public static HorizontalPremiumFragment newInstance(int index) {
        HorizontalPremiumFragment f = new HorizontalPremiumFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT, index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the index falls back to 1.
        indexNumber = getArguments() != null ? getArguments().getInt(ARGUMENT) : 1;
        premiumPages = (ArrayList<HashMap<String, Object>>) getArguments().getSerializable(PREMIUM_PAGES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cell_horizontal_view, container, false);
        ButterKnife.bind(this, view);
        if (premiumPages != null) {
            // indexNumber must be a valid position in premiumPages, or get throws
            // IndexOutOfBoundsException.
            HashMap<String, Object> premiumText = premiumPages.get(indexNumber);
            if (premiumText != null) {
                // Each field is set only when its key is present; a missing key leaves the
                // layout's text in place.
                if (premiumText.containsKey(KEY_TITLE)) {
                    title.setText(premiumText.get(KEY_TITLE).toString());
                }
                if (premiumText.containsKey(KEY_HEADER)) {
                    header.setText(premiumText.get(KEY_HEADER).toString());
                }

                if (premiumText.containsKey(KEY_SUBTITLE)) {
                    subtitle.setText(premiumText.get(KEY_SUBTITLE).toString());
                }
            }
        }
        return view;

    }
}
