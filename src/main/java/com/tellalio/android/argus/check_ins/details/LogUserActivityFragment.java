/*
 * Builds its form in code when the view is created, one row per value definition, and keeps what
 * the user enters in a map from definition index to value that outlives the views. Text watchers
 * and the date-then-time dialog chain write into that map while the user edits, and rebuilt rows
 * read it back to prefill themselves, so the map rather than the widgets holds the entered values.
 * Definitions are read once in onCreate and default to an empty array, so a missing argument gives
 * a form with only the log button. The map is saved as a serializable HashMap and merged back in
 * onCreate, before onCreateView, so restored values appear in the recreated fields.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ValueDefinition;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user enter the values of an activity (argument "ACTIVITY DEFINITION"): one field per
 * value definition, a date and time picker for date-time values, minutes for durations. The log
 * button ({@link #mActionView}) tells the hosting activity, if it implements
 * {@link OnLogClickListener}.
 * <p>
 * Values are read with {@link #getOptions()}, keyed by the index of their definition: a Date for
 * date-time values, milliseconds for durations, a Double for the other values.
 */
public class LogUserActivityFragment extends Fragment {

    /**
     * Found through getActivity() on each click rather than set on the fragment, so a host that
     * does not implement it just gets no callback.
     */
    public interface OnLogClickListener {
        void onLogClick(LogUserActivityFragment fragment, View view);
    }

    /**
     * Key of the parcelable ActivityDefinition in the fragment arguments; only onCreate reads it.
     */
    private static final String ARGUMENT_ACTIVITY_DEFINITION = "ACTIVITY DEFINITION";
    /**
     * Saved-state key of the value map.
     */
    private static final String STATE_VALUES = "VALUES";

    /** The log button; hosts with their own accept button hide it. */
    public View mActionView;

    /**
     * Starts empty so the row loop and getValueDefinitions work without an argument; positions in
     * this array are the keys of mValues.
     */
    private ValueDefinition[] mValueDefinitions = new ValueDefinition[0];
    /**
     * Index to Date, Long milliseconds or Double; an index is absent while its field is empty or
     * cannot be parsed.
     */
    private final Map<Integer, Object> mValues = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing parcelable leave the definitions empty instead of
        // failing.
        ActivityDefinition definition = getArguments() != null ? getArguments().getParcelable(ARGUMENT_ACTIVITY_DEFINITION) : null;
        List<ValueDefinition> definitions = definition != null ? definition.getValueDefinitions() : null;
        if (definitions != null) {
            mValueDefinitions = definitions.toArray(new ValueDefinition[0]);
        }
        // Merged before any view exists, so createField can prefill rows with the restored values.
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked")
            HashMap<Integer, Object> saved = (HashMap<Integer, Object>) savedInstanceState.getSerializable(STATE_VALUES);
            if (saved != null) {
                mValues.putAll(saved);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a new HashMap because putSerializable needs a Serializable; its Date, Long and
        // Double entries all serialize.
        outState.putSerializable(STATE_VALUES, new HashMap<>(mValues));
    }

    public ValueDefinition[] getValueDefinitions() {
        return mValueDefinitions;
    }

    /**
     * @return the entered values by definition index; definitions left empty are missing.
     */
    public Map<Integer, Object> getOptions() {
        // A copy, so callers cannot change the fragment's values; before any input it is empty.
        return new HashMap<>(mValues);
    }

    private int dp(float value) {
        // Turns density-independent pixels into whole pixels, e.g. 16 dp at density 2.0 gives 32
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scrollView = new ScrollView(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        scrollView.addView(root);
        // Rows are added in definition order, and the loop index becomes the key of that row's
        // value.
        for (int i = 0; i < mValueDefinitions.length; i++) {
            root.addView(createField(context, i, mValueDefinitions[i]));
        }
        Button logButton = new Button(context);
        logButton.setText(R.string.activity_launcher_log_title);
        logButton.setOnClickListener(v -> {
            if (getActivity() instanceof OnLogClickListener) {
                ((OnLogClickListener) getActivity()).onLogClick(this, v);
            }
        });
        // Replaced each time the view is created, so it refers to the button of the current view.
        mActionView = logButton;
        // A host that does not listen logs with its own accept button, which may come before this view exists.
        if (!(getActivity() instanceof OnLogClickListener)) logButton.setVisibility(View.GONE);
        root.addView(logButton);
        return scrollView;
    }

    private View createField(Context context, final int index, ValueDefinition definition) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        String unit = definition.getUnit();
        // The unit is appended only when non-empty, e.g. title "Weight" and unit "kg" give "Weight
        // (kg)".
        title.setText(definition.getTitle() + (unit != null && !unit.isEmpty() ? " (" + unit + ")" : ""));
        row.addView(title);
        if (definition.getValueType() == ValueDefinition.ValueType.DATETIME) {
            final Button button = new Button(context);
            Object value = mValues.get(index);
            // Shows a stored date in the default locale's date-time format, or "--" when none was
            // picked.
            button.setText(value instanceof Date ? DateFormat.getDateTimeInstance().format((Date) value) : "--");
            button.setOnClickListener(v -> pickDateTime(button, index));
            row.addView(button);
        } else {
            final EditText editText = new EditText(context);
            // Number keyboard with a decimal point; no sign flag is set.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            final boolean duration = definition.getValueType() == ValueDefinition.ValueType.DURATION;
            editText.setHint(duration ? getString(R.string.duration_minutes) : "");
            Object value = mValues.get(index);
            if (value instanceof Number) {
                // Durations are held in milliseconds and shown back in minutes: 5400000 gives
                // 90.0.
                double shown = duration ? ((Number) value).doubleValue() / 60000.0 : ((Number) value).doubleValue();
                editText.setText(String.valueOf(shown));
            }
            editText.addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(android.text.Editable s) {
                    try {
                        // Runs after every edit; trimming lets surrounding spaces through, while
                        // an empty field or a partial entry such as "." throws. For a duration,
                        // "1.5" becomes 90000 ms, and the long cast drops any fraction of a
                        // millisecond.
                        double number = Double.parseDouble(s.toString().trim());
                        // Durations are entered in minutes and kept in milliseconds.
                        mValues.put(index, duration ? (Object) (long) (number * 60000.0) : (Object) number);
                    } catch (NumberFormatException e) {
                        // An empty or bad entry removes the value, so getOptions leaves the index
                        // out instead of returning a stale number.
                        mValues.remove(index);
                    }
                }
            });
            row.addView(editText);
        }
        return row;
    }

    private void pickDateTime(final Button button, final int index) {
        // Starts from now unless a date was picked before, so reopening shows the stored date and
        // time.
        final Calendar calendar = Calendar.getInstance();
        Object value = mValues.get(index);
        if (value instanceof Date) {
            calendar.setTime((Date) value);
        }
        // The date is chosen first; only confirming it opens the time dialog, and only confirming
        // that stores the value, so cancelling either dialog keeps the old value.
        new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            // Opened in 24-hour mode with the calendar's hour and minute preselected.
            new TimePickerDialog(requireContext(), (timeView, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                Date date = calendar.getTime();
                mValues.put(index, date);
                // The button text is set here because the row is not rebuilt after a pick.
                button.setText(DateFormat.getDateTimeInstance().format(date));
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
