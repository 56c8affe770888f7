/*
 * Fills a TextView with the calorie figure for a gain-or-lose-weight option. A target weight is
 * read from the "Calories_Weight" preferences when the instance is created. Each fill starts a
 * profile retrieval whose listener stores the profile in mUserProfile, and the fill then reads
 * that field as it stands once retrieveCurrentProfile returns, using default units and weight when
 * it is still null. The option amount is scaled by 0.5 for imperial units or 0.25 otherwise, then
 * formatted. The gain or lose string is chosen by comparing the stored weight with the profile
 * weight.
 */
package com.tellalio.android.argus.calories.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.fragments.option_value_fillers.NumberOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_types.NumberOptionValue;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

import java.text.NumberFormat;

public class NumberOptionFilter extends NumberOptionValueViewFiller implements UserProfileRetriever.UserRetrieveListener {

    /**
     * Opened once, when the instance is constructed.
     */
    SharedPreferences sharedPreferences = AppContextProvider.getContext().
            getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);

    /**
     * Read once at construction, so later writes to this preference are not seen by this instance;
     * with nothing stored, 0 is not greater than a positive profile weight, so the lose string is
     * shown.
     */
    Float gainLoseWeight = sharedPreferences.getFloat("calorie_gain_lose_weight", 0);

    /**
     * Written only by onRetrieved; null means the default weight and units are used.
     */
    UserProfile mUserProfile;
    private UserProfileRetriever mUserProfileRetriever;

    @Override
    public void fillOptionView(TextView view, NumberOptionValue option) {
        Double gainLoseweight = (double) gainLoseWeight;
        Double amount = option.getValue();

        // A new retriever is created and started on every fill, with this instance as its
        // listener.
        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        mUserProfileRetriever.retrieveCurrentProfile();

        if (amount != null) {
            Context context = AppContextProvider.getContext();

            double caloriesValueToMultiply;

            // Defaults used when no profile has been delivered yet.
            double weight = UserProfile.DefaultValues.INSTANCE.getWEIGHT();
            UnitsType units = UnitsType.DEFAULT;

            if (mUserProfile != null) {
                units = mUserProfile.getUnitsOrDefault();
                weight = mUserProfile.getWeightOrDefault();
            }

            // multiplier depends on the profile's unit system
            if ((units == UnitsType.IMPERIAL)) {
                // For example, an amount of 2000 gives 1000 for imperial and 500 otherwise, before
                // the option's converter is applied.
                caloriesValueToMultiply = 0.5;
            } else {
                caloriesValueToMultiply = 0.25;
            }

            // At most two fraction digits; see caloriesFormatNumberValue for the exact format.
            CharSequence formattedValue = caloriesFormatNumberValue(amount * caloriesValueToMultiply, 2, option.getUnitsConverter());
            // The stored weight and the profile weight are compared as they are, with no unit
            // conversion in this method.
            if (gainLoseweight > weight) {
                view.setText(String.format(context.getString(R.string.gain_calories), formattedValue));
            } else {
                view.setText(String.format(context.getString(R.string.lose_calories), formattedValue));
            }

        } else {
            // With no amount, shows the "---" placeholder followed by the unit abbreviation when
            // there is one.
            StringBuilder builder = new StringBuilder();
            builder.append("---");
            CharSequence unitAbbreviation = option.getUnitsConverter().unitAbbreviation();

            if (unitAbbreviation != null) {
                builder.append(" ");
                builder.append(unitAbbreviation);
            }

            view.setText(builder.toString());
        }

    }

    /**
     * Converts the value from SI units with the given converter, then formats it in the default
     * locale with one to precision fraction digits and at least one integer digit. For example,
     * with precision 2, a converted value of 3 gives "3.0", and 1234.567 gives "1,234.57" in an
     * English locale. The unit abbreviation is appended after a space when present; a null input
     * gives "---".
     */
    public static final CharSequence caloriesFormatNumberValue(Double initialValue, int precision, UnitsConverter unitsConverter) {
        CharSequence value;

        if (initialValue != null) {
            Double convertedValue = unitsConverter.convertFromSIUnits(initialValue);
            NumberFormat numberFormat = NumberFormat.getInstance();

            numberFormat.setMaximumFractionDigits(precision);
            numberFormat.setMinimumFractionDigits(1);
            numberFormat.setMinimumIntegerDigits(1);

            value = numberFormat.format(convertedValue);
            CharSequence unitAbbreviation = unitsConverter.unitAbbreviation();

            if (unitAbbreviation != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(value);
                builder.append(" ");
                builder.append(unitAbbreviation);
                value = builder;
            }
        } else {
            value = "---";
        }

        return value;
    }

    /**
     * Stores the profile for fills that run after this callback; it does not redraw a view that
     * was already filled.
     */
    @Override
    public void onRetrieved(UserProfile userProfile) {
        mUserProfile = userProfile;
    }
}
