/*
 * Shows heart-rate insights for a check-in on its detail screen. For premium users these are a
 * streak of consecutive days with check-ins and a comparison of the check-in's value with the
 * previous calendar week's average; other users get an upgrade prompt. onCreate derives two date
 * windows from the check-in's timestamp and binds CheckInsSyncService through the application
 * context. Once connected, reloadService runs two asynchronous "heartrate" queries whose listeners
 * refill mRecentCheckIn or mLastWeekCheckIn and pass them to onQueryResults with query type 1 or
 * 2. onQueryResults turns cursor rows into CheckIn objects, closes the cursor, then routes to
 * processForNonPremium, or to processForPremium, which calls filterData for type 1 and refreshData
 * for type 2. The buttons lead to the purchase activity or to a dialog styled from AZB
 * configuration, and a purchase result can set isPremium and rebind so the queries run again.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.sections.TagPresenter;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.BaseQueryListener;
import com.facebook.appevents.AppEventsLogger;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Detail section whose visible state is driven by query callbacks; the fields below hold the date
 * windows, query results and premium flag shared between onCreate, the service connection and the
 * listeners.
 */
public class InsightsFragment extends BaseQueryListener {
    public final static String TAG = InsightsFragment.class.getSimpleName();
    private static final String LOG_TAG = TAG;


    /**
     * Argument keys for color resource ids read in onCreate; when a key is missing, white is used.
     */
    public static final String OVAL_DRAWABLE_COLOR_ID = "OVAL_DRAWABLE_COLOR_ID";
    public static final String TAG_TEXT_COLOR_ID = "TAG_TEXT_COLOR_ID";

    private Context mApplicationContext;
    private ServiceConnection mServiceConnection;
    private CheckInsSyncService mCheckInsSyncService;
    /**
     * Set only from the purchase activity's result; onQueryResults treats the user as premium when
     * this is true even if the profile's premium status says otherwise.
     */
    private boolean isPremium = false;


    /**
     * Tag definitions for the check-in's type, loaded in onCreate and searched by
     * findInInputListOrNull.
     */
    private ArrayList<TagElement> mArrayTagList;
    private TagPresenter tagPresenter;
    private View root;

    private CheckIn mWeekCheckin, mCheckin;
    private AppEventsLogger mEventsLogger;
    /**
     * Query window bounds filled by getDateBasedOnDays; when there is no check-in they keep their
     * initial values and checkinDate stays null, so reloadService issues no queries.
     */
    private Date mCurrentDate = new Date(), mConsecutiveCurrentDate = new Date(),
            mLastDateDate = new Date(), mLastWeekEndDate = new Date(), mLastWeekInitialDate = new Date(),checkinDate;
    private List<CheckIn> mRecentCheckIn = null;
    /**
     * Starts empty so filterData can test it before the last-week query has returned; each
     * last-week result replaces the list with a new one.
     */
    private List<CheckIn> mLastWeekCheckIn = new LinkedList<>();

    @BindView(R.id.insightsText)
    TextView insightText;
    @BindView(R.id.dailyInsights)
    LinearLayout dailyInsights;
    @BindView(R.id.dailyInsightsText)
    TextView dailyInsightsText;
    @BindView(R.id.premiumLayout)
    LinearLayout premiumLayout;
    @BindView(R.id.premiumLayout1)
    LinearLayout premiumLayout1;
    @BindView(R.id.premiumText)
    TextView premiumText;
    @BindView(R.id.premiumazbText)
    TextView premiumazbText;
    @BindView(R.id.tier3Text)
    TextView tier3Text;
    @BindView(R.id.upgradeNow)
    Button upgradeNow;

    @BindView(com.tellalio.android.argus.core.R.id.main_layout)
    RelativeLayout mainLayout;


    /**
     * Average of the last-week values, already rounded to a whole number in refreshData.
     */
    private double avgHR;
    /**
     * Configuration map read in onCreateView; when it is null the daily-insights button opens the
     * purchase activity directly.
     */
    private HashMap<String, Object> azbDailyInsights;
    /**
     * Read on a daily-insights click and kept across later clicks; only the exact string "true"
     * sends the user to the purchase activity instead of the dialog.
     */
    private String displayWebPremium;
    private Dialog dialog;
    private static final String ISPREMIUM = "isPremium";
    private static final String KEY_PRODUCT_ID = "productIdentifier";

    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mOnQueryResultsListener;
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mOnQueryLastWeekCheckinResultsListener;
    /**
     * Used both as the request code when starting the purchase activity and as the result code
     * onActivityResult expects back.
     */
    private static final int RESULT_CODE = 1002;
    private CleverTapEventsLogger cleverTapEventsHelper;

    private static final String AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select";
    private static final String KEY_SELECTION_SCREEN = "Selection Screen";
    private static final String SELECTION_SCREEN_VALUE = "Details Screen - Daily Insights";
    private static final String IHR = "ihr";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundleArguments = getArguments();

        // A restored bundle is emptied, so after recreation the color lookups below fall back to
        // white; only a first creation reads colors from the arguments.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        } else {
            savedInstanceState = bundleArguments;
        }

        // Must run before reloadService can query, because it fills checkinDate and the window
        // dates from the oldest check-in.
        getDateBasedOnDays(getDays());

        mArrayTagList = TagListFactory.getInstance().getTagsByType(getOldestCheckIn().getType());


        // These are color resource ids, turned into actual colors through the activity below.
        int ovalDrawableColorId = savedInstanceState.getInt(OVAL_DRAWABLE_COLOR_ID, R.color.white);
        int tagTextColorId = savedInstanceState.getInt(TAG_TEXT_COLOR_ID, R.color.white);
        int tagOvalColor = ContextCompat.getColor(getActivity(), ovalDrawableColorId);
        int tagTextColor = ContextCompat.getColor(getActivity(), tagTextColorId);
        tagPresenter = new TagPresenter(getActivity());
        tagPresenter.setTagTextColor(tagTextColor);
        tagPresenter.setTagOvalAndIconColor(tagOvalColor);
        // Binds the sync service and creates the result listeners; the queries start only when the
        // connection callback arrives.
        initiateListener();

    }

    /**
     * Day offset from the check-in date back to the end of the previous week.
     */
    private int getDays() {
        Date oldestCheckin = new Date(getOldestCheckIn().getTimeStamp());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(oldestCheckin);

        // Offsets count back to the Sunday before the check-in: a Wednesday check-in gives -3, and
        // a Sunday check-in goes back a full week to the previous Sunday with -7.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                return -6;

            case Calendar.SUNDAY:
                return -7;

            case Calendar.MONDAY:
                return -1;

            case Calendar.TUESDAY:
                return -2;

            case Calendar.WEDNESDAY:
                return -3;

            case Calendar.THURSDAY:
                return -4;

            case Calendar.FRIDAY:
                return -5;

        }
        return -(calendar.get(Calendar.DAY_OF_WEEK) - 1);

    }

    private void getDateBasedOnDays(int days) {


        if (getOldestCheckIn() != null) {

            // checkinDate is the check-in day at midnight and is the base for both windows.
            mCurrentDate = new Date(getOldestCheckIn().getTimeStamp());
            checkinDate=DateUtils.resetTimeInDate(mCurrentDate);
            // Example: a check-in on Wednesday the 10th with days -3 gives an end of Sunday the
            // 7th at end of day, and the start below lands six days earlier on Monday the 1st,
            // covering one Monday-to-Sunday week.
            mLastWeekEndDate = DateUtils.getFromDate(checkinDate, "D", days);

            mLastWeekEndDate = DateUtils.getEndOfDay(mLastWeekEndDate);
            mLastWeekInitialDate = DateUtils.getFromDate(mLastWeekEndDate, "D", -6);

            // The recent window runs from the end of the check-in day back to midnight seven days
            // before it; for Wednesday the 10th it spans Wednesday the 3rd through the 10th.
            mConsecutiveCurrentDate = DateUtils.getEndOfDay(mCurrentDate);
            mLastDateDate = DateUtils.getFromDate(checkinDate, "D", -7);

        }
    }

    private void createListeners() {

        // Each callback replaces its list rather than clearing it, so a repeated query starts from
        // an empty list; type 1 marks the recent window and type 2 the previous week, matching
        // processForPremium.
        mOnQueryResultsListener = cursor -> {
            mCheckin = null;
            mRecentCheckIn = new LinkedList<>();
            onQueryResults(cursor, mRecentCheckIn, 1);

        };

        mOnQueryLastWeekCheckinResultsListener = cursor -> {

            mWeekCheckin = null;
            mLastWeekCheckIn = new LinkedList<>();
            onQueryResults(cursor, mLastWeekCheckIn, 2);

        };
    }

    /**
     * Counts the days in a row that have check-ins and shows the count in the tier 3 text.
     */
    private void filterData(List<CheckIn> checkIns) {
        // Counts the streak over the check-ins in the order the query returned them; for each one,
        // the day before it is looked up among all check-ins. Example: days 10, 9, 8 in that order
        // give counter 2 at the 10th and 3 at the 9th, then the 8th finds no 7th and the loop
        // stops at 3. countedDays keeps two check-ins on the same day from being counted twice.
        ArrayList<String> countedDays = new ArrayList<>();
        int counter = 1;
        for (int i = 0; i < checkIns.size(); i++) {
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            String dateString = formatter.format((DateUtils.getFromDate(new Date(checkIns.get(i).getTimeStamp()), "D", -1)));
            boolean inner = false;
            for (CheckIn check : checkIns) {
                String dateStr2 = formatter.format(new Date(check.getTimeStamp()));
                if (dateString.equalsIgnoreCase(dateStr2)) {
                    if (!countedDays.contains(dateStr2)) {
                        {
                            countedDays.add(dateStr2);
                            counter++;
                        }
                    }
                    inner = true;
                }
            }
            // Stops as soon as the first check-in has no predecessor day, or a later one breaks
            // the chain; an empty list skips the loop and leaves counter at 1.
            if (counter < 2 || !inner) {
                break;
            }
        }

        premiumLayout.setVisibility(View.GONE);
        premiumLayout1.setVisibility(View.VISIBLE);
        tier3Text.setVisibility(View.VISIBLE);

        // A count above one uses the plural tier 3 string, otherwise the single-day string; both
        // take the count as their argument.
        if (counter > 1) {
            String formattedString = String.format(getString(R.string.insight_text_tier3), counter);
            tier3Text.setText(formattedString);
        } else {
            String formattedString = String.format(getString(R.string.insight_text_tier3_1), counter);
            tier3Text.setText(formattedString);
        }


        upgradeNow.setVisibility(View.GONE);
        premiumText.setVisibility(View.GONE);
        dailyInsights.setVisibility(View.GONE);
        insightText.setVisibility(View.GONE);

        // insightText is hidden above and shown again only when last-week results exist, so a type
        // 1 result that arrives after type 2 keeps the comparison text that refreshData set.
        if (!mLastWeekCheckIn.isEmpty())
            insightText.setVisibility(View.VISIBLE);
        else
            insightText.setVisibility(View.GONE);

    }


    private void refreshData(List<CheckIn> checkIns) {

        premiumText.setVisibility(View.GONE);
        insightText.setVisibility(View.GONE);

        // An empty week leaves both texts hidden and the rest of the layout as it was.
        if (checkIns.isEmpty()) {
            return;
        }

        double overall = 0;
        for (int i = 0; i < checkIns.size(); i++) {
            overall = overall + checkIns.get(i).getValue();
        }
        // Math.round makes the average whole before it is formatted; e.g. values 70, 75 and 81 sum
        // to 226, giving an average of 75.33, stored as 75.
        avgHR = Math.round(overall / checkIns.size());

        NumberFormat format = NumberFormatUtils.newInstance();
        format.setMaximumFractionDigits(1);

        String avg = format.format(avgHR);
        String bpm;

        // bpm is the unsigned gap between the check-in value and the rounded average, truncated to
        // int: with an average of 75, a check-in of 82 gives 7, and a check-in of 68 also gives 7.
        if (avgHR < getOldestCheckIn().getValue()) {
            bpm = format.format((int) (getOldestCheckIn().getValue() - Math.round(avgHR)));
        } else {
            bpm = format.format((int) (Math.round(avgHR) - getOldestCheckIn().getValue()));
        }


        premiumLayout.setVisibility(View.GONE);
        premiumLayout1.setVisibility(View.VISIBLE);
        upgradeNow.setVisibility(View.GONE);
        premiumText.setVisibility(View.GONE);
        insightText.setVisibility(View.GONE);
        dailyInsights.setVisibility(View.GONE);


        if (checkIns != null) {
            if (checkIns.size() <= 0) {
                return;
            }

            insightText.setVisibility(View.GONE);

            // The three strings cover the check-in being above the average (tier_2_2), below it
            // (tier2) or equal to it (tier2_1, which takes no gap); each receives the check-in
            // value truncated to int.
            if (Math.round(avgHR) < getOldestCheckIn().getValue()) {
                insightText.setVisibility(View.VISIBLE);
                String formattedString = String.format(getString(R.string.insight_text_tier_2_2), (int) getOldestCheckIn().getValue(), bpm, avg);
                insightText.setText(formattedString);
            } else if (Math.round(avgHR) > getOldestCheckIn().getValue()) {
                insightText.setVisibility(View.VISIBLE);
                String formattedString = String.format(getString(R.string.insight_text_tier2), (int) getOldestCheckIn().getValue(), bpm, avg);
                insightText.setText(formattedString);
            } else {
                insightText.setVisibility(View.VISIBLE);
                String formattedString = String.format(getString(R.string.insight_text_tier2_1), (int) getOldestCheckIn().getValue(), avg);
                insightText.setText(formattedString);
            }

        }

    }

    private void reloadService() {

        // Runs only once the service is bound and getDateBasedOnDays found a check-in; each query
        // passes the later bound before the earlier one and reports through its own listener.
        if (mCheckInsSyncService != null && checkinDate != null) {
            mCheckInsSyncService.queryCheckInsByTypeAsynchronously("heartrate", null,
                    mConsecutiveCurrentDate.getTime(), mLastDateDate.getTime(), mOnQueryResultsListener);


            mCheckInsSyncService.queryCheckInsByTypeAsynchronously("heartrate",
                    null, mLastWeekEndDate.getTime(), mLastWeekInitialDate.getTime(), mOnQueryLastWeekCheckinResultsListener);
        }
    }

    @Override
    public void refresh(List<ICheckIn> checkIns) {
        // shouldShowFragment returns true here, so visibility depends only on whether a check-in
        // exists.
        if (shouldShowFragment() && getOldestCheckIn() != null) {
            root.setVisibility(View.VISIBLE);
            ArrayList<TagElement> selectedTags = new ArrayList<>();

            // Tags missing from the type's tag list are wrapped as selected custom tag elements
            // built from the raw tag.
            if (getOldestCheckIn().getTags() != null) {
                for (String tag : getOldestCheckIn().getTags()) {
                    TagElement tagElement = findInInputListOrNull(tag);
                    if (tagElement == null) {
                        tagElement = new TagElement(tag, "USER_CUSTOM_TAG", tag, true);
                        tagElement.setSelected(true);
                    }
                    selectedTags.add(tagElement);
                }
            }
        } else {
            root.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_ihr_insights, container, false);

        // Binding must happen before any of the annotated views are touched, here and in later
        // callbacks.
        ButterKnife.bind(this, root);


        CenteredCustomFontView customFontView = root.findViewById(R.id.fragment_icon);
        customFontView.setText(ArgusIconMap.getInstance().get("highlights"));

        CenteredCustomFontView customFontViewLogo = root.findViewById(R.id.fragment_bulb_icon);
        customFontViewLogo.setText(ArgusIconMap.getInstance().get("highlights"));

        UiUtils.changeDrawableBackground(dailyInsights, getActivity(), R.color.buttonColor);


        // Configuration may override the prompt text and the button label; a missing key keeps the
        // layout's own text.
        HashMap<String, Object> tabsHashMap = AZB.getDailyInsightsCTA();
        if (tabsHashMap != null && tabsHashMap.containsKey("daily_insights_cta")) {
            HashMap<String, Object> maindailyInsightsCTA = (HashMap<String, Object>) tabsHashMap.get("daily_insights_cta");
            //load text
            if (maindailyInsightsCTA.containsKey("insightText")) {
                premiumazbText.setText(maindailyInsightsCTA.get("insightText").toString());
            }
            if (maindailyInsightsCTA.containsKey("buttonText")) {
                dailyInsightsText.setText(maindailyInsightsCTA.get("buttonText").toString());
            }
        }

        mEventsLogger = AppEventsLogger.newLogger(getActivity());
        cleverTapEventsHelper = new CleverTapEventsLogger();


        upgradeNow.setOnClickListener(v -> onPremiumClick());
        azbDailyInsights = AZB.getDailyInsights();
        // Without configuration the click goes straight to the purchase activity; with it, any
        // variant is logged and displayWebPremium chooses between the purchase activity and the
        // dialog.
        dailyInsights.setOnClickListener(v -> {
            if (azbDailyInsights != null) {

                if (azbDailyInsights.containsKey("variant")) {
                    Bundle bundle = new Bundle();
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                    bundle.putString("variant", azbDailyInsights.get("variant").toString());
                    logger.logEvent("Aazbvariant - daily_insights", bundle);
                }

                if (azbDailyInsights.containsKey("daily_insights_premium_conversion")) {
                    HashMap<String, Object> dailyInsightsDialog = (HashMap<String, Object>) azbDailyInsights.get("daily_insights_premium_conversion");
                    if (dailyInsightsDialog.containsKey("displayWebPremium")) {
                        displayWebPremium = dailyInsightsDialog.get("displayWebPremium").toString();
                    }
                }

                if ("true".equals(displayWebPremium)) {

                    onPremiumClick();
                } else {
                    openPremiumPopup();
                }


            } else {
                onPremiumClick();
            }

        });

        // Both texts start hidden and are shown only by query results for premium users.
        premiumText.setVisibility(View.GONE);
        insightText.setVisibility(View.GONE);
        return root;
    }

    /**
     * Only reached from the daily-insights click while azbDailyInsights is non-null, which the
     * containsKey calls below rely on.
     */
    private void openPremiumPopup() {
        if (ContextUtils.isGoneOrFinishing(getActivity())) {
            return;
        }
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_daily_insights);
        RelativeLayout dialogView = dialog.findViewById(R.id.dialogView);
        TextView start_free = dialog.findViewById(com.tellalio.android.caloriesbuddy.R.id.startFree);
        TextView textTitle = dialog.findViewById(com.tellalio.android.argus.core.R.id.textTitle);
        TextView textMessage = dialog.findViewById(R.id.textMessage);
        TextView textInsights = dialog.findViewById(R.id.textInsights);
        LinearLayout premiumbtnView = dialog.findViewById(com.tellalio.android.caloriesbuddy.R.id.premiumbtnView);
        TextView premiumText1 = dialog.findViewById(R.id.premiumText1);
        TextView premiumText2 = dialog.findViewById(R.id.premiumText2);
        ImageView imageView = dialog.findViewById(R.id.imageview);
        // The second price label is always drawn struck through, whatever text the configuration
        // sets.
        premiumText2.setPaintFlags(premiumText2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        if (azbDailyInsights.containsKey("daily_insights_premium_conversion")) {
            HashMap<String, Object> dailyInsightsDialog = (HashMap<String, Object>) azbDailyInsights.get("daily_insights_premium_conversion");

            if (dailyInsightsDialog.containsKey("premium-btn")) {
                HashMap<String, Object> premiumDialogBtn = (HashMap<String, Object>) dailyInsightsDialog.get("premium-btn");
                if (premiumDialogBtn.containsKey("background")) {
                    // Colors are accepted with or without a leading '#'; Color.parseColor throws
                    // IllegalArgumentException on any other malformed value.
                    if (premiumDialogBtn.get("background").toString().contains("#")) {
                        Globals.changeDrawableBackgroundFromAZB(premiumbtnView, Color.parseColor(premiumDialogBtn.get("background").toString()));
                    } else {
                        Globals.changeDrawableBackgroundFromAZB(premiumbtnView, Color.parseColor("#" + premiumDialogBtn.get("background").toString()));
                    }

                }

                if (premiumDialogBtn.containsKey("buttonText1")) {
                    premiumText1.setText(premiumDialogBtn.get("buttonText1").toString());
                }
                if (premiumDialogBtn.containsKey("buttonText2")) {
                    premiumText2.setText(premiumDialogBtn.get("buttonText2").toString());
                }
                if (premiumDialogBtn.containsKey("buttonText1Color")) {
                    setTextColorFromAZB(premiumDialogBtn, "buttonText1Color", premiumText1);
                }
                if (premiumDialogBtn.containsKey("buttonText2Color")) {
                    setTextColorFromAZB(premiumDialogBtn, "buttonText2Color", premiumText2);
                }


                // With a url, the product id is its productIdentifier query parameter; otherwise
                // AZB's product id is used, or an empty string when that is null. Both paths
                // require the host to be CheckinDetailActivity, which receives the dialog along
                // with the id.
                premiumbtnView.setOnClickListener(v -> {
                    if (premiumDialogBtn.containsKey("url")) {
                        String url = (String) premiumDialogBtn.get("url");
                        Uri uri = Uri.parse(url);
                        String productIdentifier = uri.getQueryParameter(KEY_PRODUCT_ID);
                        Bundle bundle = new Bundle();
                        bundle.putString(PremiumPurchaseActivity.BUY_PRODUCT_IDENTIFIER, productIdentifier);
                        ((CheckinDetailActivity) getActivity()).purchaseProduct(productIdentifier, dialog);
                    } else {

                        String productIdentifier = (AZB.getProductId() == null) ? "" : AZB.getProductId();
                        ((CheckinDetailActivity) getActivity()).purchaseProduct(productIdentifier, dialog);
                    }
                });
            }
            if (dailyInsightsDialog.containsKey("imageUrl")) {
                PicassoImageLoader.getInstance().load(dailyInsightsDialog.get("imageUrl").toString()).into(imageView);
            }

            if (dailyInsightsDialog.containsKey("title")) {
                textTitle.setText(dailyInsightsDialog.get("title").toString());
                if (dailyInsightsDialog.containsKey("titleColor")) {
                    setTextColorFromAZB(dailyInsightsDialog, "titleColor", textTitle);
                }
            }
            if (dailyInsightsDialog.containsKey("text")) {
                textMessage.setText(dailyInsightsDialog.get("text").toString());
                if (dailyInsightsDialog.containsKey("textColor")) {
                    setTextColorFromAZB(dailyInsightsDialog, "textColor", textMessage);
                }
            }

            if (dailyInsightsDialog.containsKey("insightText")) {
                textInsights.setText(dailyInsightsDialog.get("insightText").toString());
                if (dailyInsightsDialog.containsKey("insightTextColor")) {
                    setTextColorFromAZB(dailyInsightsDialog, "insightTextColor", textInsights);

                }
            }


        } else {
            // Without dialog configuration the button gets the default blue background and buys
            // AZB's product id.
            UiUtils.changeDrawableBackground(premiumbtnView, getActivity(), R.color.blue_color);
            premiumbtnView.setOnClickListener(v -> {
                String productIdentifier = (AZB.getProductId() == null) ? "" : AZB.getProductId();
                ((CheckinDetailActivity) getActivity()).purchaseProduct(productIdentifier, dialog);
            });


        }

        // The free-option label only dismisses the dialog.
        start_free.setOnClickListener(view -> dialog.dismiss());
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();


    }

    private void setTextColorFromAZB(HashMap<String, Object> dailyInsightsDialog, String tag, TextView start_free) {
        // Example: "FF8800" becomes "#FF8800" while "#FF8800" is passed as is; any value
        // containing '#' anywhere is left without a prefix.
        if (dailyInsightsDialog.get(tag).toString().contains("#")) {
            start_free.setTextColor(Color.parseColor(dailyInsightsDialog.get(tag).toString()));
        } else {
            start_free.setTextColor(Color.parseColor("#" + dailyInsightsDialog.get(tag).toString()));
        }
    }

    private void initiateListener() {

        mServiceConnection = new ServiceConnectionImplementation();
        // The service is bound through the application context, and onDestroy unbinds through this
        // same stored context.
        mApplicationContext = getActivity().getApplicationContext();


        if (mApplicationContext != null) {
            mApplicationContext.bindService(
                    new Intent(mApplicationContext, CheckInsSyncService.class),
                    mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
        }
        // Listeners are created right after bindService returns; the connection callback is
        // delivered later on the main thread, so reloadService finds them set.
        createListeners();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has inflated root, which refresh shows or hides.
        refresh(getCheckIns());
    }


    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public void fillData(Bundle bundle, CheckInFragmentsDescriptor descriptor) {
        super.fillData(bundle, descriptor);
    }

    @Override
    public CheckinDetailFragment.Editability getEditability() {
        return CheckinDetailFragment.Editability.INLINE_OR_COMPLETION;
    }

    @Override
    public void processForPremium(List<CheckIn> checkIns, int queryType) {

        if (checkIns != null) {
            // Type 1 is the recent window and drives the streak text; type 2 is the previous week
            // and drives the average comparison.
            if (queryType == 1)
                filterData(checkIns);
             else if (queryType == 2) {
                if (checkIns.size() > 0)
                    refreshData(checkIns);
                else {
                    premiumText.setVisibility(View.GONE);
                    insightText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void processForNonPremium() {
        // Shows the upgrade prompt and hides every insight text, whichever query produced the
        // results.
        upgradeNow.setVisibility(View.GONE);
        premiumText.setVisibility(View.GONE);
        insightText.setVisibility(View.GONE);
        dailyInsights.setVisibility(View.VISIBLE);

        mainLayout.setVisibility(View.VISIBLE);
        premiumLayout.setVisibility(View.VISIBLE);
        premiumLayout1.setVisibility(View.GONE);
    }

    @Override
    public void onQueryResults(CheckInsCursor results, List<CheckIn> checkInList, int queryType) {
        // The cursor is closed in finally even if converting a row throws; rows that come back
        // null are skipped.
        try {
            if (results != null) {
                if (results.getCount() > 0) {
                    for (int i = 0; i < results.getCount(); i++) {
                        ICheckIn cc = results.getObjectAtPosition(i);
                        if (cc != null) {
                            mCheckin = new CheckIn(cc.getPrimaryValues(), cc
                                    .getSecondaryValues());
                            checkInList.add(mCheckin);
                        }
                    }
                }
            }
        } finally {
            if (results != null && !results.isClosed()) {
                results.close();
            }
        }

        // Premium content shows when either the profile status or the flag returned by the
        // purchase activity marks the user premium.
        if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()) && !isPremium) {
            processForNonPremium();

        } else {
            processForPremium(checkInList, queryType);

        }
    }

    @Override
    public void onDestroy() {
        // Nulling the connection makes any later onServiceConnected or onServiceDisconnected
        // callback skip the reload and the rebind.
        mApplicationContext.unbindService(mServiceConnection);
        mServiceConnection = null;
        super.onDestroy();
    }

    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");

            // Ignored once onDestroy has cleared mServiceConnection.
            if (mServiceConnection != null) {
                CheckInsSyncService checkInsSyncService = ((CheckInsSyncServiceBinder) iBinder).getService();
                mCheckInsSyncService = checkInsSyncService;
                if (checkInsSyncService != null) {
                    reloadService();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");

            // Rebinds with the same flags so the queries run again when the service comes back,
            // unless the fragment was already destroyed.
            mCheckInsSyncService = null;
            if (mServiceConnection != null) {
                mApplicationContext.bindService(
                        new Intent(mApplicationContext, CheckInsSyncService.class),
                        mServiceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            }
        }
    }

    @Override
    public void onQueryResults(Object results) {

    }

    @Override
    public boolean shouldShowFragment() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The texts are hidden on each resume and reappear only when query results arrive.
        premiumText.setVisibility(View.GONE);
        insightText.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        // From API 24 the superclass state is not saved at all, and on every version outState ends
        // up empty, so onCreate never gets saved colors back.
        if (Build.VERSION.SDK_INT < 24) {
            super.onSaveInstanceState(outState);
        }
        outState.clear();
    }

    private void onPremiumClick() {
        // Logs the premium selection with the screen name to both event loggers before opening the
        // purchase screen with RESULT_CODE as the request code.
        Bundle params = new Bundle();
        params.putString(KEY_SELECTION_SCREEN, SELECTION_SCREEN_VALUE);
        mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, params);
        cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed", SELECTION_SCREEN_VALUE);
        PremiumPurchaseActivity.startActivityForResult(this, RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The result code, not the request code, is compared with RESULT_CODE. A true isPremium
        // extra makes onQueryResults treat the user as premium, and rebinding the service reruns
        // both queries so the insights replace the upgrade prompt.
        if (resultCode == RESULT_CODE && data != null) {
            isPremium = data.getBooleanExtra(ISPREMIUM, false);
            initiateListener();

        }
    }

    @Override
    public int getBackgroundColor() {
        // Starts from the toolbar color; inverted-color definitions and "activity" or "status"
        // check-ins switch to white, which is also applied to the view when it exists.
        int color = DetailsBackgroundColorResolver.getToolbarColor(getActivityDefinition());
        if (getOldestCheckIn() == null) return color;

        if (DetailsBackgroundColorResolver.shouldColorsBeInverted(getActivityDefinition())
                || "activity".equals(getOldestCheckIn().getType())
                || "status".equals(getOldestCheckIn().getType())) {
            color = Color.WHITE;
        }
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(color);
        }
        return color;
    }


    /**
     * Linear search on server tag; returns null when the tag list was never loaded or nothing
     * matches.
     */
    private TagElement findInInputListOrNull(String serverTag) {
        if (mArrayTagList == null) return null;
        for (TagElement element : mArrayTagList) {
            if (element.getServerTag().equals(serverTag)) {
                return element;
            }
        }
        return null;
    }

}
