/*
 * Maps layout ids to data-binding classes for this module's layouts, and maps back the other way.
 * getDataBinder first turns a layout id into a dense constant from 1 to 47 through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then switches on that constant, checks the root view's tag string,
 * and constructs the matching binding class. getLayoutId goes the other way, from a tag string to
 * the layout id, through InnerLayoutIdLookup. convertBrIdToString turns a numeric id into a name
 * through InnerBrLookup. The tables are filled in static initializers and the shown methods only
 * read them, while collectDependencies lists the other mappers that sit beside this one.
 */
package com.tellalio.android.argus;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.databinding.ActivityBluetoothMoreInfoBindingImpl;
import com.tellalio.android.argus.databinding.ActivityBluetoothPairedMeterBindingImpl;
import com.tellalio.android.argus.databinding.ActivityBluetoothPairingBindingImpl;
import com.tellalio.android.argus.databinding.ActivityChatBindingImpl;
import com.tellalio.android.argus.databinding.ActivityClientquestionnaireGetstartedBindingImpl;
import com.tellalio.android.argus.databinding.ActivityClientquestionnairesBindingImpl;
import com.tellalio.android.argus.databinding.ActivityDeleteItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivityGbLogTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivityHealthRecordsBindingImpl;
import com.tellalio.android.argus.databinding.ActivityLastChanceTrialPopupBindingImpl;
import com.tellalio.android.argus.databinding.ActivityLogBindingImpl;
import com.tellalio.android.argus.databinding.ActivityLogMultipleItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivityMedicineBindingImpl;
import com.tellalio.android.argus.databinding.ActivityMedicineOldBindingImpl;
import com.tellalio.android.argus.databinding.ActivityQuestionnaireBindingImpl;
import com.tellalio.android.argus.databinding.ActivitySaveLogItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivitySaveLogTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivitySaveMultipleItemsTutorialBindingImpl;
import com.tellalio.android.argus.databinding.ActivityTutorialLogBindingImpl;
import com.tellalio.android.argus.databinding.CellMedicineGoalListItemBindingImpl;
import com.tellalio.android.argus.databinding.CellMedicineListItemBindingImpl;
import com.tellalio.android.argus.databinding.ChatBackgroundToolbarBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesCalendarWeekDayViewBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesPlanCategoryItemBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesPlanItemBindingImpl;
import com.tellalio.android.argus.databinding.DiabetesPlanSeparatorItemBindingImpl;
import com.tellalio.android.argus.databinding.DialogBloodGlucoseRangeInputBindingImpl;
import com.tellalio.android.argus.databinding.DialogMedicineDosageTypeQuestionBindingImpl;
import com.tellalio.android.argus.databinding.DialogMedicineFlexibleDosageInputBindingImpl;
import com.tellalio.android.argus.databinding.DialogTitleSubtitleRoundedSingleButtonBindingImpl;
import com.tellalio.android.argus.databinding.ExpandedDiabetesPlanItemBindingImpl;
import com.tellalio.android.argus.databinding.FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl;
import com.tellalio.android.argus.databinding.FragmentBottomDrawerBindingImpl;
import com.tellalio.android.argus.databinding.FragmentDiabetesCalendarBindingImpl;
import com.tellalio.android.argus.databinding.FragmentLessonBookBindingImpl;
import com.tellalio.android.argus.databinding.FragmentProfileBindingImpl;
import com.tellalio.android.argus.databinding.FragmentReminderSettingsBindingImpl;
import com.tellalio.android.argus.databinding.GbCategoriesItemBindingImpl;
import com.tellalio.android.argus.databinding.ItemDrawerElementBindingImpl;
import com.tellalio.android.argus.databinding.LessonsBookItemBindingImpl;
import com.tellalio.android.argus.databinding.MessageInputBindingImpl;
import com.tellalio.android.argus.databinding.PremiumTrialPopupBindingImpl;
import com.tellalio.android.argus.databinding.RegistrationGiftPopupBindingImpl;
import com.tellalio.android.argus.databinding.ViewDialogInputFieldBindingImpl;
import com.tellalio.android.argus.databinding.ViewFixedDosageBindingImpl;
import com.tellalio.android.argus.databinding.ViewPlusMinusValueBindingImpl;
import com.tellalio.android.argus.databinding.WeekelyPlanItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every layout this mapper handles must appear in three places that agree:
 * INTERNAL_LAYOUT_ID_LOOKUP, the switch in the single-view getDataBinder, and InnerLayoutIdLookup.
 * A layout missing from the first table is treated as unknown and gives null. One missing only
 * from the switch also falls through to null. One missing from InnerLayoutIdLookup makes
 * getLayoutId return 0 for its tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The internal constants run from 1 to 47 without gaps, in alphabetical order of layout name. 0
   * is left unused because SparseIntArray.get returns 0 for a key it does not hold, so 0 must mean
   * "not a layout of this mapper".
   */
  private static final int LAYOUT_ACTIVITYBLUETOOTHMOREINFO = 1;

  private static final int LAYOUT_ACTIVITYBLUETOOTHPAIREDMETER = 2;

  private static final int LAYOUT_ACTIVITYBLUETOOTHPAIRING = 3;

  private static final int LAYOUT_ACTIVITYCHAT = 4;

  private static final int LAYOUT_ACTIVITYCLIENTQUESTIONNAIREGETSTARTED = 5;

  private static final int LAYOUT_ACTIVITYCLIENTQUESTIONNAIRES = 6;

  private static final int LAYOUT_ACTIVITYDELETEITEMSTUTORIAL = 7;

  private static final int LAYOUT_ACTIVITYGBLOGTUTORIAL = 8;

  private static final int LAYOUT_ACTIVITYHEALTHRECORDS = 9;

  private static final int LAYOUT_ACTIVITYLASTCHANCETRIALPOPUP = 10;

  private static final int LAYOUT_ACTIVITYLOG = 11;

  private static final int LAYOUT_ACTIVITYLOGMULTIPLEITEMSTUTORIAL = 12;

  private static final int LAYOUT_ACTIVITYMEDICINE = 13;

  private static final int LAYOUT_ACTIVITYMEDICINEOLD = 14;

  private static final int LAYOUT_ACTIVITYQUESTIONNAIRE = 15;

  private static final int LAYOUT_ACTIVITYSAVELOGITEMSTUTORIAL = 16;

  private static final int LAYOUT_ACTIVITYSAVELOGTUTORIAL = 17;

  private static final int LAYOUT_ACTIVITYSAVEMULTIPLEITEMSTUTORIAL = 18;

  private static final int LAYOUT_ACTIVITYTUTORIALLOG = 19;

  private static final int LAYOUT_CELLMEDICINEGOALLISTITEM = 20;

  private static final int LAYOUT_CELLMEDICINELISTITEM = 21;

  private static final int LAYOUT_CHATBACKGROUNDTOOLBAR = 22;

  private static final int LAYOUT_DIABETESCALENDARWEEKDAYVIEW = 23;

  private static final int LAYOUT_DIABETESPLANCATEGORYITEM = 24;

  private static final int LAYOUT_DIABETESPLANITEM = 25;

  private static final int LAYOUT_DIABETESPLANSEPARATORITEM = 26;

  private static final int LAYOUT_DIALOGBLOODGLUCOSERANGEINPUT = 27;

  private static final int LAYOUT_DIALOGMEDICINEDOSAGETYPEQUESTION = 28;

  private static final int LAYOUT_DIALOGMEDICINEFLEXIBLEDOSAGEINPUT = 29;

  private static final int LAYOUT_DIALOGTITLESUBTITLEROUNDEDSINGLEBUTTON = 30;

  private static final int LAYOUT_EXPANDEDDIABETESPLANITEM = 31;

  private static final int LAYOUT_FIXEDFLEXIBLEDOSAGESTARTUPDATINGMEDICINESDIALOG = 32;

  private static final int LAYOUT_FRAGMENTBOTTOMDRAWER = 33;

  private static final int LAYOUT_FRAGMENTDIABETESCALENDAR = 34;

  private static final int LAYOUT_FRAGMENTLESSONBOOK = 35;

  private static final int LAYOUT_FRAGMENTPROFILE = 36;

  private static final int LAYOUT_FRAGMENTREMINDERSETTINGS = 37;

  private static final int LAYOUT_GBCATEGORIESITEM = 38;

  private static final int LAYOUT_ITEMDRAWERELEMENT = 39;

  private static final int LAYOUT_LESSONSBOOKITEM = 40;

  private static final int LAYOUT_MESSAGEINPUT = 41;

  private static final int LAYOUT_PREMIUMTRIALPOPUP = 42;

  private static final int LAYOUT_REGISTRATIONGIFTPOPUP = 43;

  private static final int LAYOUT_VIEWDIALOGINPUTFIELD = 44;

  private static final int LAYOUT_VIEWFIXEDDOSAGE = 45;

  private static final int LAYOUT_VIEWPLUSMINUSVALUE = 46;

  private static final int LAYOUT_WEEKELYPLANITEM = 47;

  /**
   * Keyed by the R.layout.* values and valued by the constants above. The capacity of 47 matches
   * the number of entries the static block puts in.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(47);

  static {
    // Folds the R.layout.* values into the dense range 1 to 47 that the switch in getDataBinder
    // uses. For example, R.layout.activity_chat is stored against 4, so a later get with that
    // layout id returns 4 and selects the LAYOUT_ACTIVITYCHAT case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_bluetooth_more_info, LAYOUT_ACTIVITYBLUETOOTHMOREINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_bluetooth_paired_meter, LAYOUT_ACTIVITYBLUETOOTHPAIREDMETER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_bluetooth_pairing, LAYOUT_ACTIVITYBLUETOOTHPAIRING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_chat, LAYOUT_ACTIVITYCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_clientquestionnaire_getstarted, LAYOUT_ACTIVITYCLIENTQUESTIONNAIREGETSTARTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_clientquestionnaires, LAYOUT_ACTIVITYCLIENTQUESTIONNAIRES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_delete_items_tutorial, LAYOUT_ACTIVITYDELETEITEMSTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_gb_log_tutorial, LAYOUT_ACTIVITYGBLOGTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_health_records, LAYOUT_ACTIVITYHEALTHRECORDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_last_chance_trial_popup, LAYOUT_ACTIVITYLASTCHANCETRIALPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_log, LAYOUT_ACTIVITYLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_log_multiple_items_tutorial, LAYOUT_ACTIVITYLOGMULTIPLEITEMSTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_medicine, LAYOUT_ACTIVITYMEDICINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_medicine_old, LAYOUT_ACTIVITYMEDICINEOLD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_questionnaire, LAYOUT_ACTIVITYQUESTIONNAIRE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_save_log_items_tutorial, LAYOUT_ACTIVITYSAVELOGITEMSTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_save_log_tutorial, LAYOUT_ACTIVITYSAVELOGTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_save_multiple_items_tutorial, LAYOUT_ACTIVITYSAVEMULTIPLEITEMSTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.activity_tutorial_log, LAYOUT_ACTIVITYTUTORIALLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.cell_medicine_goal_list_item, LAYOUT_CELLMEDICINEGOALLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.cell_medicine_list_item, LAYOUT_CELLMEDICINELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.chat_background_toolbar, LAYOUT_CHATBACKGROUNDTOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.diabetes_calendar_week_day_view, LAYOUT_DIABETESCALENDARWEEKDAYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.diabetes_plan_category_item, LAYOUT_DIABETESPLANCATEGORYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.diabetes_plan_item, LAYOUT_DIABETESPLANITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.diabetes_plan_separator_item, LAYOUT_DIABETESPLANSEPARATORITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.dialog_blood_glucose_range_input, LAYOUT_DIALOGBLOODGLUCOSERANGEINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.dialog_medicine_dosage_type_question, LAYOUT_DIALOGMEDICINEDOSAGETYPEQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.dialog_medicine_flexible_dosage_input, LAYOUT_DIALOGMEDICINEFLEXIBLEDOSAGEINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.dialog_title_subtitle_rounded_single_button, LAYOUT_DIALOGTITLESUBTITLEROUNDEDSINGLEBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.expanded_diabetes_plan_item, LAYOUT_EXPANDEDDIABETESPLANITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.fixed_flexible_dosage_start_updating_medicines_dialog, LAYOUT_FIXEDFLEXIBLEDOSAGESTARTUPDATINGMEDICINESDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.fragment_bottom_drawer, LAYOUT_FRAGMENTBOTTOMDRAWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.fragment_diabetes_calendar, LAYOUT_FRAGMENTDIABETESCALENDAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.fragment_lesson_book, LAYOUT_FRAGMENTLESSONBOOK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.fragment_profile, LAYOUT_FRAGMENTPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.fragment_reminder_settings, LAYOUT_FRAGMENTREMINDERSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.gb_categories_item, LAYOUT_GBCATEGORIESITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.item_drawer_element, LAYOUT_ITEMDRAWERELEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.lessons_book_item, LAYOUT_LESSONSBOOKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.message_input, LAYOUT_MESSAGEINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.premium_trial_popup, LAYOUT_PREMIUMTRIALPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.registration_gift_popup, LAYOUT_REGISTRATIONGIFTPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.view_dialog_input_field, LAYOUT_VIEWDIALOGINPUTFIELD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.view_fixed_dosage, LAYOUT_VIEWFIXEDDOSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.view_plus_minus_value, LAYOUT_VIEWPLUSMINUSVALUE);
    // Last entry, constant 47. The put order follows the constants but has no effect on lookups,
    // since each key is looked up by value.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tellalio.android.argus.R.layout.weekely_plan_item, LAYOUT_WEEKELYPLANITEM);
  }

  /**
   * Returns a new binding for a single-root layout, or null when layoutId is not one of the 47
   * layouts listed here. For a listed layout, both arguments must agree: layoutId picks the
   * expected binding class, and the view's tag must be that layout's exact string. Otherwise an
   * exception is thrown rather than null returned. component is handed unchanged to the binding
   * constructor.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId gives 0 here, which skips the whole block and reaches the null return at
    // the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Every constant is positive, so this test is the membership check for the layouts of this
    // mapper.
    if(localizedLayoutId > 0) {
      // The tag is read only once the layout is known to be listed, so views of unlisted layouts
      // never need a tag for this method.
      final Object tag = view.getTag();
      // A missing tag on a listed layout throws a RuntimeException instead of returning null. This
      // keeps null meaning only "layout not handled here".
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with one fixed string using equals. A tag of another type, or a
      // string for a different layout, fails the check. Example: layoutId R.layout.activity_chat
      // with a root tagged "layout/activity_log_0" reaches case 4, fails the comparison, and
      // throws IllegalArgumentException naming activity_chat and the received tag.
      switch(localizedLayoutId) {
        // The first case. Every case below has the same shape: one tag comparison, one constructor
        // call and one throw, so a new layout needs a case built the same way.
        case  LAYOUT_ACTIVITYBLUETOOTHMOREINFO: {
          // equals is called on the string literal, so the comparison works for a tag of any type;
          // tag is already known to be non-null at this point.
          if("layout/activity_bluetooth_more_info_0".equals(tag)) {
            return new ActivityBluetoothMoreInfoBindingImpl(component, view);
          }
          // Reached when the tag is present but is not the expected string. The message carries
          // both the layout name and the received tag, so the layout the view was actually
          // inflated from can be read off the tag.
          throw new IllegalArgumentException("The tag for activity_bluetooth_more_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBLUETOOTHPAIREDMETER: {
          if("layout/activity_bluetooth_paired_meter_0".equals(tag)) {
            return new ActivityBluetoothPairedMeterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bluetooth_paired_meter is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBLUETOOTHPAIRING: {
          if("layout/activity_bluetooth_pairing_0".equals(tag)) {
            return new ActivityBluetoothPairingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bluetooth_pairing is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHAT: {
          if("layout/activity_chat_0".equals(tag)) {
            return new ActivityChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCLIENTQUESTIONNAIREGETSTARTED: {
          if("layout/activity_clientquestionnaire_getstarted_0".equals(tag)) {
            return new ActivityClientquestionnaireGetstartedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_clientquestionnaire_getstarted is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCLIENTQUESTIONNAIRES: {
          if("layout/activity_clientquestionnaires_0".equals(tag)) {
            return new ActivityClientquestionnairesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_clientquestionnaires is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDELETEITEMSTUTORIAL: {
          if("layout/activity_delete_items_tutorial_0".equals(tag)) {
            return new ActivityDeleteItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_delete_items_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGBLOGTUTORIAL: {
          if("layout/activity_gb_log_tutorial_0".equals(tag)) {
            return new ActivityGbLogTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_gb_log_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHEALTHRECORDS: {
          if("layout/activity_health_records_0".equals(tag)) {
            return new ActivityHealthRecordsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_health_records is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLASTCHANCETRIALPOPUP: {
          if("layout/activity_last_chance_trial_popup_0".equals(tag)) {
            return new ActivityLastChanceTrialPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_last_chance_trial_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOG: {
          if("layout/activity_log_0".equals(tag)) {
            return new ActivityLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_log is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGMULTIPLEITEMSTUTORIAL: {
          if("layout/activity_log_multiple_items_tutorial_0".equals(tag)) {
            return new ActivityLogMultipleItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_log_multiple_items_tutorial is invalid. Received: " + tag);
        }
        // activity_medicine and activity_medicine_old are separate layouts, with constants 13 and
        // 14 and their own binding classes. Their tag strings differ, so a view inflated from one
        // is rejected by the other's case.
        case  LAYOUT_ACTIVITYMEDICINE: {
          if("layout/activity_medicine_0".equals(tag)) {
            return new ActivityMedicineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_medicine is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEDICINEOLD: {
          if("layout/activity_medicine_old_0".equals(tag)) {
            return new ActivityMedicineOldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_medicine_old is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQUESTIONNAIRE: {
          if("layout/activity_questionnaire_0".equals(tag)) {
            return new ActivityQuestionnaireBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_questionnaire is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVELOGITEMSTUTORIAL: {
          if("layout/activity_save_log_items_tutorial_0".equals(tag)) {
            return new ActivitySaveLogItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_save_log_items_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVELOGTUTORIAL: {
          if("layout/activity_save_log_tutorial_0".equals(tag)) {
            return new ActivitySaveLogTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_save_log_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVEMULTIPLEITEMSTUTORIAL: {
          if("layout/activity_save_multiple_items_tutorial_0".equals(tag)) {
            return new ActivitySaveMultipleItemsTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_save_multiple_items_tutorial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTUTORIALLOG: {
          if("layout/activity_tutorial_log_0".equals(tag)) {
            return new ActivityTutorialLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tutorial_log is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLMEDICINEGOALLISTITEM: {
          if("layout/cell_medicine_goal_list_item_0".equals(tag)) {
            return new CellMedicineGoalListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_medicine_goal_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLMEDICINELISTITEM: {
          if("layout/cell_medicine_list_item_0".equals(tag)) {
            return new CellMedicineListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_medicine_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATBACKGROUNDTOOLBAR: {
          if("layout/chat_background_toolbar_0".equals(tag)) {
            return new ChatBackgroundToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_background_toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESCALENDARWEEKDAYVIEW: {
          if("layout/diabetes_calendar_week_day_view_0".equals(tag)) {
            return new DiabetesCalendarWeekDayViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_calendar_week_day_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESPLANCATEGORYITEM: {
          if("layout/diabetes_plan_category_item_0".equals(tag)) {
            return new DiabetesPlanCategoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_plan_category_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESPLANITEM: {
          if("layout/diabetes_plan_item_0".equals(tag)) {
            return new DiabetesPlanItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_plan_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIABETESPLANSEPARATORITEM: {
          if("layout/diabetes_plan_separator_item_0".equals(tag)) {
            return new DiabetesPlanSeparatorItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for diabetes_plan_separator_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBLOODGLUCOSERANGEINPUT: {
          if("layout/dialog_blood_glucose_range_input_0".equals(tag)) {
            return new DialogBloodGlucoseRangeInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_blood_glucose_range_input is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMEDICINEDOSAGETYPEQUESTION: {
          if("layout/dialog_medicine_dosage_type_question_0".equals(tag)) {
            return new DialogMedicineDosageTypeQuestionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_medicine_dosage_type_question is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMEDICINEFLEXIBLEDOSAGEINPUT: {
          if("layout/dialog_medicine_flexible_dosage_input_0".equals(tag)) {
            return new DialogMedicineFlexibleDosageInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_medicine_flexible_dosage_input is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTITLESUBTITLEROUNDEDSINGLEBUTTON: {
          if("layout/dialog_title_subtitle_rounded_single_button_0".equals(tag)) {
            return new DialogTitleSubtitleRoundedSingleButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_title_subtitle_rounded_single_button is invalid. Received: " + tag);
        }
        case  LAYOUT_EXPANDEDDIABETESPLANITEM: {
          if("layout/expanded_diabetes_plan_item_0".equals(tag)) {
            return new ExpandedDiabetesPlanItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for expanded_diabetes_plan_item is invalid. Received: " + tag);
        }
        // Longest layout name in the list. As in every case, the tag literal is the layout name
        // wrapped as "layout/..._0", and it must match, character for character, the key for the
        // same layout in InnerLayoutIdLookup.
        case  LAYOUT_FIXEDFLEXIBLEDOSAGESTARTUPDATINGMEDICINESDIALOG: {
          if("layout/fixed_flexible_dosage_start_updating_medicines_dialog_0".equals(tag)) {
            return new FixedFlexibleDosageStartUpdatingMedicinesDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fixed_flexible_dosage_start_updating_medicines_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBOTTOMDRAWER: {
          if("layout/fragment_bottom_drawer_0".equals(tag)) {
            return new FragmentBottomDrawerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bottom_drawer is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDIABETESCALENDAR: {
          if("layout/fragment_diabetes_calendar_0".equals(tag)) {
            return new FragmentDiabetesCalendarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_diabetes_calendar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLESSONBOOK: {
          if("layout/fragment_lesson_book_0".equals(tag)) {
            return new FragmentLessonBookBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_lesson_book is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROFILE: {
          if("layout/fragment_profile_0".equals(tag)) {
            return new FragmentProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREMINDERSETTINGS: {
          if("layout/fragment_reminder_settings_0".equals(tag)) {
            return new FragmentReminderSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_reminder_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_GBCATEGORIESITEM: {
          if("layout/gb_categories_item_0".equals(tag)) {
            return new GbCategoriesItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gb_categories_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDRAWERELEMENT: {
          if("layout/item_drawer_element_0".equals(tag)) {
            return new ItemDrawerElementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_drawer_element is invalid. Received: " + tag);
        }
        case  LAYOUT_LESSONSBOOKITEM: {
          if("layout/lessons_book_item_0".equals(tag)) {
            return new LessonsBookItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lessons_book_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MESSAGEINPUT: {
          if("layout/message_input_0".equals(tag)) {
            return new MessageInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for message_input is invalid. Received: " + tag);
        }
        case  LAYOUT_PREMIUMTRIALPOPUP: {
          if("layout/premium_trial_popup_0".equals(tag)) {
            return new PremiumTrialPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for premium_trial_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_REGISTRATIONGIFTPOPUP: {
          if("layout/registration_gift_popup_0".equals(tag)) {
            return new RegistrationGiftPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for registration_gift_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWDIALOGINPUTFIELD: {
          if("layout/view_dialog_input_field_0".equals(tag)) {
            return new ViewDialogInputFieldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_dialog_input_field is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWFIXEDDOSAGE: {
          if("layout/view_fixed_dosage_0".equals(tag)) {
            return new ViewFixedDosageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_fixed_dosage is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPLUSMINUSVALUE: {
          if("layout/view_plus_minus_value_0".equals(tag)) {
            return new ViewPlusMinusValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_plus_minus_value is invalid. Received: " + tag);
        }
        // Last case, constant 47. The switch has no default branch, so a listed constant without a
        // case leaves the switch and reaches the null return below.
        case  LAYOUT_WEEKELYPLANITEM: {
          if("layout/weekely_plan_item_0".equals(tag)) {
            return new WeekelyPlanItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for weekely_plan_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP, and for listed constants that
    // no case handles. null tells the caller that this mapper supplies no binding for the layout.
    return null;
  }

  /**
   * Variant for layouts whose binding spans several root views. It returns null for a null or
   * empty array, and for any layout id not in INTERNAL_LAYOUT_ID_LOOKUP. For a listed layout it
   * throws when the first view has no tag. No binding is constructed here, so every path that does
   * not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before views[0] is read, since indexing would throw for a null array or an empty
    // one.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as in the single-view variant: an unknown layoutId yields 0 and goes
    // straight to the null return without reading any tag.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; the remaining entries of views are never touched.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverses the tag checks in getDataBinder by looking up the exact tag string and returning the
   * layout id it belongs to. Example: "layout/activity_chat_0" gives R.layout.activity_chat, which
   * INTERNAL_LAYOUT_ID_LOOKUP maps on to 4. Returns 0 for a null tag or any unlisted string, the
   * same 0 that the sparse table uses for "absent".
   */
  @Override
  public int getLayoutId(String tag) {
    // HashMap.get with a null key would simply miss here, because no null key is ever stored. The
    // early return gives the same 0 without the lookup.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so a missing key is turned into 0
    // before the int conversion.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks the numeric id up in InnerBrLookup, so 2 gives "viewModel" and 0 gives "_all". Ids
   * outside 0 to 18, including negative ones, return null because SparseArray.get yields null for
   * absent keys. No default string is substituted.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists four other mappers: the androidx base adapters mapper, the mappers in the core and
   * exercises subpackages of this package, and one from a third-party adapter library's
   * databinding package. Each call builds a fresh list and four fresh mapper instances. The
   * capacity of 4 equals the number of entries added.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.tellalio.android.argus.core.DataBinderMapperImpl());
    result.add(new com.tellalio.android.argus.exercises.DataBinderMapperImpl());
    result.add(new eu.davidea.flexibleadapter.databinding.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds names keyed by numeric ids 0 to 18. As a nested class, its static block runs the first
   * time sKeys is touched, which in this file is the first call to convertBrIdToString, and not
   * when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(20);

    static {
      // Id 0 is paired with "_all". The other 18 names follow at ids 1 to 18 without gaps, so any
      // id in that range converts to a non-null name.
      sKeys.put(0, "_all");
      sKeys.put(1, "name");
      sKeys.put(2, "viewModel");
      sKeys.put(3, "drawerItem");
      sKeys.put(4, "buttonTitle");
      sKeys.put(5, "weekDayNumber");
      sKeys.put(6, "title");
      sKeys.put(7, "medicineName");
      sKeys.put(8, "verticalValueMargin");
      sKeys.put(9, "rightImage");
      sKeys.put(10, "weekDayText");
      sKeys.put(11, "completionPercentage");
      sKeys.put(12, "isCurrent");
      sKeys.put(13, "subtitle");
      sKeys.put(14, "hint");
      sKeys.put(15, "logCategory");
      sKeys.put(16, "text");
      sKeys.put(17, "imageTint");
      // Highest id stored. An id past it, such as 19, has no entry and converts to null.
      sKeys.put(18, "lastDosageTaken");
    }
  }

  /**
   * Maps each exact tag string to its R.layout.* value, mirroring the literals that getDataBinder
   * compares against. If a key here and the literal in the switch drift apart, getLayoutId and
   * getDataBinder disagree about that layout. Like InnerBrLookup, its static block runs only when
   * sKeys is first touched, here by getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(47);

    static {
      // The key is the layout name between "layout/" and "_0", the same literal the switch checks.
      // The value is the R.layout.* value, not the internal constant, so callers still go through
      // INTERNAL_LAYOUT_ID_LOOKUP to reach 1 to 47.
      sKeys.put("layout/activity_bluetooth_more_info_0", com.tellalio.android.argus.R.layout.activity_bluetooth_more_info);
      sKeys.put("layout/activity_bluetooth_paired_meter_0", com.tellalio.android.argus.R.layout.activity_bluetooth_paired_meter);
      sKeys.put("layout/activity_bluetooth_pairing_0", com.tellalio.android.argus.R.layout.activity_bluetooth_pairing);
      sKeys.put("layout/activity_chat_0", com.tellalio.android.argus.R.layout.activity_chat);
      sKeys.put("layout/activity_clientquestionnaire_getstarted_0", com.tellalio.android.argus.R.layout.activity_clientquestionnaire_getstarted);
      sKeys.put("layout/activity_clientquestionnaires_0", com.tellalio.android.argus.R.layout.activity_clientquestionnaires);
      sKeys.put("layout/activity_delete_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_delete_items_tutorial);
      sKeys.put("layout/activity_gb_log_tutorial_0", com.tellalio.android.argus.R.layout.activity_gb_log_tutorial);
      sKeys.put("layout/activity_health_records_0", com.tellalio.android.argus.R.layout.activity_health_records);
      sKeys.put("layout/activity_last_chance_trial_popup_0", com.tellalio.android.argus.R.layout.activity_last_chance_trial_popup);
      sKeys.put("layout/activity_log_0", com.tellalio.android.argus.R.layout.activity_log);
      sKeys.put("layout/activity_log_multiple_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_log_multiple_items_tutorial);
      sKeys.put("layout/activity_medicine_0", com.tellalio.android.argus.R.layout.activity_medicine);
      sKeys.put("layout/activity_medicine_old_0", com.tellalio.android.argus.R.layout.activity_medicine_old);
      sKeys.put("layout/activity_questionnaire_0", com.tellalio.android.argus.R.layout.activity_questionnaire);
      sKeys.put("layout/activity_save_log_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_save_log_items_tutorial);
      sKeys.put("layout/activity_save_log_tutorial_0", com.tellalio.android.argus.R.layout.activity_save_log_tutorial);
      sKeys.put("layout/activity_save_multiple_items_tutorial_0", com.tellalio.android.argus.R.layout.activity_save_multiple_items_tutorial);
      sKeys.put("layout/activity_tutorial_log_0", com.tellalio.android.argus.R.layout.activity_tutorial_log);
      sKeys.put("layout/cell_medicine_goal_list_item_0", com.tellalio.android.argus.R.layout.cell_medicine_goal_list_item);
      sKeys.put("layout/cell_medicine_list_item_0", com.tellalio.android.argus.R.layout.cell_medicine_list_item);
      sKeys.put("layout/chat_background_toolbar_0", com.tellalio.android.argus.R.layout.chat_background_toolbar);
      sKeys.put("layout/diabetes_calendar_week_day_view_0", com.tellalio.android.argus.R.layout.diabetes_calendar_week_day_view);
      sKeys.put("layout/diabetes_plan_category_item_0", com.tellalio.android.argus.R.layout.diabetes_plan_category_item);
      sKeys.put("layout/diabetes_plan_item_0", com.tellalio.android.argus.R.layout.diabetes_plan_item);
      sKeys.put("layout/diabetes_plan_separator_item_0", com.tellalio.android.argus.R.layout.diabetes_plan_separator_item);
      sKeys.put("layout/dialog_blood_glucose_range_input_0", com.tellalio.android.argus.R.layout.dialog_blood_glucose_range_input);
      sKeys.put("layout/dialog_medicine_dosage_type_question_0", com.tellalio.android.argus.R.layout.dialog_medicine_dosage_type_question);
      sKeys.put("layout/dialog_medicine_flexible_dosage_input_0", com.tellalio.android.argus.R.layout.dialog_medicine_flexible_dosage_input);
      sKeys.put("layout/dialog_title_subtitle_rounded_single_button_0", com.tellalio.android.argus.R.layout.dialog_title_subtitle_rounded_single_button);
      sKeys.put("layout/expanded_diabetes_plan_item_0", com.tellalio.android.argus.R.layout.expanded_diabetes_plan_item);
      sKeys.put("layout/fixed_flexible_dosage_start_updating_medicines_dialog_0", com.tellalio.android.argus.R.layout.fixed_flexible_dosage_start_updating_medicines_dialog);
      sKeys.put("layout/fragment_bottom_drawer_0", com.tellalio.android.argus.R.layout.fragment_bottom_drawer);
      sKeys.put("layout/fragment_diabetes_calendar_0", com.tellalio.android.argus.R.layout.fragment_diabetes_calendar);
      sKeys.put("layout/fragment_lesson_book_0", com.tellalio.android.argus.R.layout.fragment_lesson_book);
      sKeys.put("layout/fragment_profile_0", com.tellalio.android.argus.R.layout.fragment_profile);
      sKeys.put("layout/fragment_reminder_settings_0", com.tellalio.android.argus.R.layout.fragment_reminder_settings);
      sKeys.put("layout/gb_categories_item_0", com.tellalio.android.argus.R.layout.gb_categories_item);
      sKeys.put("layout/item_drawer_element_0", com.tellalio.android.argus.R.layout.item_drawer_element);
      sKeys.put("layout/lessons_book_item_0", com.tellalio.android.argus.R.layout.lessons_book_item);
      sKeys.put("layout/message_input_0", com.tellalio.android.argus.R.layout.message_input);
      sKeys.put("layout/premium_trial_popup_0", com.tellalio.android.argus.R.layout.premium_trial_popup);
      sKeys.put("layout/registration_gift_popup_0", com.tellalio.android.argus.R.layout.registration_gift_popup);
      sKeys.put("layout/view_dialog_input_field_0", com.tellalio.android.argus.R.layout.view_dialog_input_field);
      sKeys.put("layout/view_fixed_dosage_0", com.tellalio.android.argus.R.layout.view_fixed_dosage);
      sKeys.put("layout/view_plus_minus_value_0", com.tellalio.android.argus.R.layout.view_plus_minus_value);
      // Last of the 47 entries. If a layout is added here without its constant, its
      // INTERNAL_LAYOUT_ID_LOOKUP entry and its switch case, getLayoutId returns an id that
      // getDataBinder then answers with null.
      sKeys.put("layout/weekely_plan_item_0", com.tellalio.android.argus.R.layout.weekely_plan_item);
    }
  }
}
