/*
 * Spinner that keeps the selected entry at the top of its list. Selecting any other position
 * rebuilds the adapter with that entry moved to index 0 and the rest in their original order, then
 * selects index 0. The original array is kept so that each rebuild starts from the full list.
 * setItems must run before setSelection, because setSelection reads currentItems.
 */
package com.tellalio.android.argus.food.ui;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tellalio.android.argus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialSpinner extends AppCompatSpinner {

    private String[] originalItems;

    private List<String> currentItems;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItems(String[] items) {
        originalItems = items;
        currentItems = createFromOriginal();
        final ArrayAdapter<String> adapter = createAdapter(items);
        setAdapter(adapter);
    }

    private List<String> createFromOriginal() {
        // Returns a mutable copy, because Arrays.asList is fixed-size and setSelection removes and
        // inserts entries.
        return new ArrayList<String>(Arrays.asList(originalItems));
    }

    @NonNull
    private ArrayAdapter<String> createAdapter(String[] items) {
        return new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_dropdown_item, items) {

            @Override
            public
            @NonNull
            View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Each drop-down row is built with getView and no recycled view, so the open list
                // uses the closed spinner's layout. The first row is tinted as the current choice
                // whenever any position is selected.
                View view = super.getView(position, null, parent);
                if (position == 0 && getSelectedItemPosition() > -1) {
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.separator_color));
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                }


                return view;
            }
        };
    }

    @Override
    public void setSelection(int position) {
        // Example: original A, B, C with current B, A, C; setSelection(2) takes C, rebuilds A, B,
        // C, removes C and inserts it first, giving C, A, B. If the same string appears twice,
        // remove drops only its first copy. Position 0 is already on top, so only the base
        // selection runs.
        if (position != 0) {
            String selectedItem = currentItems.get(position);
            currentItems = createFromOriginal();
            currentItems.remove(selectedItem);
            currentItems.add(0, selectedItem);
            final ArrayAdapter<String> adapter = createAdapter(currentItems.toArray(new String[currentItems.size()]));
            setAdapter(adapter);
        }
        super.setSelection(0);
    }
}
