/*
 * Spinner whose chosen entry is moved to the top of the list and kept at position 0. setItems
 * stores the original array and shows it unchanged. Each later nonzero selection rebuilds the
 * order from the original, puts the chosen string first, installs a new adapter and selects index
 * 0. The dropdown highlights that first row.
 */
package com.tellalio.android.argus.calories.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialSpinner extends AppCompatSpinner
{
    private String[] originalItems;
    private List<String> currentItems;

    public MaterialSpinner(Context context)
    {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setItems(String[] originalItems)
    {
        this.originalItems = originalItems;
        this.currentItems = createFromOriginal();

        setAdapter(createAdapter(originalItems));
    }

    private List<String> createFromOriginal()
    {
        return new ArrayList<>(Arrays.asList(originalItems));
    }

    private ArrayAdapter<String> createAdapter(String[] items)
    {
        return new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_dropdown_item, items)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                // Uses getView with a null convertView, so dropdown rows look like the closed
                // spinner's row and are never recycled.
                View v = super.getView(position, null, parent);
                // If this is the first item - means it was selected, so change color.
                if (position == 0 && getSelectedItemPosition() > -1)
                {
                    v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.separator_color));
                }
                else
                {
                    v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                }
                return v;
            }
        };
    }

    @Override
    public void setSelection(int position)
    {
        // The position is read against the current reordered list. Example: with original [A, B,
        // C], choosing 2 gives [C, A, B]; choosing 2 again picks B and gives [B, A, C]. setItems
        // must be called before any nonzero selection, because currentItems is null until then. If
        // the strings contain duplicates, remove drops the first match.
        if (position != 0)
        {
            final String selected = currentItems.get(position);
            currentItems = createFromOriginal();
            currentItems.remove(selected);
            currentItems.add(0, selected);
            setAdapter(createAdapter(currentItems.toArray(new String[currentItems.size()])));
        }
        super.setSelection(0);
    }
}
