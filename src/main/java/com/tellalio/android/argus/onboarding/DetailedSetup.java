/*
 * Onboarding screen that shows the goal-plan summary and lets the user edit height, gender and
 * birthday through a settings fragment. A DetailedSetUpPresenter loads the profile and calls back
 * in this order: updateUserProfile stores it and builds a SettingsHelper, then updateGoalPlanView
 * renders the colored summary, then setGoalTextValue fills the explanation and adds the fragment
 * rows, then initBackArrow. Option edits go to the helper and are then written back to the test
 * repository. Tapping the bottom layout sets the calorie budget and opens levels setup. The option
 * listener is attached in onResume and removed in onDestroy.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class DetailedSetup extends BaseOnboardingActivity implements OptionsFragment.OnOptionValueChangeListener, DetailedSetUpContract.View {

  private static final String LOG_TAG = DetailedSetup.class.getSimpleName();

  private UserProfile mUserProfile;
  public UnitsType mUnitsType;

  private SharedPreferences mSharedPreferences;
  private DetailedSetUpContract.Presenter presenter;

  @BindView(com.tellalio.android.caloriesbuddy.R.id.next)
  protected TextView next;

  @BindView(R.id.goalPlan)
  protected TextView goalplan;

  @BindView(R.id.bottomlayout)
  protected LinearLayout bottomlayout;

  private SettingsHelper mSettingsHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The theme is applied before setContentView so that the inflated layout uses it.
    setTheme(R.style.CaloriesMama);
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    setContentView(R.layout.activity_detail_setup);

    ButterKnife.bind(this);

    ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_color),
        ContextCompat.getColor(this, R.color.calories_color));

    // Mode 0 is private. The presenter reads the goal weight and the weekly rate from this same
    // store.
    mSharedPreferences = getSharedPreferences("Calories_Weight", 0);

    // mSettingsHelper is still null here; updateUserProfile assigns this activity's helper once a
    // profile arrives.
    presenter = new DetailedSetUpPresenter(this, this, mSharedPreferences, new UserProfileRetriever(), mSettingsHelper);
    presenter.onCreate();

    // This handler needs the profile and helper from updateUserProfile; before the first profile
    // arrives both are null.
    bottomlayout.setOnClickListener(v -> {

      CaloriesManager.setBudgetCalorie(
          CaloriesManager.getDailyCalories(DetailedSetup.this, mUserProfile, mSettingsHelper),
          mSettingsHelper.getUserProfile());

      Intent intent = new Intent(DetailedSetup.this, LevelsSetup.class);
      startActivity(intent);

    });

  }

  @Override
  public void finish() {
    super.finish();
    // Overriding finish gives every exit the fade transition, including the back arrow and back
    // press.
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
  }

  @Override
  public void onBackPressed() {
    // Back is routed through finish so it also fades.
    finish();
  }

  @Override
  protected void onDestroy() {
    // The listener is detached before teardown so the fragment stops calling into a destroyed
    // activity.
    setOnOptionValueChangeListenerToFragments(null);
    mSettingsHelper = null;
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The listener is re-attached on every resume; nothing is removed on pause.
    setOnOptionValueChangeListenerToFragments(this);
  }

  @Override
  public View getNextButton() {
    return next;
  }

  // SETTINGS --------------------------------------------------------------------------------------

  private void setOnOptionValueChangeListenerToFragmentWithId(int fragmentId,
      OptionsFragment.OnOptionValueChangeListener listener) {
    OptionsFragment fragment =
        (OptionsFragment) getSupportFragmentManager().findFragmentById(fragmentId);
    // If the fragment is absent, no listener is set and the call does nothing.
    if (fragment != null) {
      fragment.setOnOptionValueChangeListener(listener);
    }
  }

  private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
    setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_detail, listener);
  }

  // -----------------------------------------------------------------------------------------------


  // SHOW VIEWS IN OPTION FRAGMENTS IN UI ----------------------------------------------------------
  private void populateValues() {
    SettingsFragment fragment =
        (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setup_detail);
    if (fragment != null) {
      // All three rows use the same cell height.
      int heightLayoutPixelPadding = getResources().getDimensionPixelOffset(R.dimen.calorie_cell_height);
      mSettingsHelper.addHeight(fragment);
      // Each container is looked up by id right after its row is added, so that id must exist in
      // the hierarchy by then.
      setLayoutPlacement(R.id.options_container_id, heightLayoutPixelPadding);

      mSettingsHelper.addGender(fragment);
      setLayoutPlacement(R.id.option_radio_container_id, heightLayoutPixelPadding);

      mSettingsHelper.addBirthDay(fragment);
      setLayoutPlacement(R.id.option_datetime_container_id, heightLayoutPixelPadding);
    }
  }

  private void setLayoutPlacement(int layoutID, int padding) {
    View layout = findViewById(layoutID);
    // The container's layout params are replaced with full width and the given fixed height, and
    // matching start and end padding is added.
    LinearLayout.LayoutParams layoutOne = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding);
    layout.setLayoutParams(layoutOne);
    layout.setPadding(getResources().getDimensionPixelOffset(R.dimen.calories_goal_setup_span_dimen), 0, getResources().getDimensionPixelOffset(R.dimen.calories_goal_setup_span_dimen), 0);
  }

  // delegate to settings helper

  @Override
  public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object oldValue,
      Object newValue) {
    mSettingsHelper.onOptionValueChanged(fragment, optionId, oldValue, newValue);

    // Only option id 3 recomputes the stride lengths shown in the fragment.
    if (optionId == 3) {
      updateStrideLengths();
    }
    // Every change writes the whole profile from the helper back to the test repository.
    TestProfileRepositoryImpl.INSTANCE.updateUser(mSettingsHelper.getUserProfile());
  }

  @Override
  public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri uri) {
    return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, uri);
  }

  // -----------------------------------------------------------------------------------------------

  private void updateStrideLengths() {
    SettingsFragment fragment =
        (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setup_detail);
    if (fragment != null) {
      mSettingsHelper.updateStridesLength(fragment);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    SharedPreferences.Editor editor = mSharedPreferences.edit();
    // The class name is recorded as the last activity; commit writes synchronously during pause.
    editor.putString("lastActivity", getClass().getName());
    editor.commit();
  }

  @Override
  public void initBackArrow() {
    CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
    backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
    backArrow.setOnClickListener(view -> finish());
  }

  @Override
  public void setGoalTextValue() {
    TextView goalPlanDetailTextView = findViewById(R.id.goalPlanDetail);

    goalPlanDetailTextView.setText(String.format(getString(R.string.calories_provide_info),
        getString(R.string.app_name)));

    populateValues();
  }

  @Override
  public void updateGoalPlanView(int visibility, Float f2, String dateValue, UserProfile userProfile) {
    goalplan.setVisibility(visibility);

    // The weight is formatted in kilograms by default and replaced by a pound conversion for
    // imperial profiles.
    String weight = String.format(getString(R.string.goal_body_detail_format), f2, "kg");
    if(userProfile.getUnits() == UnitsType.IMPERIAL) {
      weight = String.format(getString(R.string.goal_body_detail_format),
          Double.valueOf(UnitsConversionUtils.kilogramsToPounds(f2.floatValue())), "lbs");
    }
    String latestString = String.format(getString(R.string.goal_body_detail_goal_format), weight, dateValue);

    SpannableString spannable = new SpannableString(latestString);

    // indexOf finds the first occurrence of each substring, and that range is colored blue.
    spannable.setSpan(new ForegroundColorSpan( ContextCompat.getColor(this, R.color.blue_color)), latestString.indexOf(weight), latestString.indexOf(weight) + weight.length(), 0);
    spannable.setSpan(new ForegroundColorSpan( ContextCompat.getColor(this, R.color.blue_color)), latestString.indexOf(dateValue), latestString.indexOf(dateValue) + dateValue.length(), 0);

    goalplan.setText(spannable);
  }

  @Override
  public void updateUserProfile(UserProfile userProfile) {
      mUserProfile = userProfile;
      // Each profile update builds a fresh helper, so the bottom-layout click and the option edits
      // act on the latest profile.
      mSettingsHelper = new SettingsHelper(mUserProfile, this);
  }
}
