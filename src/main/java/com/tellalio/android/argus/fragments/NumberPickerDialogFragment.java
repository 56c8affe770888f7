/*
 * Shows a dialog for picking a number on two NumberPicker wheels: a major wheel for the whole part
 * and, when the fraction range is above zero, a minor wheel for steps of 1/range. Each setter
 * stores its option in a field and, once the views exist, pushes it into them; onCreateView
 * replays every stored field into the fresh views, so setters work before or after the view is
 * built. A value is clamped to the range on set, split into wheel positions, and rebuilt from both
 * wheels on each scroll. Done hands that value to the listener, Reset hands null, and both
 * dismiss. Fields, including formatters serialized with Jackson, survive recreation through the
 * saved-instance Bundle.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberPickerDialogFragment extends DialogFragment {
	private static final String LOG_TAG = "NumberPickerDialogFragment";
	
	private static final String SAVE_INSTANCE_KEY_VALUE = "Value";
	
	private static final String SAVE_INSTANCE_KEY_MIN_VALUE = "Min Value";
	
	private static final String SAVE_INSTANCE_KEY_MAX_VALUE = "Max Value";
	
	private static final String SAVE_INSTANCE_KEY_FRACTION_RANGE = "Fraction range"; 
	
	private static final String SAVE_INSTANCE_KEY_RESETTABLE = "Resettable";
	
	private static final String SAVE_INSTANCE_KEY_UNITS = "Units";
	
	private static final String SAVE_INSTANCE_KEY_FRACTION_SEPARATOR = "Fraction separator";
	
	private static final String SAVE_INSTANCE_KEY_MAJOR_FORMATTER = "Major formatter";
	
	private static final String SAVE_INSTANCE_KEY_MINOR_FORMATTER = "Minor formatter";

	private double mValue;
	
	/**
	 * Default bounds, used only until setValueRange runs; newInstance reaches it through
	 * setFractionRange, which turns this min into max(0, ceil(-2147483645)) = 0.
	 */
	private double mMinValue = Integer.MIN_VALUE + 3;
	
	private double mMaxValue = Integer.MAX_VALUE - 2;
	
	/**
	 * Number of minor steps in one whole unit; 10 makes minor values 0..9 stand for tenths, and 0
	 * or less hides the minor wheel and the fraction sign.
	 */
	private int mFractionRange;
	
	private boolean mResettable;
	
	/**
	 * Null or empty hides the units view.
	 */
	private CharSequence mUnitsText;
	
	/**
	 * Null shows the default locale's decimal separator instead.
	 */
	private CharSequence mFractionSeparator;
	
	/**
	 * Used to format numbers into strings as they are displayed in major number picker. 
	 * May be {@code null} for default implementation to be used.
	 */
	private NumberPicker.Formatter mMajorNumberPickerFormatter;
	
	/**
	 * Used to format numbers into strings as they are displayed in minor number picker. 
	 * May be {@code null} for default implementation to be used.
	 */
	private NumberPicker.Formatter mMinorNumberPickerFormatter;
	
	private ViewGroup mNumberPickersContainer;
	
	private NumberPicker mMajorNumberPicker;
	
	private NumberPicker mMinorNumberPicker;
	
	private TextView mFractionSignTextView;
	
	private TextView mUnitsTextView;
	
	private View mRootView;
	
	private View mDoneActionView;
	
	private View mResetActionView;
	
	private OnValueSetListener mOnValueSetListener;
	
	/**
	 * Reports mValue, which the change listener keeps in step with the wheels, then closes the
	 * dialog.
	 */
	private View.OnClickListener mOnDoneActionClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mOnValueSetListener != null){
				mOnValueSetListener.onValueSet(NumberPickerDialogFragment.this, getValue());
			}
			dismiss();
		}
	};
	
	/**
	 * Passes null in place of a value, then closes the dialog.
	 */
	private View.OnClickListener mOnResetActionClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mOnValueSetListener != null){
				mOnValueSetListener.onValueSet(NumberPickerDialogFragment.this, null);
			}
			dismiss();
		}
	};
	
	/**
	 * Both wheels share this listener, so a scroll of either rebuilds mValue from the two
	 * together; a wrap of the minor wheel from its top step to 0 doesn't carry into the major
	 * wheel.
	 */
	private NumberPicker.OnValueChangeListener mOnNumberPickerValueChangeListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mValue = getValueFromPickers();
		}

	};
	
	/**
	 * The value is null when Reset is chosen.
	 */
	public interface OnValueSetListener {
		void onValueSet(NumberPickerDialogFragment dialog, Double value);
	}
	
	/**
	 * The fraction range goes in before the value, because setValueRange trims the max by 0.0001
	 * only when the range is above zero and setValue clamps to that max. A null bound, or min
	 * above max, keeps the defaults; a null initial value becomes 0 before clamping.
	 */
	public static NumberPickerDialogFragment newInstance(OnValueSetListener onValueSetListener,
			boolean resettable,
			Double initialValue, 
			Double minValue, Double maxValue, 
			CharSequence units,
			int fractionRange,
			CharSequence fractionSeparator) {
		
		NumberPickerDialogFragment result = new NumberPickerDialogFragment();
		
		result.setOnValueSetListener(onValueSetListener);
		
		result.setFractionRange(fractionRange);
		
		result.setUnitsText(units);
		result.setFractionSeparator(fractionSeparator);
		
		result.setResettable(resettable);
		
		if(minValue != null && maxValue != null){
			if(minValue <= maxValue){
				result.setValueRange(minValue, maxValue);
			}
		}
		
		if(initialValue != null){
			result.setValue(initialValue);
		}
		else{
			result.setValue(0);
		}
		
		return result;
	}
	
	public void setResettable(boolean resettable){
		mResettable = resettable;
		if(mResetActionView != null){
			mResetActionView.setVisibility(mResettable ? View.VISIBLE : View.GONE);
		}
	}
	
	public boolean isResettable(){
		return mResettable;
	}
	
	/**
	 * Must be writable by ObjectMapper, e.g. a top level class or a static inner class.
	 */
	public void setMajorNumberPickerFormatter(NumberPicker.Formatter formatter){
		// Checked up front because onSaveInstanceState writes the formatter through the shared
		// ObjectMapper and reads it back in onCreate.
		if(!ObjectMapperProvider.isWritableByObjectMapper(formatter)){
			throw new IllegalArgumentException("NumberPicker.Formatter cannot be written using ObjectMapper! Possible causes are that it is a non-static inner class or subclass of Context or View...");
		}
		
		mMajorNumberPickerFormatter = formatter;
		if(mMajorNumberPicker != null){
			mMajorNumberPicker.setFormatter(mMajorNumberPickerFormatter);
		}
	}
	
	/**
	 * Must be writable by ObjectMapper, e.g. a top level class or a static inner class.
	 */
	public void setMinorNumberPickerFormatter(NumberPicker.Formatter formatter){
		if(!ObjectMapperProvider.isWritableByObjectMapper(formatter)){
			throw new IllegalArgumentException("NumberPicker.Formatter cannot be written using ObjectMapper! Possible causes are that it is a non-static inner class or subclass of Context or View...");
		}
		
		mMinorNumberPickerFormatter = formatter;
		if(mMinorNumberPicker != null){
			// Unlike the major wheel, which takes null as given, the minor wheel falls back to the
			// zero-padded default.
			mMinorNumberPicker.setFormatter(mMinorNumberPickerFormatter != null ? mMinorNumberPickerFormatter : createDefaultFractionFormatter());
		}
	}

	protected NumberPicker.Formatter createDefaultFractionFormatter() {
		// Digits come from log10 of the range, at least 1: range 10 gives 1 digit, 100 gives 2 so
		// 5 shows as "05", 5 gives ceil(0.7) = 1, and 1 gives max(1, 0) = 1. A range of 0 or less
		// gives no formatter at all.
		int digits = mFractionRange > 0 ? (int)Math.max(1, Math.ceil(Math.log10(mFractionRange))) : 0;
		
		return digits > 0 ? new StringFormatBasedFormatter("%0" + digits + "d") : null;
	}
	
	/**
	 * Formats values with a {@link String#format(String, Object...)} pattern.
	 */
	private static class StringFormatBasedFormatter implements NumberPicker.Formatter{
		private String mFormat;
		
		public StringFormatBasedFormatter(String format) {
			super();
			mFormat = format;
		}



		@Override
		public String format(int value) {
			return String.format(mFormat, value);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views don't exist yet, so these setters only store fields. The fraction range is
		// restored before the bounds so setValueRange applies the trim; the saved max already
		// carries it, and ceil then minus 0.0001 gives back the same 5.9999.
		if(savedInstanceState != null){
			// Restored as saved, without clamping.
			mValue = savedInstanceState.getDouble(SAVE_INSTANCE_KEY_VALUE, mValue);
			
			setFractionRange(savedInstanceState.getInt(SAVE_INSTANCE_KEY_FRACTION_RANGE, 0));
			
			mMinValue = savedInstanceState.getDouble(SAVE_INSTANCE_KEY_MIN_VALUE, mMinValue);
		
			mMaxValue = savedInstanceState.getDouble(SAVE_INSTANCE_KEY_MAX_VALUE, mMaxValue);
			
			setValueRange(mMinValue, mMaxValue);
		
			mResettable = savedInstanceState.getBoolean(SAVE_INSTANCE_KEY_RESETTABLE, false);
			
			mUnitsText = savedInstanceState.getCharSequence(SAVE_INSTANCE_KEY_UNITS, null);
			
			mFractionSeparator = savedInstanceState.getCharSequence(SAVE_INSTANCE_KEY_FRACTION_SEPARATOR, null);
			
			mMajorNumberPickerFormatter = loadInstanceOfNumberFormatter(savedInstanceState, SAVE_INSTANCE_KEY_MAJOR_FORMATTER);
		
			mMinorNumberPickerFormatter = loadInstanceOfNumberFormatter(savedInstanceState, SAVE_INSTANCE_KEY_MINOR_FORMATTER);
		}
	}

	/**
	 * This method loads an instance from extras using Jackson. If an exception arises,
	 * it is handled & logged, "null" value is returned.
	 * 
	 * @param savedInstanceState
	 * @param formatterKey
	 * @return Instance of the value formatter
	 */
	private NumberPicker.Formatter loadInstanceOfNumberFormatter(final Bundle savedInstanceState, final String formatterKey) {
		final ObjectMapper objectMapper = ObjectMapperProvider.getSharedSmileInstance();

		final NumberPicker.Formatter formatterInstance;

		Class<?> clazz = null;	// in case of an error
		try {
			// The class is stored beside the bytes under key + "_CLASS" because readValue needs a
			// concrete type, and Formatter is only an interface.
			clazz = (Class<?>) savedInstanceState.getSerializable(formatterKey + "_CLASS");
			final byte[] formatterBytes = savedInstanceState.getByteArray(formatterKey);
		
			// A missing entry for either key, as when no formatter was saved, yields null.
			formatterInstance = formatterBytes != null && clazz != null ?
					(NumberPicker.Formatter) objectMapper.readValue(formatterBytes, clazz) : null;
		}
		catch(final Throwable throwable){
			// Any failure, a bad cast included, is logged and turns into null, so the wheel falls
			// back to its default formatting.
			Log.e(LOG_TAG, "Could not deserialize number formatter of class \"" + clazz + "\" using Jackson!", throwable);
			return null;
		}
		
		return formatterInstance;
	}
	
	private void saveInstanceOfNumberFormatter(final Bundle outState, final String formatterKey, final NumberPicker.Formatter formatterInstance){
		final ObjectMapper objectMapper = ObjectMapperProvider.getSharedSmileInstance();

		// A null formatter writes nothing, which loadInstanceOfNumberFormatter reads back as null.
		if(formatterInstance != null){
			try{
				// Bytes are made before either key is put, so a failed write leaves neither entry
				// in the Bundle.
				final byte[] formatterBytes = objectMapper.writeValueAsBytes(formatterInstance);
				
				outState.putSerializable(formatterKey + "_CLASS", formatterInstance.getClass());
				outState.putByteArray(formatterKey, formatterBytes);
			}
			catch(Throwable throwable){
				Log.e(LOG_TAG, "Could not serialize number formatter using Jackson!", throwable);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * With range 2..5.9999 and fractions of 10, 7.3 clamps to 5.9999; the pickers then get major 5
	 * and minor round(9.999) = 10, which cannot carry past 5, so the wheels show 5.9.
	 */
	public void setValue(double value){
		mValue = value;
		if(mValue < mMinValue){
			mValue = mMinValue;
		}
		if(mValue > mMaxValue){
			mValue = mMaxValue;
		}
		// Before the view exists only mValue changes; onCreateView later moves it into the wheels.
		setValueIntoPickers(mValue);
	}
	
	public double getValue(){
		return mValue;
	}
	
	public void setValueRange(double minValue, double maxValue){
		// Both bounds are rounded up to whole numbers, and raised to 0 at least, because the major
		// picker holds only integers from 0 up (NumberPicker refuses a negative bound). With
		// fractions on, the max drops by 0.0001 so a value can't reach the next
		// whole number: min 1.2 and max 5.5 become 2 and 5.9999, and the major picker then runs
		// 2..5. Repeated calls don't keep lowering it, since ceil(5.9999) is 6 again.
		mMinValue = Math.max(0, Math.ceil(Math.min(minValue, maxValue)));
		mMaxValue = Math.max(0, Math.ceil(Math.max(minValue, maxValue)));
		if(getFractionRange() > 0){
			mMaxValue -= 0.0001;
		}
		
		// The cast truncates, so a max of 5.9999 makes 5 the top of the major wheel.
		if(mMajorNumberPicker != null){
			mMajorNumberPicker.setMinValue((int) mMinValue);
			mMajorNumberPicker.setMaxValue((int) mMaxValue);
		}
	}
	
	public void setFractionSeparator(CharSequence separator){
		mFractionSeparator = separator;
		if(mFractionSignTextView != null){
			// Falls back to the default locale's decimal separator, a comma or a period depending
			// on locale.
			CharSequence sign = mFractionSeparator != null ? mFractionSeparator : (""+ DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator());
			mFractionSignTextView.setText(sign);
		}
	}
	
	public double getMaxValue() {
		return mMaxValue;
	}
	
	public double getMinValue() {
		return mMinValue;
	}
	
	/**
	 * Reapplies the range so the 0.0001 trim follows the new setting: going from a positive range
	 * to 0 lifts 5.9999 back to ceil = 6. mValue is not clamped again here. A range of 4 gives
	 * minor steps 0..3, quarters of a unit.
	 */
	public void setFractionRange(int newMaxFractionValue){
		mFractionRange = newMaxFractionValue;
		
		setValueRange(mMinValue, mMaxValue);
		
		if(mFractionSignTextView != null){
			mFractionSignTextView.setVisibility(mFractionRange > 0 ? View.VISIBLE : View.GONE);
		}
		
		if(mMinorNumberPicker != null){
			if(mFractionRange > 0){
				// A custom minor formatter is kept; only the default one is rebuilt for the new
				// digit count.
				if(mMinorNumberPickerFormatter == null){
					mMinorNumberPicker.setFormatter(createDefaultFractionFormatter());
				}
				
				mMinorNumberPicker.setMinValue(0);
				mMinorNumberPicker.setMaxValue(Math.max(0, mFractionRange-1));
				mMinorNumberPicker.setVisibility(View.VISIBLE);
			}
			else{
				mMinorNumberPicker.setVisibility(View.GONE);
			}
		}
	}
	
	public int getFractionRange() {
		return mFractionRange;
	}
	
	public void setUnitsText(CharSequence unitsText){
		mUnitsText = unitsText;
		if(mUnitsTextView != null){
			mUnitsTextView.setText(mUnitsText);
			// Hidden when the text is null or empty.
			mUnitsTextView.setVisibility(mUnitsText != null && mUnitsText.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	public CharSequence getUnitsText() {
		return mUnitsText;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requested before the dialog's content view is set, as Window.requestFeature requires.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		mRootView = inflater.inflate(R.layout.fragment_dialog_number_picker, container, false);
        
        mNumberPickersContainer = (ViewGroup) mRootView.findViewById(R.id.container_number_pickers);
        // View state saving is off for the container and both wheels; the fragment keeps its own
        // fields through onSaveInstanceState and writes them into the wheels below.
        mNumberPickersContainer.setSaveEnabled(false);
        
        mMajorNumberPicker = (NumberPicker) mNumberPickersContainer.findViewById(R.id.number_picker_major);
        mMajorNumberPicker.setSaveEnabled(false);
        
        mMajorNumberPicker.setOnValueChangedListener(mOnNumberPickerValueChangeListener);
        
        mMinorNumberPicker = (NumberPicker) mNumberPickersContainer.findViewById(R.id.number_picker_minor);
        mMinorNumberPicker.setSaveEnabled(false);
        mMinorNumberPicker.setOnValueChangedListener(mOnNumberPickerValueChangeListener);
        
        mFractionSignTextView = (TextView) mNumberPickersContainer.findViewById(R.id.text_view_fraction_sign);
        mUnitsTextView = (TextView) mNumberPickersContainer.findViewById(R.id.text_view_units);
        
        mDoneActionView = mRootView.findViewById(R.id.action_done);
        mResetActionView = mRootView.findViewById(R.id.action_reset);

        // Replayed in this order so the wheels have their bounds and step count before
        // setValueIntoPickers positions them.
        setResettable(mResettable);
        
        setFractionSeparator(mFractionSeparator);
        
        setUnitsText(mUnitsText);
        
        setFractionRange(mFractionRange);
        
        setValueRange(mMinValue, mMaxValue);
        setValueIntoPickers(mValue);

        try {
            // The major wheel stops at its ends while the minor one wraps; a failure here is only
            // logged.
            mMajorNumberPicker.setWrapSelectorWheel(false);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Could not setup wrap selector wheel!", t);
        }
        
        mMajorNumberPicker.setFormatter(mMajorNumberPickerFormatter);
        
        try {
            mMinorNumberPicker.setWrapSelectorWheel(true);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Could not setup wrap selector wheel!", t);
        }
        
        mMinorNumberPicker.setFormatter(mMinorNumberPickerFormatter != null ? mMinorNumberPickerFormatter : createDefaultFractionFormatter());
        
        // Both wheels get the same treatment, after their formatters are set.
        fixThePicker(mMajorNumberPicker);
        
        fixThePicker(mMinorNumberPicker);
        
        mDoneActionView.setOnClickListener(mOnDoneActionClickListener);
        
        mResetActionView.setOnClickListener(mOnResetActionClickListener);
        
        return mRootView;
	}
	
	// Clears the input filters of the picker's internal text field and makes it non-focusable.
	private void fixThePicker(NumberPicker picker){
		try {
			// Reads NumberPicker's private text field by reflection; if that field can't be found
			// or set, the error is logged and the picker is left as it was.
			Field inputField = NumberPicker.class.getDeclaredField("mInputText");
			inputField.setAccessible(true);
			
			EditText inputText = (EditText) inputField.get(picker);
			inputText.setFilters(new InputFilter[0]);
			inputText.setFocusable(false);
		} catch (Throwable throwable) {
			Log.e(LOG_TAG, throwable);
		}
	}
	
	/**
	 * With the views nulled, later setters only update fields and getValueFromPickers falls back
	 * to mValue.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mRootView = null;
		mMajorNumberPicker = null;
		mMinorNumberPicker = null;
		mFractionSignTextView = null;
		mUnitsTextView = null;
		mNumberPickersContainer = null;
		mDoneActionView = null;
		mResetActionView = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putDouble(SAVE_INSTANCE_KEY_VALUE, mValue);
		
		outState.putDouble(SAVE_INSTANCE_KEY_MIN_VALUE, mMinValue);
		
		// The max is saved with its 0.0001 trim, which onCreate reproduces.
		outState.putDouble(SAVE_INSTANCE_KEY_MAX_VALUE, mMaxValue);

		outState.putInt(SAVE_INSTANCE_KEY_FRACTION_RANGE, mFractionRange);
		
		outState.putBoolean(SAVE_INSTANCE_KEY_RESETTABLE, mResettable);

		// Null separator and units are left out, and onCreate reads them back as null.
		if(mFractionSeparator != null){
			outState.putCharSequence(SAVE_INSTANCE_KEY_FRACTION_SEPARATOR, mFractionSeparator);
		}
		
		if(mUnitsText != null){
			outState.putCharSequence(SAVE_INSTANCE_KEY_UNITS, mUnitsText);
		}
		
		saveInstanceOfNumberFormatter(outState, SAVE_INSTANCE_KEY_MAJOR_FORMATTER, mMajorNumberPickerFormatter);
		
		saveInstanceOfNumberFormatter(outState, SAVE_INSTANCE_KEY_MINOR_FORMATTER, mMinorNumberPickerFormatter);
	}
	
//	Sets value into major and minor number pickers.
	private void setValueIntoPickers(double value){
		// Truncation gives the whole part, which works since the min is never below 0. With range
		// 4, 2.25 gives major 2 and minor round(4 * 0.25) = 1.
		int major = (int) value;
		int minor = (int) Math.round(getFractionRange() * (value -  (double) major));
		
		// Rounding can reach the range itself, as with 2.97 giving 10. That carries into the major
		// value, making it 3 and 0. At the max, the minor value stays at its top step instead.
		if(getFractionRange() > 0 && minor == getFractionRange()){
			if(major + 1 > (int) mMaxValue){
				minor = getFractionRange() - 1;
			}
			else{
				major = major + 1;
				minor = 0;
			}
		}
		
		// The minor wheel is set only when fractions are on, since it is hidden otherwise.
		if(mMinorNumberPicker != null && getFractionRange() > 0){
			mMinorNumberPicker.setValue(minor);
		}
		
		if(mMajorNumberPicker != null){
			mMajorNumberPicker.setValue(major);
		}
	}
	
	/**
	 * Rebuilds major + minor / range: wheels at 3 and 7 with range 10 give 3.7. With no fractions
	 * the minor wheel is ignored, and with no views the stored mValue is returned.
	 */
	private double getValueFromPickers(){
		double value = 0;
		
		if(mMajorNumberPicker != null || mMinorNumberPicker != null){
			int major, minor;
			
			major = mMajorNumberPicker != null ? mMajorNumberPicker.getValue() : 0;
			minor = mMinorNumberPicker != null ? mMinorNumberPicker.getValue() : 0;
			
			value += major;
			
			if(mMinorNumberPicker != null && getFractionRange() > 0){
				value += (double) minor / (double) getFractionRange();
			}
			
		}
		else{
			value = mValue;
		}
		
		return value;
	}
	
	/**
	 * Not kept in the Bundle, so after recreation Done and Reset only dismiss until a listener is
	 * set again.
	 */
	public void setOnValueSetListener(OnValueSetListener onValueSetListener) {
		mOnValueSetListener = onValueSetListener;
	}
}
