/*
 * Each add method builds a row through newRow. newRow inflates the option_row layout with a value
 * layout, keeps the OptionValue in mOptionsValues and the row in mOptionsViews under the option
 * id, and attaches the row when a container exists. The kept OptionValue is what the row shows:
 * user edits go through changeValue and calls from code through setOptionValue, and both store the
 * value first and then call refreshRow to redraw the row from it. Rows outlive the fragment's
 * view: onDestroyView empties the container and onCreateView attaches the kept rows again. Adding
 * options needs an attached context, since rows are inflated from it.
 */
package com.tellalio.android.argus.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.option_value_fillers.ChoiceOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.DateTimeOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.NumberOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_types.ChoiceOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.DateTimeOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.EditableTextOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.NumberOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.OptionValue;
import com.tellalio.android.argus.fragments.option_value_types.SwitchOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.TextOptionValue;
import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A list of option rows (text, editable text, number, date/time, choice, radio choice and switch),
 * each under an id. A changed value is kept and reported to the
 * {@link OnOptionValueChangeListener}; a text row with a launch uri hands the uri to it.
 */
public class OptionsFragment extends com.tellalio.android.argus.utils.framework.DisposableFragment {
    private static final String LOG_TAG = OptionsFragment.class.getSimpleName();

    /**
     * onOptionValueChanged receives the old and the new value after the new one is stored; the
     * boolean returned by onOptionValueLaunchUri is not used in this class.
     */
    public interface OnOptionValueChangeListener {
        void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to);

        boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri);
    }

    /** The values of the options by id, in the order they were added. */
    public final Map<Integer, OptionValue<?>> mOptionsValues = new LinkedHashMap<>();
    /**
     * Rows by option id, kept across view destruction so they can be attached to the next
     * container.
     */
    private final Map<Integer, View> mOptionsViews = new LinkedHashMap<>();
    /**
     * May be null; each call site checks it.
     */
    private OnOptionValueChangeListener mOnOptionValueChangeListener;
    /**
     * Null before onCreateView and after onDestroyView; rows added in between are only kept.
     */
    private ViewGroup mOptionsContainer;

    /**
     * Shared by all rows of their kind; the date-time filler is instead built on each refresh,
     * with that option's formats.
     */
    private final NumberOptionValueViewFiller mNumberFiller = new NumberOptionValueViewFiller();
    private final ChoiceOptionValueViewFiller mChoiceFiller = new ChoiceOptionValueViewFiller();

    /**
     * Replaces any earlier listener; null stops all reports.
     */
    public void setOnOptionValueChangeListener(OnOptionValueChangeListener listener) {
        mOnOptionValueChangeListener = listener;
    }

    public OnOptionValueChangeListener getOnOptionValueChangeListener() {
        return mOnOptionValueChangeListener;
    }

    /** The layout of the fragment; it holds a ViewGroup with the id options_container. */
    protected int getViewLayoutResourceId() {
        return R.layout.fragment_options;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getViewLayoutResourceId(), container, false);
        // Falls back to the root itself when it has no options_container; a root that is not a
        // ViewGroup leaves the container null, and then no rows are shown.
        mOptionsContainer = root.findViewById(R.id.options_container);
        if (mOptionsContainer == null && root instanceof ViewGroup) {
            mOptionsContainer = (ViewGroup) root;
        }
        // Rows added before the view existed (or kept over a configuration change) are shown now.
        for (View row : mOptionsViews.values()) {
            attachRow(row);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Detaching the rows lets the next onCreateView add them to a new container, since a view
        // can have only one parent.
        if (mOptionsContainer != null) {
            mOptionsContainer.removeAllViews();
        }
        mOptionsContainer = null;
        super.onDestroyView();
    }

    private void attachRow(View row) {
        if (mOptionsContainer == null) {
            return;
        }
        // addView throws when the child still has a parent, so the row first leaves any old
        // container.
        if (row.getParent() instanceof ViewGroup) {
            ((ViewGroup) row.getParent()).removeView(row);
        }
        mOptionsContainer.addView(row);
    }

    private LayoutInflater rowInflater() {
        Context context = getContext();
        // Reached by add calls made before attach or after detach.
        if (context == null) {
            throw new IllegalStateException("Options can be added only while the fragment is attached");
        }
        return LayoutInflater.from(context);
    }

    /**
     * Inflates a row with its title and a value view of the given layout, and keeps it. The row gets
     * the id of its kind (e.g. R.id.option_switch_container_id), which screens look rows up by.
     */
    private View newRow(OptionValue<?> option, int valueLayout, int rowId) {
        LayoutInflater inflater = rowInflater();
        // The container, possibly null, only supplies layout parameters; attaching is done below.
        View row = inflater.inflate(R.layout.option_row, mOptionsContainer, false);
        row.setId(rowId);
        // Rows share ids, so the views keep no saved state of their own: the values are kept here.
        row.setSaveFromParentEnabled(false);
        TextView title = row.findViewById(R.id.text_view_title);
        title.setText(option.getTitle());
        ViewGroup valueContainer = row.findViewById(R.id.option_value_container);
        inflater.inflate(valueLayout, valueContainer, true);
        // put returns the row kept earlier under this id, if any; the new option likewise replaces
        // the earlier one.
        View old = mOptionsViews.put(option.getId(), row);
        mOptionsValues.put(option.getId(), option);
        if (old != null && old.getParent() instanceof ViewGroup) {
            // The same id added again replaces its row in place.
            ViewGroup parent = (ViewGroup) old.getParent();
            // E.g. re-adding id 4 whose old row is the container's third child puts the new row at
            // index 2. An old row in any other parent is only removed there.
            int index = parent.indexOfChild(old);
            parent.removeView(old);
            if (mOptionsContainer == parent) {
                mOptionsContainer.addView(row, index);
            }
        } else {
            // Also covers an old row that was never attached; with no container yet, attachRow
            // does nothing and onCreateView attaches the row later.
            attachRow(row);
        }
        return row;
    }

    // region adding options

    public View addOptionWithTextValue(int id, boolean enabled, CharSequence title, CharSequence value, Uri launchUri) {
        TextOptionValue option = new TextOptionValue(id, enabled, title, value, launchUri);
        View row = newRow(option, R.layout.option_value_text, R.id.options_container_id);
        // The click acts only for an enabled row with a launch uri and a listener.
        row.setOnClickListener(v -> {
            if (option.isEnabled() && option.getLaunchUri() != null && mOnOptionValueChangeListener != null) {
                mOnOptionValueChangeListener.onOptionValueLaunchUri(this, id, option.getLaunchUri());
            }
        });
        // Writes the value into the text view and applies the enabled state.
        refreshRow(id);
        return row;
    }

    public View addOptionWithEditableTextValue(int id, boolean enabled, boolean editable, CharSequence title,
                                               String value, CharSequence hint, int maxLength, int imeOptions) {
        EditableTextOptionValue option = new EditableTextOptionValue(id, enabled, editable, title, value, hint,
                maxLength, imeOptions);
        View row = newRow(option, R.layout.option_value_text, R.id.options_container_id);
        // Opens the edit dialog only when the option is both enabled and editable.
        row.setOnClickListener(v -> {
            if (option.isEnabled() && option.isEditable()) {
                showEditTextDialog(option);
            }
        });
        refreshRow(id);
        return row;
    }

    public View addOptionWithNumberValue(int id, boolean enabled, CharSequence title, Double value, double presetValue,
                                         double minValue, double maxValue, int fractionRange,
                                         CharSequence fractionSeparator, UnitsConverter converter,
                                         NumberPicker.Formatter majorFormatter, NumberPicker.Formatter minorFormatter) {
        // Neither display-only nor clearable.
        NumberOptionValue option = new NumberOptionValue(id, enabled, title, value, presetValue, minValue, maxValue,
                fractionRange, fractionSeparator, converter, majorFormatter, minorFormatter, false, false);
        return addNumberOption(option);
    }

    /**
     * A number option of the calorie screens: it may be shown only (displayOnly) and may be
     * cleared (allowEmpty).
     */
    public void addOptionWithNumberValueCalories(int id, boolean enabled, boolean displayOnly, CharSequence title,
                                                 Double value, double presetValue, double minValue, double maxValue,
                                                 int fractionRange, CharSequence fractionSeparator,
                                                 UnitsConverter converter, NumberPicker.Formatter majorFormatter,
                                                 NumberPicker.Formatter minorFormatter, boolean allowEmpty) {
        NumberOptionValue option = new NumberOptionValue(id, enabled, title, value, presetValue, minValue, maxValue,
                fractionRange, fractionSeparator, converter, majorFormatter, minorFormatter, displayOnly, allowEmpty);
        addNumberOption(option);
    }

    private View addNumberOption(NumberOptionValue option) {
        View row = newRow(option, R.layout.option_value_number, R.id.options_container_id);
        // Row and value button share this listener, so a tap on either opens the picker unless the
        // option is disabled or display-only.
        View.OnClickListener click = v -> {
            if (option.isEnabled() && !option.isDisplayOnly()) {
                showNumberPicker(option);
            }
        };
        row.setOnClickListener(click);
        row.findViewById(R.id.action_option).setOnClickListener(click);
        refreshRow(option.getId());
        return row;
    }

    public View addOptionWithDateTimeValue(int id, boolean enabled, CharSequence title, Date value, Date presetDate,
                                           Date minDate, Date maxDate, TimeZone timeZone, int mode) {
        return addOptionWithDateTimeValue(id, enabled, title, value, presetDate, minDate, maxDate, timeZone, mode, null);
    }

    public View addOptionWithDateTimeValue(int id, boolean enabled, CharSequence title, Date value, Date presetDate,
                                           Date minDate, Date maxDate, TimeZone timeZone, int mode,
                                           SimpleDateFormat dateFormat) {
        DateTimeOptionValue option = new DateTimeOptionValue(id, enabled, title, value, presetDate, minDate, maxDate,
                timeZone, mode, dateFormat);
        // Date and time have their own buttons; each picker changes only its part of the stored
        // date.
        View row = newRow(option, R.layout.option_value_date_time, R.id.option_datetime_container_id);
        row.findViewById(R.id.action_date).setOnClickListener(v -> {
            if (option.isEnabled()) {
                showDatePicker(option);
            }
        });
        row.findViewById(R.id.action_time).setOnClickListener(v -> {
            if (option.isEnabled()) {
                showTimePicker(option);
            }
        });
        refreshRow(id);
        return row;
    }

    public View addOptionWithChoiceValue(int id, boolean enabled, CharSequence title, Integer index,
                                         CharSequence[] values, boolean forcePadding) {
        // A null array stays null; Arrays.asList wraps the array without copying it.
        return addOptionWithChoiceValue(id, enabled, title, index, values != null ? Arrays.asList(values) : null, forcePadding);
    }

    public View addOptionWithChoiceValue(int id, boolean enabled, CharSequence title, Integer index,
                                         List<? extends CharSequence> values, boolean forcePadding) {
        ChoiceOptionValue option = new ChoiceOptionValue(id, enabled, title, index, values, forcePadding);
        View row = newRow(option, R.layout.option_value_choice, R.id.option_spinner_container_id);
        Spinner spinner = row.findViewById(R.id.option_spinner);
        // The spinner is filled directly here, not through refreshRow.
        mChoiceFiller.setViewState(row, spinner, option);
        mChoiceFiller.fillOptionView(spinner, option);
        // Spinner selection callbacks can also fire when the initial selection is laid out;
        // changeValue then finds the index unchanged and reports nothing.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // The trailing "---" row stands for no choice.
                Integer newIndex = position < option.getValues().size() ? position : null;
                // E.g. with three values, positions 0 to 2 give their own index and position 3
                // gives null.
                changeValue(option, newIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A tap anywhere on an enabled row opens the spinner's dropdown.
        row.setOnClickListener(v -> {
            if (option.isEnabled()) {
                spinner.performClick();
            }
        });
        return row;
    }

    public View addOptionWithRadioChoiceValue(int id, boolean enabled, CharSequence title, Integer index,
                                              CharSequence[] values) {
        ChoiceOptionValue option = new ChoiceOptionValue(id, enabled, title, index,
                values != null ? Arrays.asList(values) : null, false);
        View row = newRow(option, R.layout.option_value_radio, R.id.option_radio_container_id);
        RadioGroup group = row.findViewById(R.id.option_radio_group);
        List<String> choices = option.getValues();
        // One button per value, tagged with its index; generated ids let the RadioGroup track
        // which button is checked.
        for (int i = 0; i < choices.size(); i++) {
            RadioButton button = new RadioButton(group.getContext());
            button.setId(View.generateViewId());
            button.setText(choices.get(i));
            button.setTag(i);
            group.addView(button);
        }
        // The stored index is checked before the listener exists, so the initial check is not
        // passed to changeValue.
        refreshRow(id);
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            View checked = radioGroup.findViewById(checkedId);
            if (checked != null) {
                // The tag is the Integer index set above.
                changeValue(option, (Integer) checked.getTag());
            }
        });
        return row;
    }

    public View addOptionWithSwitchValue(int id, boolean enabled, CharSequence title, boolean checked) {
        return addOptionWithSwitchValue(id, enabled, title, checked, null);
    }

    public View addOptionWithSwitchValue(int id, boolean enabled, CharSequence title, boolean checked,
                                         BeforeOptionCheckedListener beforeOptionCheckedListener) {
        SwitchOptionValue option = new SwitchOptionValue(id, enabled, title, checked, beforeOptionCheckedListener);
        View row = newRow(option, R.layout.option_value_switch, R.id.option_switch_container_id);
        SwitchCompat switchView = row.findViewById(R.id.option_switch);
        // Same order as the radio row: the initial state is set before the listener is added.
        refreshRow(id);
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> changeValue(option, isChecked));
        if (beforeOptionCheckedListener != null) {
            // The listener decides: the switch does not toggle on its own.
            switchView.setClickable(false);
            row.setOnClickListener(v -> {
                if (option.isEnabled()) {
                    beforeOptionCheckedListener.onBeforeOptionChecked(switchView);
                }
            });
        } else {
            row.setOnClickListener(v -> {
                if (option.isEnabled()) {
                    // toggle fires the checked-change listener, which stores and reports the new
                    // state.
                    switchView.toggle();
                }
            });
        }
        return row;
    }

    // endregion

    /** The current values by id. */
    public Map<Integer, Object> getOptions() {
        // A new map on each call. It does not keep the add order, and options without a value map
        // to null.
        Map<Integer, Object> values = new HashMap<>();
        for (Map.Entry<Integer, OptionValue<?>> entry : mOptionsValues.entrySet()) {
            values.put(entry.getKey(), entry.getValue().getValue());
        }
        return values;
    }

    public Object getOptionValue(int id) {
        OptionValue<?> option = mOptionsValues.get(id);
        // Null both for an unknown id and for an option with no value.
        return option != null ? option.getValue() : null;
    }

    /** Sets a value from code; the listener is not told. */
    @SuppressWarnings("unchecked")
    public void setOptionValue(int id, Object value) {
        // The unchecked cast relies on the caller passing a value of the option's type.
        OptionValue<Object> option = (OptionValue<Object>) mOptionsValues.get(id);
        if (option == null) {
            Log.w(LOG_TAG, "No option " + id);
            return;
        }
        // Number rows hold a Double, so e.g. an Integer 70 is stored as 70.0.
        if ((OptionValue<?>) option instanceof NumberOptionValue && value instanceof Number) {
            value = ((Number) value).doubleValue();
        }
        option.setValue(value);
        refreshRow(id);
    }

    /**
     * An unknown id is ignored without a log.
     */
    public void setOptionEnabled(int id, boolean enabled) {
        OptionValue<?> option = mOptionsValues.get(id);
        if (option != null) {
            option.setEnabled(enabled);
            refreshRow(id);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void changeValue(OptionValue<T> option, T newValue) {
        T oldValue = option.getValue();
        // Null-safe equality: setting the same value again, null over null included, changes and
        // reports nothing. This also stops echoes, since refreshRow can set a switch or radio
        // button whose listener calls back here.
        if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
            return;
        }
        // Stored before the refresh and the report, so the listener already reads the new value
        // through getOptionValue.
        option.setValue(newValue);
        refreshRow(option.getId());
        if (mOnOptionValueChangeListener != null) {
            mOnOptionValueChangeListener.onOptionValueChanged(this, option.getId(), oldValue, newValue);
        }
    }

    /** Shows the option's value and enabled state in its row. */
    private void refreshRow(int id) {
        View row = mOptionsViews.get(id);
        OptionValue<?> option = mOptionsValues.get(id);
        if (row == null || option == null) {
            return;
        }
        // View.setEnabled does not pass down to children; the text, spinner, radio and switch
        // branches below set their value views themselves.
        row.setEnabled(option.isEnabled());
        if (option instanceof TextOptionValue || option instanceof EditableTextOptionValue) {
            TextView valueView = row.findViewById(R.id.text_view_value);
            Object value = option.getValue();
            // A null value clears the text.
            valueView.setText(value != null ? value.toString() : null);
            valueView.setEnabled(option.isEnabled());
        } else if (option instanceof NumberOptionValue) {
            Button valueView = row.findViewById(R.id.action_option);
            mNumberFiller.setViewState(row, valueView, (NumberOptionValue) option);
            mNumberFiller.fillOptionView(valueView, (NumberOptionValue) option);
        } else if (option instanceof DateTimeOptionValue) {
            DateTimeOptionValue dateOption = (DateTimeOptionValue) option;
            ViewGroup valueView = row.findViewById(R.id.option_value_container);
            // Without a format of its own the date shows as month/day/year; the time is always
            // 24-hour hours and minutes, both in the default locale.
            SimpleDateFormat dateFormat = dateOption.getDateFormat() != null ? dateOption.getDateFormat()
                    : new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            DateTimeOptionValueViewFiller filler = new DateTimeOptionValueViewFiller(
                    new SimpleDateFormat("HH:mm", Locale.getDefault()), "---", dateFormat, "---");
            filler.setViewState(row, valueView, dateOption);
            filler.fillOptionView(valueView, dateOption);
        } else if (option instanceof ChoiceOptionValue) {
            Spinner spinner = row.findViewById(R.id.option_spinner);
            // Spinner and radio rows share ChoiceOptionValue; only the spinner layout has
            // option_spinner, so its absence marks a radio row.
            if (spinner != null) {
                spinner.setEnabled(option.isEnabled());
                mChoiceFiller.fillOptionView(spinner, (ChoiceOptionValue) option);
            } else {
                RadioGroup group = row.findViewById(R.id.option_radio_group);
                Integer index = ((ChoiceOptionValue) option).getValue();
                // A null index clears the group; otherwise the button whose tag equals the index
                // is checked, and the group unchecks the rest.
                if (index == null) {
                    group.clearCheck();
                }
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    child.setEnabled(option.isEnabled());
                    if (index != null && index.equals(child.getTag())) {
                        ((RadioButton) child).setChecked(true);
                    }
                }
            }
        } else if (option instanceof SwitchOptionValue) {
            SwitchCompat switchView = row.findViewById(R.id.option_switch);
            Boolean checked = ((SwitchOptionValue) option).getValue();
            // Only a real difference is written, so the checked-change listener is not fired
            // needlessly; a null value counts as unchecked.
            if (switchView.isChecked() != Boolean.TRUE.equals(checked)) {
                switchView.setChecked(Boolean.TRUE.equals(checked));
            }
            switchView.setEnabled(option.isEnabled());
        }
    }

    // region editors

    private void showEditTextDialog(EditableTextOptionValue option) {
        // Plain text input without variation flags.
        int inputType = InputType.TYPE_CLASS_TEXT;
        EditTextDialogFragment dialog = EditTextDialogFragment.newInstance(option.getValue(), option.getHint(), null,
                inputType, option.getTitle(), getString(android.R.string.ok), getString(android.R.string.cancel));
        dialog.setListener(new EditTextDialogFragment.Listener() {
            @Override
            public void onEditTextDialogFragmentButtonClick(EditTextDialogFragment fragment, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    CharSequence text = fragment.getEditTextValue();
                    // E.g. with maxLength 5, "  hello world " is trimmed to "hello world" and cut
                    // to "hello"; a maxLength of 0 or less means no limit, and a null text is
                    // stored as null.
                    String value = text != null ? text.toString().trim() : null;
                    if (value != null && option.getMaxLength() > 0 && value.length() > option.getMaxLength()) {
                        value = value.substring(0, option.getMaxLength());
                    }
                    changeValue(option, value);
                }
            }

            @Override
            public void onEditTextDialogFragmentCancel(EditTextDialogFragment fragment) {
            }

            @Override
            public void onEditTextDialogFragmentDismiss(EditTextDialogFragment fragment) {
            }
        });
        // The tag carries the option id, keeping dialogs of different options apart in the child
        // fragment manager.
        dialog.show(getChildFragmentManager(), "option_edit_" + option.getId());
    }

    private void showNumberPicker(NumberOptionValue option) {
        UnitsConverter converter = option.getUnitsConverter();
        // An option without a value opens the picker at its preset value.
        Double current = option.getValue() != null ? option.getValue() : option.getPresetValue();
        NumberPickerDialogFragment dialog = NumberPickerDialogFragment.newInstance(
                (picker, value) -> {
                    // The picker works in the converter's display units: current, min and max go
                    // in converted from SI units, and the picked value comes back converted to SI.
                    // A null from the picker is stored as null.
                    Double siValue = value == null ? null
                            : converter != null ? converter.convertToSIUnits(value) : value;
                    changeValue(option, siValue);
                },
                option.isResettable(),
                converter != null ? converter.convertFromSIUnits(current) : current,
                converter != null ? converter.convertFromSIUnits(option.getMinValue()) : option.getMinValue(),
                converter != null ? converter.convertFromSIUnits(option.getMaxValue()) : option.getMaxValue(),
                converter != null ? converter.unitAbbreviation() : null,
                option.getFractionRange(),
                option.getFractionSeparator());
        if (option.getMajorFormatter() != null) {
            dialog.setMajorNumberPickerFormatter(option.getMajorFormatter());
        }
        if (option.getMinorFormatter() != null) {
            dialog.setMinorNumberPickerFormatter(option.getMinorFormatter());
        }
        dialog.show(getChildFragmentManager(), "option_number_" + option.getId());
    }

    private Calendar calendarOf(DateTimeOptionValue option) {
        // Uses the option's time zone and starts from the value, else the preset date, else now.
        Calendar calendar = Calendar.getInstance(option.getTimeZone());
        Date start = option.getValue() != null ? option.getValue()
                : option.getPresetDate() != null ? option.getPresetDate() : new Date();
        calendar.setTime(start);
        return calendar;
    }

    private void showDatePicker(DateTimeOptionValue option) {
        Calendar calendar = calendarOf(option);
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
            // Only the date fields change, so the time of day of the starting calendar is kept.
            calendar.set(year, month, dayOfMonth);
            changeValue(option, clamp(option, calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The date picker limits the days, but the kept time of day can still fall outside the
        // bounds, so clamp runs as well.
        if (option.getMinDate() != null) {
            dialog.getDatePicker().setMinDate(option.getMinDate().getTime());
        }
        if (option.getMaxDate() != null) {
            dialog.getDatePicker().setMaxDate(option.getMaxDate().getTime());
        }
        dialog.show();
    }

    private void showTimePicker(DateTimeOptionValue option) {
        Calendar calendar = calendarOf(option);
        // The time picker shows 24-hour time and has no bounds of its own; a time outside the
        // bounds is clamped.
        new TimePickerDialog(requireContext(), (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            // Seconds and milliseconds keep the starting calendar's values.
            calendar.set(Calendar.MINUTE, minute);
            changeValue(option, clamp(option, calendar.getTime()));
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    /**
     * The minimum is checked first, and the bound Date objects themselves are returned; e.g. with
     * a minimum of 08:00, a picked 07:30 on that day becomes 08:00.
     */
    private static Date clamp(DateTimeOptionValue option, Date date) {
        if (option.getMinDate() != null && date.before(option.getMinDate())) {
            return option.getMinDate();
        }
        if (option.getMaxDate() != null && date.after(option.getMaxDate())) {
            return option.getMaxDate();
        }
        return date;
    }

    // endregion
}
