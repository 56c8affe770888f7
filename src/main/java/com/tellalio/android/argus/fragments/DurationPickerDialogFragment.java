/*
 * Shows a dialog with an hour picker (0–299) and a minute picker (0–59), and reports the chosen
 * duration in milliseconds to a listener when the done view is clicked. The duration lives in
 * mValue. setValue and onCreateView push it into the pickers, and every picker change recomputes
 * it from both pickers. onSaveInstanceState and onCreate carry it across recreation. The pickers'
 * own state saving is off, so the restored mValue decides what they show. Picker references exist
 * only between onCreateView and onDestroyView, so both conversion helpers check them for null.
 */
package com.tellalio.android.argus.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Log;

import java.lang.reflect.Field;

/**
 * Dialog to prompt user to set a duration value via hour and minute pickers
 */
public class DurationPickerDialogFragment extends DialogFragment {

    private static final String SAVE_INSTANCE_KEY_VALUE = "Value";
    private static final String LOG_TAG = DurationPickerDialogFragment.class.getName();

    private View mRootView;
    private View mDoneActionView;
    private NumberPicker mHoursNumberPicker, mMinutesNumberPicker;

    /**
     * Held only in this field and not saved, so after recreation it stays null until
     * setOnDurationSetListener is called again; until then the done click only dismisses.
     */
    private OnDurationSetListener mOnDurationSetListener;

    /**
     * Current duration in milliseconds and the only value the done click reports.
     */
    private long mValue;

    /**
     * @param value    duration value in milliseconds, 30 minutes when null
     */
    public static DurationPickerDialogFragment newInstance(OnDurationSetListener listener, Long value) {
        DurationPickerDialogFragment result = new DurationPickerDialogFragment();
        result.setOnDurationSetListener(listener);
        // Null means the default of 30 minutes, 30 × 60000 = 1,800,000 ms; no view exists yet
        // here, so setValue only stores the value.
        if (value != null) {
            result.setValue(value);
        } else {
            result.setValue(30 * 60000L);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the value already set through newInstance when the key is absent.
            mValue = savedInstanceState.getLong(SAVE_INSTANCE_KEY_VALUE, mValue);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @param value duration value in milliseconds
     */
    public void setValue(long value) {
        mValue = value;
        // Does nothing to the pickers while they are null (before onCreateView or after
        // onDestroyView); onCreateView applies mValue later.
        setValueIntoPickers(mValue);
    }

    /**
     * @return duration value in milliseconds
     */
    public long getValue() {
        return mValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mRootView = inflater.inflate(R.layout.fragment_dialog_duration_picker, container, false);
        mHoursNumberPicker = mRootView.findViewById(R.id.number_picker_hours);
        // With saving disabled, the framework's view-state restore does not overwrite the value
        // set from the restored mValue at the end of this method.
        mHoursNumberPicker.setSaveEnabled(false);
        mMinutesNumberPicker = mRootView.findViewById(R.id.number_picker_minutes);
        mMinutesNumberPicker.setSaveEnabled(false);
        mDoneActionView = mRootView.findViewById(R.id.action_done);
        mHoursNumberPicker.setMinValue(0);
        mHoursNumberPicker.setMaxValue(299);
        fixThePicker(mHoursNumberPicker);
        mHoursNumberPicker.setWrapSelectorWheel(false);
        mHoursNumberPicker
                .setOnValueChangedListener(mOnNumberPickerValueChangeListener);
        mMinutesNumberPicker.setMinValue(0);
        mMinutesNumberPicker.setMaxValue(59);
        fixThePicker(mMinutesNumberPicker);
        mMinutesNumberPicker
                .setOnValueChangedListener(mOnNumberPickerValueChangeListener);
        // Runs after both ranges are set, so the converted hours and minutes fall within the
        // configured ranges.
        setValueIntoPickers(mValue);
        mDoneActionView.setOnClickListener(mOnDoneActionClickListener);
        return mRootView;
    }

    private void fixThePicker(NumberPicker picker) {
        // clears the input filters of the picker's inner text field and makes it non-focusable
        try {
            // Reads NumberPicker's private inner EditText by field name; on any failure the error
            // is logged and the picker keeps its default input behaviour.
            final Field inputTextField = NumberPicker.class
                    .getDeclaredField("mInputText");
            inputTextField.setAccessible(true);
            final EditText inputTextVal = (EditText) inputTextField.get(picker);
            inputTextVal.setFilters(new InputFilter[0]);
            inputTextVal.setFocusable(false);
        } catch (Throwable t) {
            Log.e(LOG_TAG, t);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
        mMinutesNumberPicker = null;
        mHoursNumberPicker = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(SAVE_INSTANCE_KEY_VALUE, mValue);
    }

    private void setValueIntoPickers(long valueLong) {
        // Whole minutes are taken first, dropping leftover seconds; e.g. 5,430,000 ms gives 90
        // minutes, then hours 1 and minutes 30.
        int value = (int) (valueLong / 60000L);
        // hours, minutes
        int hours = value / 60;
        value -= hours * 60;
        int minutes = value;

        if (mHoursNumberPicker != null) {
            mHoursNumberPicker.setValue(hours);
        }

        if (mMinutesNumberPicker != null) {
            mMinutesNumberPicker.setValue(minutes);
        }
    }

    private long getValueFromPickers() {
        long result = mValue;
        // With neither picker present the stored mValue is returned unchanged; otherwise the total
        // is rebuilt from the pickers that exist, e.g. 2 h 15 min gives 2 × 3,600,000 + 15 ×
        // 60,000 = 8,100,000 ms.
        if (mMinutesNumberPicker != null || mHoursNumberPicker != null) {
            result = 0;
            if (mMinutesNumberPicker != null) {
                result += mMinutesNumberPicker.getValue() * 60000L;
            }
            if (mHoursNumberPicker != null) {
                result += mHoursNumberPicker.getValue() * 3600000L;
            }

        }
        return result;
    }

    private View.OnClickListener mOnDoneActionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mOnDurationSetListener != null) {
                // Reports mValue, which the change listener keeps in step with the pickers, then
                // closes the dialog.
                mOnDurationSetListener.onDurationSet(DurationPickerDialogFragment.this, getValue());
            }
            DurationPickerDialogFragment.this.dismiss();
        }
    };
    private NumberPicker.OnValueChangeListener mOnNumberPickerValueChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker numberPicker, int i, int i2) {
            // The old and new values are ignored; the total is recomputed from both pickers on any
            // change.
            mValue = getValueFromPickers();
        }
    };

    public void setOnDurationSetListener(OnDurationSetListener mOnDurationSetListener) {
        this.mOnDurationSetListener = mOnDurationSetListener;
    }

    public interface OnDurationSetListener {
        void onDurationSet(DurationPickerDialogFragment dialog, long value);
    }
}
