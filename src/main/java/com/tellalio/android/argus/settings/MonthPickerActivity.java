/*
 * Shows the months given to startForResult as a single-choice list and returns the tapped month as
 * the result. The months travel as a serializable ArrayList extra and are sorted newest first by
 * MonthAndYear's ordering. A preselected month that equals a listed one is shown checked. Tapping
 * any row, even the checked one, sets RESULT_OK and finishes.
 */
package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick one of the given months (newest first); the pick comes back as the result
 * ({@link MonthAndYear#fromIntent(Intent)}).
 */
public class MonthPickerActivity extends AppCompatActivity {

    /**
     * The caller matches this in onActivityResult.
     */
    public static final int REQUEST_CODE = 0x4d50;

    private static final String EXTRA_MONTHS = "months";
    private static final String EXTRA_PRESELECTED = "preselected";

    public static void startForResult(Activity activity, List<MonthAndYear> months, MonthAndYear preselected) {
        Intent intent = new Intent(activity, MonthPickerActivity.class);
        // Copying into an ArrayList makes the extra Serializable for any List, and the caller's
        // list is never reordered.
        intent.putExtra(EXTRA_MONTHS, new ArrayList<>(months));
        if (preselected != null) {
            intent.putExtra(EXTRA_PRESELECTED, preselected);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<MonthAndYear> months = new ArrayList<>();
        Object extra = getIntent().getSerializableExtra(EXTRA_MONTHS);
        // A missing or wrong extra leaves an empty list.
        if (extra instanceof List) {
            months.addAll((List<MonthAndYear>) extra);
        }
        Collections.sort(months, Collections.reverseOrder());

        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, months));
        Object preselected = getIntent().getSerializableExtra(EXTRA_PRESELECTED);
        // indexOf uses equals, so a null or unlisted month gives -1 and nothing is checked.
        int preselectedIndex = months.indexOf(preselected);
        if (preselectedIndex >= 0) {
            listView.setItemChecked(preselectedIndex, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, months.get(position).putInto(new Intent()));
            finish();
        });
        setContentView(listView);
    }
}
