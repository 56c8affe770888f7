/*
 * Collects the user's date of birth during onboarding. A TextWatcher turns typed digits into
 * MM/DD/YYYY, fills untyped positions with letters from "MMDDYYYY" and range-checks month, day and
 * year. It also sets the isValid and notfilled flags and an inline error, which nextPressed reads.
 * Next (the button, or Enter or D-pad center in the field) saves the text and logs the birthday
 * event with Return "1"; skip saves an empty value and logs Return "0". Both go to the next screen
 * in the onboarding list from the intent, or to GenderSetUpActivity when no list was passed. The
 * map from AZB.getOnBoardingSkip decides whether the skip button is shown.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DOBSetUpActivity extends OnBoardingBaseActivity {
    private static String LOG_TAG = DOBSetUpActivity.class.getSimpleName();
    /**
     * Screen names passed in the intent extras; it stays null when the activity starts without
     * extras, and moving on then opens GenderSetUpActivity.
     */
    private ArrayList<String> onBoardingViews;
    private static final String AA_ONBOARDING_BIRTHDAY = "AA_Onboarding - Birthday";
    private static final String KEY_RETURN = "Return";
    private static final String SKIP_BIRTHDAY = "SkipBirthday";
    private IHRPreferences preferencesService = new IHRPreferencesImpl();
    private AppEventsLogger mEventsLogger;

    @BindView(R.id.dob)
    protected EditText dateOfBirth;

    @BindView(com.tellalio.android.caloriesbuddy.R.id.nextbtn)
    protected XMLTypefaceTextView nextBtn;

    @BindView(com.tellalio.android.caloriesbuddy.R.id.skip)
    protected TextView skipBtn;

    @BindView(R.id.nextBtnView)
    protected LinearLayout nextBtnView;

    private boolean isValid = true; // check inserted date is valid
    /**
     * True while the entered date is incomplete or carries an error; nextPressed returns without
     * doing anything while it is set.
     */
    private boolean notfilled = false;

    @BindView(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow)
    protected CenteredCustomFontView arrow;
    /**
     * Stops repeated taps on skip or next from starting the next screen twice. onResume clears it.
     */
    private boolean isClicked;

    /**
     * Each given flag is added to the intent, so calling with no flags starts the screen with
     * default intent flags.
     */
    public static void start(Context context, Integer ... flags) {
        Asserts.assertNotNull("context", context);
        Intent starter = new Intent(context, DOBSetUpActivity.class);
        for (Integer flag : flags) {
            starter.addFlags(flag);
        }
        context.startActivity(starter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dob_setup);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the extras lack this key the value is null and onBoardingViews stays null.
            onBoardingViews = (ArrayList<String>) bundle.get(ON_BOARDING_ACTIVITIES);
        }

        initBackArrow();
        UiUtils.changeDrawableBackground(nextBtnView, this, R.color.buttonColor);

        // Initialize the Facebook SDK before creating the event logger
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Initialize the sdk event logger
        mEventsLogger = AppEventsLogger.newLogger(this);

        // When the map is null, neither the skip visibility nor the variant event is touched, so
        // the skip button keeps the visibility from the layout.
        HashMap aazbSkip = AZB.getOnBoardingSkip();
        if(aazbSkip!=null) {
            if(aazbSkip.containsKey("onboarding-age-gender-skip")) {
                HashMap skipList = (HashMap) aazbSkip.get("onboarding-age-gender-skip");
                // The default "0" means a missing SkipBirthday entry hides the skip button; only a
                // value whose text is "1", in any case, shows it.
                String birthday="0";
                if(skipList.containsKey(SKIP_BIRTHDAY)){
                    birthday = skipList.get(SKIP_BIRTHDAY).toString();
                }
                if (birthday.equalsIgnoreCase("1")) {
                    skipBtn.setVisibility(View.VISIBLE);
                } else {
                    skipBtn.setVisibility(View.GONE);
                }
            }


            if(aazbSkip.containsKey("variant")) {
                Bundle params = new Bundle();
                // Initialize the sdk event logger
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                // The variant value, as text, is sent with its own event through a second logger.
                params.putString("variant", aazbSkip.get("variant").toString());
                logger.logEvent("Aazbvariant - onboarding-age-gender-skip", params);

            }

        }
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
        dateOfBirth.setFocusable(true);

        dateOfBirth.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down of Enter or D-pad center acts as next and consumes the key; every
            // other key goes on to the field.
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                nextPressed();
                return true;
            }
            return false;
        });

        showDefaultKeyBoard();
        dateOfBirth.addTextChangedListener(tw);
        nextBtnView.setOnClickListener((v) ->{
            nextPressed();
        });
        skipBtn.setOnClickListener(v -> {
            // The first tap sets isClicked, so further taps do nothing until onResume clears it.
            if (!isClicked) {
                // Date of Birth field left blank
                preferencesService.setDateOfBirthValue("");
                Bundle params = new Bundle();
                params.putString(KEY_RETURN, "0");
                mEventsLogger.logEvent(AA_ONBOARDING_BIRTHDAY,  params);
                if (onBoardingViews != null) {
                    moveToNextIntent(LOG_TAG, onBoardingViews);
                } else {
                    GenderSetUpActivity.start(this);
                }

                isClicked = true;
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen, for example with back from the next step, lets skip and next
        // work again.
        isClicked = false;
    }
    private void showDefaultKeyBoard(){
        // The window is asked to show the keyboard on entry, and the field also requests it
        // directly.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(dateOfBirth, InputMethodManager.SHOW_IMPLICIT);
    }

    private void nextPressed() {
        // Does nothing while the watcher reports an incomplete or invalid date, or after
        // navigation has started.
        if (notfilled || isClicked){
            return;
        }
        if (dateOfBirth.getText().toString().length()>0 && isValid){
            // The stored value is the displayed text with slashes, for example "03/15/1990".
            preferencesService.setDateOfBirthValue(dateOfBirth.getText().toString());
            Bundle params = new Bundle();
            params.putString(KEY_RETURN, "1");
            mEventsLogger.logEvent(AA_ONBOARDING_BIRTHDAY,  params);
            if (onBoardingViews != null) {
                moveToNextIntent(LOG_TAG, onBoardingViews);
            } else {
                GenderSetUpActivity.start(this);
            }
            isClicked = true;
        }else{
            Toast.makeText(this, R.string.set_dob, Toast.LENGTH_LONG).show();
        }
    }

    private void initBackArrow() {
        // The arrow glyph comes from the icon map, and tapping it closes the screen without saving
        // anything.
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        arrow.setOnClickListener(v -> {
            finish();
        });
    }

    private TextWatcher tw = new TextWatcher() {
        // The text this watcher last wrote into the field.
        private String current = "";
        // Placeholder letters used for the positions the user has not typed yet.
        private String mmddyyyy = "MMDDYYYY";
        String toastMsg = "";
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The setText at the end calls this method again with s equal to current; this check
            // ignores that call, which stops the watcher from recursing.
            if (!s.toString().equals(current)) {
                // Only digits are kept, so the slashes and placeholder letters shown in the field
                // are dropped before parsing.
                String clean = s.toString().replaceAll("[^\\d]", "");
                String cleanC = current.replaceAll("[^\\d]", "");

                int cl = clean.length();
                // The cursor goes after the typed digits plus one for each slash passed. For 5
                // digits the loop adds 1 at i=2 and 1 at i=4, giving 7, just after the fifth digit
                // in "01/23/4YYY".
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                //Fix for pressing delete next to a forward slash
                if (clean.equals(cleanC)) {
                    // Equal digit strings mean only a slash or letter was deleted, so the cursor
                    // moves one position back.
                    sel--;
                    isValid = true;
                }

                // Month is checked once 2 digits exist, day once 4 exist and year once all 8
                // exist; a later part that is valid keeps an earlier part's error. Day is only
                // bounded to 1–31, whatever the month.
                if (clean.length() <= 8){
                    // In this branch the date counts as unfinished until the final check finds it
                    // valid with no message.
                    notfilled = true;
                    isValid = true;
                    toastMsg = "";
                    if (clean.length()>=2) {
                        int month = Integer.parseInt(clean.substring(0,2));
                        if (month<=12 && month!=0){
                            isValid = true;
                            toastMsg = "";
                        }
                        else{
                            isValid = false;
                            toastMsg = getString(R.string.invalid_month);
                        }
                    }
                    if (clean.length()>=4) {
                        int day = Integer.parseInt(clean.substring(2,4));
                        if (day>31 || day==0){
                            isValid = false;
                            toastMsg = getString(R.string.invalid_date);
                        }
                    }
                    if (clean.length()>=8) {
                        int year = Integer.parseInt(clean.substring(4,8));
                        if (year>Calendar.getInstance().get(Calendar.YEAR) || year==0){
                            isValid = false;
                            toastMsg = getString(R.string.invalid_year);
                        }
                    }

                    // Fewer than two digits is never valid, but it produces no error message.
                    if (clean.length() <= 1){
                        notfilled = true;
                        isValid = false;
                    }
                    //Fill out rest of the form with the placeholder
                    clean = clean + mmddyyyy.substring(clean.length());
                    // With fewer than 8 digits a placeholder letter always remains, for example
                    // "0315" becomes "0315YYYY", so the date stays invalid with no extra message.
                    if (clean.contains("M") || clean.contains("D") || clean.contains("Y"))
                    {
                        isValid = false;
                    }

                }
                else{
                    // More than eight digits: the checks use the first eight digits, and the later
                    // digits are ignored.
                    notfilled = false;
                    int mon  = Integer.parseInt(clean.substring(0,2));
                    int day  = Integer.parseInt(clean.substring(2,4));
                    int year = Integer.parseInt(clean.substring(4,8));
                    boolean checked = false;
                    // Checks here run in the order month, year, day, so when several fail the day
                    // message is the one kept.
                    if (mon<=12 && mon!=0){
                        checked = true;

                    }
                    else{
                        checked = false;
                        isValid = false;
                        toastMsg = getString(R.string.invalid_month);
                    }
                    if (year>Calendar.getInstance().get(Calendar.YEAR) || year==0){
                        checked = false;
                        isValid = false;
                        toastMsg = getString(R.string.invalid_year);
                    }
                    if (day>31 || day==0){
                        checked = false;
                        isValid = false;
                        toastMsg = getString(R.string.invalid_date);
                    }
                    // checked stays true only if the month passed and neither the year nor the day
                    // check cleared it.
                    if (checked){
                        isValid = true;
                        toastMsg = "";
                    }
                    // Here the digits exceed eight, so the extra input is rejected. The previous
                    // text comes back with the cursor at its end, and the error reflects the first
                    // eight digits.
                    if (clean.length() > 8){
                        dateOfBirth.setText(current);
                        dateOfBirth.setSelection(current.length());
                        if (!isValid && toastMsg.length()>0) {
                            dateOfBirth.setError(toastMsg);
                        }else {
                            dateOfBirth.setError(null);
                        }
                        return;
                    }
                    clean = String.format("%02d%02d%02d",mon, day, year);
                }

                // The padded string always has 8 characters, so slashes are always added, for
                // example "0315YYYY" becomes "03/15/YYYY".
                if (clean.length() == 8)
                    clean = String.format("%s/%s/%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));

                // Keeps the cursor between 0 and the new text length, because the slash
                // adjustments can push it past either end.
                sel = sel < 0 ? 0 : sel;
                current = clean;
                dateOfBirth.setText(current);
                sel = sel < current.length() ? sel : current.length();
                dateOfBirth.setSelection(sel);
                // notfilled is cleared only when the date is valid and has no message. For
                // example, "13" keeps next blocked and shows the invalid-month error, while "0315"
                // keeps next blocked with no error shown.
                if (isValid && toastMsg.length()<=0){
                    notfilled = false;
                    dateOfBirth.setError(null);
                }else{
                    notfilled = true;
                    if (toastMsg.length()>0) {
                        dateOfBirth.setError(toastMsg);
                    } else {
                        dateOfBirth.setError(null);
                    }
                }
            }
        }
    };



}
