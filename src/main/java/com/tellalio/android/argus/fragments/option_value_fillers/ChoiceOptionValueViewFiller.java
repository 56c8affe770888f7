/*
 * Binds a choice option to a Spinner by index. setViewState builds the adapter from the option's
 * strings plus a trailing "---" entry, and fillOptionView then selects the stored index, or that
 * trailing entry when no index is stored. The adapter reports one item fewer than it holds, so the
 * placeholder can be selected in code but is never offered in the drop-down. setViewState must run
 * before fillOptionView, because the index refers to the adapter it installs.
 */
package com.tellalio.android.argus.fragments.option_value_fillers;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.option_value_types.ChoiceOptionValue;
import com.tellalio.android.argus.view.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChoiceOptionValueViewFiller implements OptionValueViewFiller<Spinner, ChoiceOptionValue> {

    @Override
    public void fillOptionView(Spinner view, ChoiceOptionValue value) {
        Object valPosition = value.getValue();
        int position;
        if (valPosition != null)
        {
            // The stored value is unboxed as an int index into getValues(); a value that is not an
            // Integer throws ClassCastException here.
            position = (int) valPosition;
        }
        else
        {
            // no value selected: point at the trailing "---" placeholder item
            position = value.getValues().size();
        }

        // Re-setting the position already shown is skipped, so refilling an unchanged option does
        // not call setSelection again.
        if(view.getSelectedItemPosition() != position)
        {
            view.setSelection(position, true);
        }
    }

    @Override
    public void setViewState(final View parentView, final Spinner view, final ChoiceOptionValue value) {
        List<String> l = null;
        if(value.getValues()!=null)
        {
            // The capacity leaves room for the placeholder: values ["A","B"] become
            // ["A","B","---"], with the placeholder at index 2, which is the size() fallback used
            // in fillOptionView.
            l = new ArrayList<>( value.getValues().size() + 1 );
            l.addAll(value.getValues());
            l.add("---");
        }
        else {
            l = new ArrayList<>();
        }

        NoSelectionSpinnerAdapter<String> adapter = new NoSelectionSpinnerAdapter<String>(parentView.getContext(),
                                                                                    R.layout.option_spinner_item,
                                                                                        l
                                    );
        adapter.setDropDownViewResource(R.layout.option_spinner_item_drop_down);
        view.setAdapter(adapter);
        // One enabled flag drives the row and the spinner alike, so a disabled option cannot be
        // opened from either.
        parentView.setClickable(value.isEnabled());
        parentView.setEnabled(value.isEnabled());
        view.setEnabled(value.isEnabled());
    }

    /**
     * Hides the last item (the "no selection" placeholder) from the drop-down list.
     */
    private static class NoSelectionSpinnerAdapter<T> extends ArrayAdapter<T> {


        private NoSelectionSpinnerAdapter(Context context, int resource, List<T> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {

            // With three entries, such as "A", "B" and "---", the count is 2 and only "A" and "B"
            // are listed.
            return super.getCount() -1;
        }
    }
}
