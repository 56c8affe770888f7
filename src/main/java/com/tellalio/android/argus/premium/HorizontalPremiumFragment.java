/*
 * Fragment that shows one page of premium texts taken from a list of maps. newInstance puts the
 * page index and the list into the fragment arguments, and puts the URL into a static field shared
 * by all instances. onCreate reads the arguments back, and onCreateView fills header, title and
 * subtitle from the map at that index; any view whose key is absent keeps its inflated text.
 */
package com.tellalio.android.argus.premium;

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


    private static final String ARGUMENT = "index";
    private static final String PREMIUM_PAGES = "PremiumPages";
    private static final String KEY_TITLE = "title";
    private static final String KEY_HEADER = "header";
    private static final String KEY_SUBTITLE = "subtitle";

    private int indexNumber;
    private ArrayList<HashMap<String, Object>> premiumPages;

    @BindView(R.id.header)
    protected TextView header;
    @BindView(butterknife.R.id.title)
    protected TextView title;
    @BindView(R.id.subtitle)
    protected TextView subtitle;
    /**
     * Static, so each newInstance call replaces it for every instance; it is not part of the
     * arguments bundle.
     */
    static String premiumBaseUrl;

    public static HorizontalPremiumFragment newInstance(String url, int index, ArrayList<HashMap<String, Object>> pages){
        HorizontalPremiumFragment fragment = new HorizontalPremiumFragment();
        Bundle args = new Bundle();
        premiumBaseUrl = url;
        args.putInt(ARGUMENT, index);
        // Stored as Serializable, so the list's maps and values must be serializable whenever the
        // arguments bundle is saved.
        args.putSerializable(PREMIUM_PAGES, pages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index defaults to 1 when the fragment has no arguments.
        indexNumber = getArguments() != null ? getArguments().getInt(ARGUMENT) : 1;
        premiumPages = (ArrayList<HashMap<String, Object>>) getArguments().getSerializable(PREMIUM_PAGES) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.tellalio.android.argus.R.layout.cell_horizontal_view, container, false);
        ButterKnife.bind(this, view);

        if(premiumPages != null){
            // indexNumber must be below premiumPages.size(), otherwise ArrayList.get throws.
            HashMap<String, Object> map = premiumPages.get(indexNumber);
            if(map != null){
                // Each key is optional and its value's toString is shown, so a number such as 3
                // appears as "3".
                if(map.containsKey(KEY_TITLE)){
                    title.setText(map.get(KEY_TITLE).toString());
                }
                if(map.containsKey(KEY_HEADER)){
                    header.setText(map.get(KEY_HEADER).toString());
                }
                if(map.containsKey(KEY_SUBTITLE)){
                    subtitle.setText(map.get(KEY_SUBTITLE).toString());
                }
            }
        }
        return view;
    }
}
