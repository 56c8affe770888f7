/*
 * Splits the multi check-in form into a view and a presenter. View methods render lists of doses
 * and foods, field errors, date, tags, note, privacy and social data, and open pickers and
 * editors. Presenter methods take user edits and picker results. onInitialize starts the presenter
 * with a selection mode and type, and detachView ends its link to the screen.
 */
package com.tellalio.android.argus.addmulticheckin;

import android.content.Context;

import com.tellalio.android.argus.addmulticheckin.model.AddCheckinData;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.Medicine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The multi check-in form: glucose, carbs, blood pressure, A1C, ketones, medicine doses and foods
 * logged together with a date, tags, note and privacy.
 */
public interface AddMultiCheckinContract {

    interface View {
        void initalizeSupportedTypes(List<AddCheckinData> supportedTypes);

        void showFieldError(String valueType, int errorMessageId);

        void clearFieldError(String valueType);

        void setPrivacy(Privacy privacy);

        void openFoodPicker();

        /**
         * Takes the doses already on the form. MedicineListActivity reads such a list of doses to
         * pre-check its rows.
         */
        void openMedsPicker(List<DoseOfMedicine> selectedMeds);

        void renderMeds(List<DoseOfMedicine> selectedMeds);

        void showEntryMedError(DoseOfMedicine medicine);

        void renderFoods(List<FoodSearchData> selectedFood);

        void enableFoodAdder(boolean enable);

        void enableMedsAdder(boolean enable);

        void openFoodEditor(FoodSearchData foodToEdit);

        void showCheckinDate(Date checkinDate);

        void setTags(List<String> tags);

        void setNote(String note);

        void setSocialBundle(String checkinType, CheckInSocialDataBundle socialDataBundle);

        void setTitle(int title);

        /** Adding food needs a calorie goal: the goal wizard opens instead. */
        void openGoalSetupView();

        void showCheckinData(ICheckIn checkin);

        void finish();
    }

    interface Presenter {
        void onInitialize(FoodSelectionMode mode, String type);

        void onDateChanged(Date date);

        void onTagsChanged(List<String> tags);

        void onPrivacyChanged(Privacy privacy);

        /** Save pressed: checks the required values, then saves the check-ins. */
        void onValidateCheckinPrimaryData();

        void onCheckinValuesUpdated(String checkinType, String valueType, String newValue);

        void onSocialBundleChanged(CheckInSocialDataBundle socialDataBundle);

        void onFoodItemAdded(String type, DataWrapper wrapper);

        void onFoodItemEditRequested(FoodSearchData data);

        void onFoodItemEdited(FoodSearchData data);

        /**
         * onMedsAdded and onMedsModified take ArrayList<Medicine>, the same type
         * MedicineListActivity returns under its two result keys.
         */
        void onMedsAdded(ArrayList<Medicine> newMedicines);

        void onMedsModified(ArrayList<Medicine> newMedicines, ArrayList<Medicine> updatedMedicines);

        /**
         * This is the only Presenter method that is also handed a Context.
         */
        void onMedsRemoved(Context context, DoseOfMedicine dose);

        void onMedValueEdited(DoseOfMedicine doseOfMedicine);

        void onNewItemRequested(String typeToAdd, List<DoseOfMedicine> medicines);

        /**
         * The food is named by its list position, not by the item, so the position must match the
         * foods list the view shows.
         */
        void onFooItemRemoved(int position);

        void detachView();
    }
}
