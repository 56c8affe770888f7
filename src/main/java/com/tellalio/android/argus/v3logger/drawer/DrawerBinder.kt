/*
 * Turns each CategoryModel subtype into the name and value text of a drawer row, with bindItemName
 * and bindItemValue each choosing the branch by the item's runtime type. Types that no branch
 * matches leave the TextView untouched. Calories items are handled by two helpers that look at
 * quickAdd and food in turn, so when both are set the food text, written last, is what shows. The
 * object holds a shared duration formatter and a lazily built NumberFormat.
 */
package com.tellalio.android.argus.v3logger.drawer

import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.timeline.formatters.HourAndMinutesDurationFormatter
import com.tellalio.android.argus.v3logger.A1CModel
import com.tellalio.android.argus.v3logger.BloodGlucoseModel
import com.tellalio.android.argus.v3logger.BloodPressureModel
import com.tellalio.android.argus.v3logger.CaloriesModel
import com.tellalio.android.argus.v3logger.CategoryModel
import com.tellalio.android.argus.v3logger.ExerciseModel
import com.tellalio.android.argus.v3logger.KetonesModel
import com.tellalio.android.argus.v3logger.MedicineModel
import com.tellalio.android.argus.v3logger.WeightModel
import java.text.NumberFormat
import java.util.Locale

object DrawerBinder {
    val durationFormatter: HourAndMinutesDurationFormatter = HourAndMinutesDurationFormatter()
    /**
     * Created on first use with the default locale; with no grouping and no fraction digits,
     * 1234.6 formats as "1235".
     */
    val nf: NumberFormat by lazy {
        NumberFormat.getInstance()
            .apply {
                isGroupingUsed = false
                maximumFractionDigits = 0
            }
    }

    fun bindItemName(item: CategoryModel, textView: TextView) {
        when (item) {
            is BloodGlucoseModel -> {
                textView.setText(R.string.gb_drawer_blood_glucose)
            }
            is A1CModel -> {
                textView.setText(R.string.gb_drawer_a1c)
            }
            is com.tellalio.android.argus.v3logger.WeightModel -> {
                textView.setText(R.string.gb_drawer_weight)
            }
            is KetonesModel -> {
                textView.setText(R.string.gb_drawer_ketones)
            }
            is CaloriesModel -> {
                setupFoodTitle(textView, item)
            }
            is ExerciseModel -> {
                // Lowercases the whole title, then uppercases its first character, so "RUNNING
                // FAST" becomes "Running fast"; a null activity or title gives empty text.
                val title = item.activity?.title?.lowercase(Locale.getDefault())
                (title?.let { it.substring(0, 1).uppercase(Locale.getDefault()) + it.substring(1) } ?: "")
                    .also(textView::setText)
            }
            is MedicineModel -> {
                textView.setText(item.medicine.name)
            }
            is BloodPressureModel -> {
                textView.setText(R.string.gb_drawer_blood_pressure)
            }
            else -> Unit
        }
    }

    private fun setupFoodTitle(textView: TextView, item: CaloriesModel) {
        // The quick-add label is set first, so a food present on the same item overwrites it.
        item.quickAdd?.also {
            textView.setText("Carbs")
        }
        item.food?.also {
            val foodName = it.name ?: "Unknown food"
            textView.setText(foodName)
        }
    }

    fun bindItemValue(item: CategoryModel, textView: TextView) {
        when (item) {
            is BloodGlucoseModel -> {
                // An exact string match picks the branch: mg/dL values are rounded, so 104.6 shows
                // "105 mg/dL", while other units print the stored Double with its unit.
                if (item.glucoseUnit == "mg/dL") {
                    (Math.round(item.glucose!!).toString() + " " + item.glucoseUnit)
                        .also(textView::setText)
                } else {
                    textView.setText(item.glucose.toString() + " " + item.glucoseUnit)
                }
            }
            is A1CModel -> {
                "${item.a1c}%".also(textView::setText)
            }
            is WeightModel -> {
                // Identity check on the enum constant; every other value, including null, is
                // labelled kg.
                val units = if (item.weightUnit === UnitsType.IMPERIAL) "lbs" else "kg"
                "${item.weightInUserUnits} $units".also(textView::setText)
            }
            is KetonesModel -> {
                "${item.ketones} mmol/L".also(textView::setText)
            }
            is CaloriesModel -> {
                setupFoodValue(textView, item)
            }
            is ExerciseModel -> {
                // Minutes are converted to seconds for the formatter, which gives "h:mm" from one
                // hour on and plain minutes below it. Output with ':' is split as hours:minutes, so
                // "1:30" becomes "1h 30min". Any other output gets " min " appended.
                var text =
                    durationFormatter.formatJustNumber(item.durationInMinutes?.times(60))
                if (text.contains(":")) {
                    val hoursAndMinutes = text.split(":")
                    text = hoursAndMinutes[0] + "h " + hoursAndMinutes[1] + "min"
                } else {
                    text += " min "
                }
                textView.setText(text)
            }
            is MedicineModel -> {
                // A null dose shows the word "Unknown " in its place, followed by a space and the
                // medicine's units.
                textView.setText("${item.dose ?: "Unknown "} ${item.medicine.units}")
            }
            is BloodPressureModel -> {
                "${item.systolic}/${item.diastolic} mmHg".also(textView::setText)
            }
            else -> Unit
        }
    }

    private fun setupFoodValue(textView: TextView, item: CaloriesModel) {
        item.quickAdd?.also {
            // toInt truncates toward zero, so 12.9 carbs shows "12g".
            textView.text = "${it.carbs?.toInt()}g"
        }
        item.food?.also {
            // Wrapping the single food in a list makes the summation cover just this item;
            // setLabel then receives the shared nf formatter and the TOTAL_CARBS key to fill
            // textView.
            val summation = CaloriesManager.getNutritionSummation(listOf(it))
            CaloriesManager.setLabel(summation, nf, textView, CaloriesManager.TOTAL_CARBS)
        }
    }
}
