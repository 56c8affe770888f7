/*
 * Fragment side of the totals insights screen: it builds the presenter in onCreate, hands it the
 * list and the load button click, and exposes setters the presenter can drive to show the starting
 * date, the button state and a spinner. The presenter must exist before onCreateView, which
 * onCreate guarantees, and it is told about destruction before the fragment itself.
 */
package com.tellalio.android.argus.insights.totals;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;

public class TotalInsightsFragment extends Fragment implements TotalInsightsScreen {
    private TotalInsightsPresenter presenter;

    private Button loadMoreData;
    private TextView includesDataSince;
    private View spinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TotalInsightsPresenter(this);
        presenter.onCreate();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_total_insights, container, false);
        RecyclerView totalsList = root.findViewById(R.id.totals_list);
        presenter.setUpList(totalsList);
        loadMoreData = root.findViewById(R.id.btn_load_all_data);
        loadMoreData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadAllData();
            }
        });
        includesDataSince = root.findViewById(R.id.txt_includes_data);
        spinner = root.findViewById(R.id.spinner);

        // Called last, after every view field below is assigned, since the screen setters
        // dereference those fields.
        presenter.onCreateView();
        return root;
    }

    @Override
    public void setIncludesDataSince(String date) {
        // The string resource is used as a format pattern with the date as its single argument.
        String since = String.format(getString(R.string.includes_data_since), date);
        includesDataSince.setText(since);
    }

    @Override
    public void setLoadButtonEnabled(boolean isEnabled) {
        loadMoreData.setEnabled(isEnabled);
    }

    @Override
    public void setLoadButtonCaption(int caption) {
        String text = getString(caption);
        loadMoreData.setText(text);
    }

    @Override
    public void showSpinner(boolean isShown) {
        // Spinner and load button are shown in turn: while loading, the button is removed, and
        // when loading ends it comes back.
        int spinnerVisibility = isShown ? View.VISIBLE : View.GONE;
        int loadButtonVisibility = isShown ? View.GONE : View.VISIBLE;
        spinner.setVisibility(spinnerVisibility);
        loadMoreData.setVisibility(loadButtonVisibility);
    }
}
