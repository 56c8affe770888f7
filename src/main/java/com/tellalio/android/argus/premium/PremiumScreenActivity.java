/*
 * Builds a premium paywall from remote configuration and sells subscriptions through
 * BillingProcessor. setupPremiumData reads AZB data into the button texts and colours, the page
 * list and one image URL per page. The dots, the fragment pager and the self-reposting
 * ChangeAnimationTask all read that data, so it must be loaded first. A monthly or yearly tap logs
 * analytics and subscribes; onBillingInitialized has by then loaded SKU prices when online. A
 * purchase saves its receipt as pending, uploads it, refreshes premium status and opens
 * PostPremiumActivity. Closing or backing out may open a last-chance screen, throttled by a
 * timestamp kept in SharedPreferences.
 */
package com.tellalio.android.argus.premium;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UpdateReceipt;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own click listener for the four purchase views and as the billing callback target,
 * so BillingProcessor reports init, purchases and errors straight to this instance.
 */
public class PremiumScreenActivity extends BaseCommonActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {
    /**
     * Serves twice: as the request code in startActivityForResult and as the result code set after
     * a purchase that started from the meal-plan entry point.
     */
    public static final int PREMIUM_RESULT_CODE = 1007;

    private static final String LOG_TAG = PremiumScreenActivity.class.getSimpleName();
    /**
     * Sent as the receipt type in every UpdateReceipt built by updateReceiptToServer.
     */
    private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";
    private static final String ANALYTICS = "analytics";
    /**
     * Milliseconds between automatic pager advances; used for the first post in onCreate and for
     * each repost in ChangeAnimationTask.
     */
    private static final int DELAY = 5000;
    /**
     * A result with this code makes onActivityResult run the receipt upload again instead of
     * passing the result to the billing library.
     */
    private static final int RESULT_CODE = 1002;
    /**
     * Key in the map from AZB.GetProductIds whose value is a comma-separated list of subscription
     * ids.
     */
    private static String PRODUCTIDS = "productIds";

    private static final String SHARED_PREFERENCES_NAME = "PremiumPurchaseActivity";
    private static String ENTRY_TYPE_KEY = "EntryType";
    /**
     * Compared case-insensitively with the entry type to decide whether PREMIUM_RESULT_CODE is set
     * before finishing.
     */
    private static String MEAL_PLAN_ENTRY_POINT = "MEAL_PLAN";
    /**
     * Epoch milliseconds of the last time the last-chance screen was opened; 0 (the default) means
     * it has never been shown.
     */
    private static final String OPENEDTIME = "currentOpenedTime";
    private static final String IHR = "ihr";

    @BindView(R.id.getPremiumView)
    protected RelativeLayout premiumView;
    @BindView(R.id.monthlyView)
    protected RelativeLayout monthlyView;
    @BindView(R.id.premiumViewMonthly)
    protected RelativeLayout premiumViewMonthly;
    @BindView(R.id.yearlyview)
    protected RelativeLayout yearlyview;
    @BindView(R.id.getpremiumtext)
    protected TextView premiumText;
    @BindView(R.id.yearlytext)
    protected TextView yearlyText;
    @BindView(R.id.yearlytext2)
    protected TextView yeartlyText2;
    @BindView(R.id.monthtext)
    protected TextView monthlyText;
    @BindView(R.id.monthtext2)
    protected TextView monthlyText2;
    @BindView(R.id.cross)
    protected CenteredCustomFontView crossview;
    @BindView(R.id.pagerIndicatorView)
    protected LinearLayout pagerIndicatorView;
    @BindView(R.id.imageview)
    protected ImageView imageview;


    /**
     * Captured once in onCreate and not refreshed after a purchase on this screen.
     */
    private boolean isPremium = false;
    private AppEventsLogger mEventsLogger;
    private FBLogEventsHelper mFBLogEventsHelper;
    private ProgressDialog mProgressView;
    /**
     * Stays empty until onBillingInitialized runs while online; until then purchaseProduct finds
     * no price or currency for any id.
     */
    private List<SkuDetails> skuDetails = new ArrayList<>();
    private BillingProcessor mBillingProcessor;
    /**
     * Set by onProductPurchased and read by updateReceiptToServer; an activity-result retry reuses
     * the values from the last purchase.
     */
    private String purchaseReceipt = "";
    private String subscriptionPeriod = "";
    private ViewPager mViewPager;
    private SharedPreferences sharedpreferences;
    private CustomFragmentPagerAdapter customFragmentPageAdapter;
    /**
     * Stays null when the remote data has no "premium pages" entry; the adapter, dots, entry-type
     * lookup and analytics all check for that.
     */
    private ArrayList<HashMap<String, Object>> premiumPages;
    /**
     * onClick reads index 0 for both monthly views and index 1 for the yearly view, so the order
     * set by setupProducts matters.
     */
    private ArrayList<String> mProducts =new ArrayList<>();
    private HashMap<String, Object> premiumAnalyticsData;
    private ImageView[] ivArrayDotsPager;
    private Handler handler;
    private Runnable runnable;
    private DialogUtils dialogUtils;
    private String mBaseUrl;
    private String mEntryType = "";
    private String mInAppPrice = "";
    private String mInAppCurrency = "";
    /**
     * Built in step with premiumPages, so index i here is the background image of page i.
     */
    private List<String> mImages = new ArrayList<>();
    /**
     * Current pager position, written by the entry-type lookup and the page listener and read when
     * picking the analytics of the tapped page; ChangeAnimationTask keeps its own separate
     * counter.
     */
    private int page = 0;
    private static final String CURRENCY = "Currency";
    private static final String PRODUCT_ID = "productId";
    private static final String PRICE = "Price";
    private static final String FACEBOOK_EVENT_PURCHASE_INITIATED = "AA_storekitmanager-purchase-initiated";

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses this screen if it is already on top instead of stacking a
     * second copy; the entry type chooses the first page and the meal-plan result.
     */
    public static void start(Context context, String eventType) {
        Intent starter = new Intent(context, PremiumScreenActivity.class);
        starter.putExtra(ENTRY_TYPE_KEY, eventType);
        starter.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    /**
     * The caller gets PREMIUM_RESULT_CODE back as the request code in its onActivityResult.
     */
    public static void startActivityForResult(Activity activity, String eventType) {
        Intent starter = new Intent(activity, PremiumScreenActivity.class);
        starter.putExtra(ENTRY_TYPE_KEY, eventType);
        starter.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(starter, PREMIUM_RESULT_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_premium_screen);
        // Binding has to follow setContentView so the views exist, and it has to precede
        // setupPremiumData, which writes into the bound views.
        ButterKnife.bind(this);
        dialogUtils = new DialogUtils(this);

        sharedpreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        isPremium = PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus());
        handler = new Handler();
        mFBLogEventsHelper = new FBLogEventsHelper(this);
        // Any extra type is accepted and turned into text with toString; without the extra,
        // mEntryType stays empty and page 0 is shown.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(ENTRY_TYPE_KEY)) {
            Object entryType = getIntent().getExtras().get(ENTRY_TYPE_KEY);
            if (entryType != null) {
                mEntryType = entryType.toString();
            }
        }
        // Fills mImages and premiumPages, which the prefetch loop, the dots and the adapter below
        // depend on.
        setupPremiumData();

        // Pre-fetching images
        for (String image : mImages) {
            // fetch() only warms Picasso's cache, so later loads into imageview are quicker;
            // nothing is drawn here.
            PicassoImageLoader.getInstance().load(image).fetch();
        }
        setupPagerIndidcatorDots();
        setupProducts();

        getNumberOfAppOpens();
        mEventsLogger = AppEventsLogger.newLogger(this);

        crossview.setText(ArgusIconMap.getInstance().get("close"));
        // finish() does not destroy the activity immediately, so showLastChanceCounter can still
        // start an activity from this context.
        crossview.setOnClickListener(view -> {
            finish();
            showLastChanceCounter();
        });

        premiumText.setOnClickListener(this);
        premiumViewMonthly.setOnClickListener(this);
        yearlyview.setOnClickListener(this);
        monthlyView.setOnClickListener(this);

        mViewPager = findViewById(com.tellalio.android.caloriesbuddy.R.id.viewpager);
        // Without remote pages no adapter is set and the pager stays empty.
        if (premiumPages != null) {

            customFragmentPageAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager(), premiumPages);
            mViewPager.setAdapter(customFragmentPageAdapter);
        }

        // The task holds the activity only through a weak reference and stops reposting once it is
        // gone or finishing.
        runnable = new ChangeAnimationTask(mImages, imageview, handler, mViewPager, this);

        // Picks the starting page from the entry type. Example: entry type "MEAL_PLAN" matching
        // the map at index 2 gives page 2, image mImages[2], pager item 2 and dot 2 selected. The
        // loop does not break, so a later match overrides an earlier one; with no match, page
        // stays 0 and dot 0 is highlighted.
        if (mEntryType != null && premiumPages != null) {
            if (mEntryType.length() > 0) {
                for (HashMap map : premiumPages) {
                    if (map.containsKey("entryType") && Objects.requireNonNull(map.get("entryType")).equals(mEntryType)) {
                        // indexOf compares maps by equality, so it returns the first map equal to
                        // this one.
                        page = premiumPages.indexOf(map);
                        PicassoImageLoader.getInstance().load(mImages.get(page)).placeholder(R.drawable.shutterstock).into(imageview);
                        mViewPager.setCurrentItem(page);
                    }
                }
                ivArrayDotsPager[page].setImageResource(R.drawable.page_indicator_selected);
            }
        }

        // Keeps the background image and the dots in step with the visible page, whether a user
        // swipe or the runnable changed it.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                page = position;
                if (mImages != null) {
                    PicassoImageLoader.getInstance().load(mImages.get(page)).placeholder(R.drawable.shutterstock).into(imageview);
                }

                // ViewPager reports the selection inside setCurrentItem, so the runnable's own
                // advance passes here before it reposts itself. A user swipe, though, removes the
                // pending advance and nothing posts it again.
                handler.removeCallbacks(runnable);
                if (ivArrayDotsPager != null) {
                    for (ImageView image : ivArrayDotsPager) {
                        // All dots are reset first, so exactly one dot, the one at the new
                        // position, shows as selected.
                        image.setImageResource(R.drawable.page_indicator_unselected);
                    }
                    ivArrayDotsPager[position].setImageResource(R.drawable.page_indicator_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // The first automatic advance happens DELAY ms after creation; each later one is scheduled
        // by the task itself.
        handler.postDelayed(runnable, DELAY);

        // Reapplies the chosen page now that the listener is registered.
        mViewPager.setCurrentItem(page);

        // Created last; the library calls onBillingInitialized on this activity later, and that
        // fills skuDetails.
        billingProcessorInitiated();
    }

    /**
     * Example: "a,b,c" gives [a, b], extra ids are ignored, and "a" gives [a]. An empty string
     * splits to [""], and purchaseProduct sends an empty id to PremiumPurchaseActivity instead of
     * billing.
     */
    private void setupProducts(){

        mProducts = new ArrayList<>();
        HashMap<String, String> hashMap = AZB.GetProductIds();
        // AZB answers an empty map while no product ids are set: the defaults below are used then.
        if(hashMap != null && hashMap.containsKey(PRODUCTIDS)){
            String[] products = hashMap.get(PRODUCTIDS).split(",");
            if(products.length > 1){
                mProducts.add(products[0]);
                mProducts.add(products[1]);
            }else{
                mProducts.add(products[0]);
            }
        }else{
            // Defaults keep the order monthly first, yearly second, matching how onClick indexes
            // mProducts.
            mProducts.add("com.fitnessbuddy.premium.caloriesbuddy.1m.10usd.int");
            mProducts.add("com.fitnessbuddy.premium.caloriesbuddy.1y.40usd.int");
        }

    }

    /**
     * Copies text, colour and background values from the nested config maps into the views; keys
     * that are missing leave the layout's own values in place.
     */
    private void setupPremiumData() {
        HashMap premiumDetail = AZB.getCaloriePremiumDetails("calorieapp_premium");
        if (premiumDetail != null && premiumDetail.containsKey("calorieapp_premium")) {
            HashMap<String, Object> premiumData = (HashMap<String, Object>) Objects.requireNonNull(premiumDetail.get("calorieapp_premium"));
            if (premiumData.containsKey("productButton1")) {
                // productButton1 styles the yearly views and productButton2 (below) styles the
                // monthly views.
                HashMap<String, Object> yearlyDataHashMap = (HashMap<String, Object>) premiumData.get("productButton1");
                if (yearlyDataHashMap.containsKey("text")) {
                    yearlyText.setText(yearlyDataHashMap.get("text").toString());
                }
                if (yearlyDataHashMap.containsKey("text-color")) {
                    // Color.parseColor needs a leading '#', so a bare value such as "FF8800"
                    // becomes "#FF8800".
                    if (yearlyDataHashMap.get("text-color").toString().contains("#")) {
                        yearlyText.setTextColor(Color.parseColor(yearlyDataHashMap.get("text-color").toString()));
                    } else
                        yearlyText.setTextColor(Color.parseColor("#" + yearlyDataHashMap.get("text-color").toString()));
                }
                if (yearlyDataHashMap.containsKey("text2")) {
                    yeartlyText2.setText(yearlyDataHashMap.get("text2").toString());
                }
                if (yearlyDataHashMap.containsKey("text2-color")) {
                    if (yearlyDataHashMap.get("text2-color").toString().contains("#")) {
                        yeartlyText2.setTextColor(Color.parseColor(yearlyDataHashMap.get("text2-color").toString()));
                    } else
                        yeartlyText2.setTextColor(Color.parseColor("#" + yearlyDataHashMap.get("text2-color").toString()));
                }
                if (yearlyDataHashMap.containsKey("background")) {
                    if (yearlyDataHashMap.get("background").toString().contains("#")) {
                        Globals.changeDrawableBackgroundFromAZB(yearlyview, Color.parseColor(yearlyDataHashMap.get("background").toString()));
                    } else
                        Globals.changeDrawableBackgroundFromAZB(yearlyview, Color.parseColor("#" + yearlyDataHashMap.get("background").toString()));
                }
            }
            if (premiumData.containsKey("productButton2")) {
                HashMap<String, Object> monthlyDataHashMap = (HashMap<String, Object>) premiumData.get("productButton2");
                if (monthlyDataHashMap.containsKey("text")) {
                    monthlyText.setText(monthlyDataHashMap.get("text").toString());
                }
                if (monthlyDataHashMap.containsKey("text-color")) {
                    if (monthlyDataHashMap.get("text-color").toString().contains("#")) {
                        monthlyText.setTextColor(Color.parseColor(monthlyDataHashMap.get("text-color").toString()));
                    } else
                        monthlyText.setTextColor(Color.parseColor("#" + monthlyDataHashMap.get("text-color").toString()));
                }
                if (monthlyDataHashMap.containsKey("text2")) {
                    monthlyText2.setText(monthlyDataHashMap.get("text2").toString());
                }
                if (monthlyDataHashMap.containsKey("text2-color")) {
                    if (monthlyDataHashMap.get("text2-color").toString().contains("#")) {
                        monthlyText2.setTextColor(Color.parseColor(monthlyDataHashMap.get("text2-color").toString()));
                    } else
                        monthlyText2.setTextColor(Color.parseColor("#" + monthlyDataHashMap.get("text2-color").toString()));
                }
                if (monthlyDataHashMap.containsKey("background")) {
                    if (monthlyDataHashMap.get("background").toString().contains("#")) {
                        Globals.changeDrawableBackgroundFromAZB(monthlyView, Color.parseColor(monthlyDataHashMap.get("background").toString()));
                    } else
                        Globals.changeDrawableBackgroundFromAZB(monthlyView, Color.parseColor("#" + monthlyDataHashMap.get("background").toString()));
                }
            }
            if (premiumData.containsKey("premium pages")) {
                // The list is used directly as the adapter's data, and each page needs an
                // "imageName" entry.
                premiumPages = ((ArrayList<HashMap<String, Object>>) premiumData.get("premium pages"));
                for (int i = 0; i < premiumPages.size(); i++) {
                    // URL is plain concatenation: imageBaseUrl "B/" plus imageName "p1.jpg" gives
                    // "B/p1.jpg", so any separator must already be in one of the two parts.
                    mImages.add(premiumData.get("imageBaseUrl") + premiumPages.get(i).get("imageName").toString());
                }
            }
            if (premiumData.containsKey("imageBaseUrl")) {
                // mBaseUrl is read later by the adapter's getItem, after this has run.
                mBaseUrl = premiumData.get("imageBaseUrl").toString();
            }
        }
    }

    /**
     * Opens the last-chance screen for non-premium users at most about once a day. Example: saved
     * time 86,340,000 ms ago gives duration 86,340 s, hours 23 and minutes (1,439 % 60) = 59, so
     * it opens. 23 hours 58 minutes does not. The effective threshold is 23 h 59 m.
     */
    private void showLastChanceCounter() {
        Long savedOpenedTime = sharedpreferences.getLong(OPENEDTIME, 0);
        Long currentOpenedTime = new Date().getTime();
        long durationInHours;
        int minutesValueFromDuration;
        long secondsValueFromduration;

        // Uses the premium state captured at onCreate.
        if (isPremium) {
            return;
        }

        if (savedOpenedTime != 0) {
            long duration = currentOpenedTime - savedOpenedTime;
            duration /= 1000;
            durationInHours = (duration / (3600));
            minutesValueFromDuration = (int) ((duration / 60) % 60);
            secondsValueFromduration = (duration % 60);

            if ((durationInHours == 23 && minutesValueFromDuration == 59) || durationInHours > 23) {
                showOutfunnelPrompt(isPremium);
            }
        } else {
            // A saved value of 0 means the prompt was never shown, so it opens at once.
            showOutfunnelPrompt(isPremium);
        }
    }

    /**
     * Storing the current time restarts the roughly one-day window from this showing.
     */
    private void showOutfunnelPrompt(boolean isPremium) {
        LastChanceCounterActivity.Companion.start(this, isPremium);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(OPENEDTIME, new Date().getTime());
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity before the prompt is started, in the same
        // order as the close button.
        super.onBackPressed();
        showLastChanceCounter();
    }

    /**
     * Slides the monthly panel over 500 ms by driving both its top margin and its Y translation
     * from relativeview_startmargin to margin_top; visibility is set on each frame so the panel
     * appears with the first value.
     */
    private void startAnimation() {
        int start = getResources().getDimensionPixelOffset(R.dimen.relativeview_startmargin);
        int end = getResources().getDimensionPixelOffset(R.dimen.margin_top);

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(500);
        animator.addUpdateListener(animation -> {
            ((LinearLayout.LayoutParams) premiumViewMonthly.getLayoutParams())
                    .setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
            premiumViewMonthly.setTranslationY((Integer) animation.getAnimatedValue());
            premiumViewMonthly.setVisibility(View.VISIBLE);
        });
        animator.start();
    }

    //Creating the pager indicator dots
    private void setupPagerIndidcatorDots() {

        // Sized by mImages but filled by premiumPages; both have one entry per page because
        // setupPremiumData builds them together. With no pages the array is empty.
        ivArrayDotsPager = new ImageView[mImages.size()];

        if (premiumPages != null) {
            for (int i = 0; i < premiumPages.size(); i++) {
                ivArrayDotsPager[i] = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // LayoutParams margins are raw pixels, so the dot gap does not scale with screen
                // density.
                params.setMargins(5, 0, 5, 0);
                ivArrayDotsPager[i].setLayoutParams(params);
                ivArrayDotsPager[i].setImageResource(R.drawable.page_indicator_unselected);
                pagerIndicatorView.addView(ivArrayDotsPager[i]);
            }
        }
    }

    //Pager adapter for the premium pages
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<HashMap<String, Object>> premiumPages;

        public CustomFragmentPagerAdapter(FragmentManager fm, ArrayList<HashMap<String, Object>> premiumPages) {
            super(fm);
            this.premiumPages = premiumPages;
        }

        @Override
        public Fragment getItem(int position) {
            return HorizontalPremiumFragment.newInstance(mBaseUrl, position, premiumPages);
        }

        @Override
        public int getCount() {
            return premiumPages.size();
        }
    }

    /**
     * Static, so it holds no hidden reference to the activity, only the weak one. Its counter
     * starts at 0 and is incremented before use, so with 3 images the runs show pages 1, 2, 0, 1,
     * …
     */
    private static class ChangeAnimationTask implements Runnable {
        private final List<String> images;
        private final ImageView imageView;
        private final Handler handler;
        private int page = 0;
        private final ViewPager viewPager;
        private WeakReference<Activity> activityRef;

        public ChangeAnimationTask(List<String> imageId, ImageView imageView, Handler handler, ViewPager viewPager, Activity activity) {
            this.images = imageId;
            this.imageView = imageView;
            this.handler = handler;
            this.viewPager = viewPager;
            activityRef = new WeakReference<>(activity);
        }

        public void run() {
            if (ContextUtils.isGoneOrFinishing(activityRef.get())) {
                // Returning without reposting ends the repeating cycle for good.
                return;
            }
            if (images != null && images.size() > 0) {
                page++;
                if (page >= images.size()) {
                    page = 0;
                }

                // Wraps to 0 past the last image, then moves the pager and reposts itself every
                // DELAY ms.
                PicassoImageLoader.getInstance().load(images.get(page)).placeholder(R.drawable.nutrition_info).into(imageView);
            }
            viewPager.setCurrentItem(page, true);
            handler.postDelayed(this, DELAY);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.getpremiumtext:
                premiumText.setVisibility(View.INVISIBLE);
                yearlyview.setVisibility(View.VISIBLE);
                startAnimation();
                break;

            case R.id.premiumViewMonthly:
            case R.id.monthlyView:
                logYearlyMonthlyEvent();
                purchaseProduct(mProducts.get(0));
                break;

            case R.id.yearlyview:
                logYearlyMonthlyEvent();
                purchaseProduct(mProducts.get(1));
                break;
        }

    }

    /**
     * Logs the analytics map of the page currently shown, if that page has one.
     */
    private void logYearlyMonthlyEvent() {
        if (premiumPages != null && premiumPages.get(page).containsKey(ANALYTICS)) {
            premiumAnalyticsData = (HashMap<String, Object>) premiumPages.get(page).get(ANALYTICS);
            mFBLogEventsHelper.logEvents(premiumAnalyticsData);
        }
    }

    /**
     * Looks up the SKU case-insensitively to record price and currency and to log the
     * purchase-initiated event. If the id is not among the loaded SKUs, the subscription still
     * starts with the last known, possibly empty, price values. An empty id opens
     * PremiumPurchaseActivity instead.
     */
    void purchaseProduct(String productId) {
        if (productId.length() > 0) {
            for (int i = 0; i < skuDetails.size(); i++) {
                if (productId.equalsIgnoreCase(skuDetails.get(i).productId)) {
                    mInAppPrice = skuDetails.get(i).priceText;
                    mInAppCurrency = skuDetails.get(i).currency;
                    Bundle fbBundle = new Bundle();
                    fbBundle.putString(PRODUCT_ID, skuDetails.get(i).productId);
                    mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, fbBundle);
                    break;
                }
            }

            if (productId != null) {
                Bundle fbBundle = new Bundle();
                fbBundle.putString(PRICE, mInAppPrice);
                fbBundle.putString(CURRENCY, mInAppCurrency);
                mBillingProcessor.subscribe(this, productId);
            }
        } else {
            PremiumPurchaseActivity.start(this);
        }
    }

    /**
     * Creating the processor starts the billing connection; its results come back through the
     * IBillingHandler methods of this activity.
     */
    private void billingProcessorInitiated() {
        mBillingProcessor = new BillingProcessor(this,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The raw purchase response becomes the receipt, and the product id serves as the
        // subscription period that PremiumReceiptUploader.getDuration turns into a duration.
        purchaseReceipt = details.purchaseInfo.responseData;
        subscriptionPeriod = details.purchaseInfo.purchaseData.productId;
        updateReceiptToServer();
    }

    /**
     * Only logs owned products and subscriptions; no state on this screen changes.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        for (String sku : mBillingProcessor.listOwnedProducts()) {
            Log.d(LOG_TAG, "Owned Managed Product: " + sku);
        }
        for (String sku : mBillingProcessor.listOwnedSubscriptions()) {
            Log.d(LOG_TAG, "Owned Subscription: " + sku);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Errors that come with no Throwable are ignored; otherwise the toast is posted to the
        // main thread and the error is logged.
        if (error != null) {
            runOnUiThread(() -> {
                ToastUtils.makeInfoToast(this, "Error during subscription:", Toast.LENGTH_LONG).show();
            });
            Log.e(LOG_TAG, "Payment error", error);
        }
    }

    @Override
    public void onBillingInitialized() {

        // Offline, skuDetails keeps its empty list, so purchases start without price data.
        if (InternetReachabilityManager.isOnline()) {
            skuDetails = mBillingProcessor.getSubscriptionListingDetails(mProducts);
        }
    }

    private void dismissProgressDialog() {
        if (mProgressView != null) {
            mProgressView.dismiss();
        }
    }

    /**
     * Uploads the purchase receipt and then moves the user on. The progress dialog is created only
     * once per activity and reused by retries. The receipt is saved as pending before the request
     * and cleared only on success, so a failed request or a logged-out user leaves it stored.
     */
    private void updateReceiptToServer() {
        if (mProgressView == null) {
            mProgressView = ProgressDialog.show(this, getString(R.string.loading), "Please wait...",
                    true, false);
            mProgressView.show();
        }
        long date = PremiumReceiptUploader.getDuration(subscriptionPeriod);

        final UpdateReceipt updateReceipt = new UpdateReceipt(date, RECEIPT_TYPE, subscriptionPeriod, purchaseReceipt);

        PremiumPurchaseActivity.setPendingReceipt(this, updateReceipt.toString());
        if (SessionController.isUserLoggedIn()) {
            API.getInstance().asyncCallRequest(
                    new WorkoutPlanUpdateSubscribedReceiptRequest(updateReceipt.toString()),
                    new API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel>() {
                        @Override
                        public void onAPIRequestSuccess(
                                APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request,
                                WorkoutPlanUpdateSubscribedReceiptModel model) {
                            try {
                                //The receipt has reached the server, so the pending receipt is cleared.
                                PremiumPurchaseActivity.setPendingReceipt(PremiumScreenActivity.this, null);
                                Disposable cleanupRequest =
                                        new PremiumStatusHandler().checkAndSetUserStatus()
                                                .subscribe((resultBoolean, error) -> {
                                                    if (error != null) {
                                                        Log.e(LOG_TAG, error);
                                                    }
                                                    if (mEntryType.equalsIgnoreCase(MEAL_PLAN_ENTRY_POINT)) {
                                                        // Lets a meal-plan caller started with
                                                        // startActivityForResult know that the purchase went
                                                        // through.
                                                        setResult(PREMIUM_RESULT_CODE);
                                                    }
                                                    PostPremiumActivity.start(PremiumScreenActivity.this);
                                                    finish();
                                                });
                                // Hands the disposable to the base-class disposeOnDestroy helper.
                                disposeOnDestroy(cleanupRequest);
                            } catch (Exception e) {
                                Log.e(LOG_TAG,
                                        "Exception in handling onAPIRequestSuccess - updateReceiptToServer ", e);
                            } finally {
                                // The dialog is dismissed as soon as the status check is
                                // subscribed, before its result arrives.
                                dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onAPIRequestFailure(
                                APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request,
                                APIException e) {
                            try {
                                Log.e(LOG_TAG,
                                        "onAPIRequestFailure while using WorkoutPlanUpdateSubscribedReceiptRequest : ",
                                        e);
                                // The user sees an error dialog; the pending receipt stays stored.
                                showPurchaseErrorDialog();

                            } catch (Exception exception) {
                                Log.e(LOG_TAG,
                                        "Exception inside updateReceiptToServer : onAPIRequestFailure ",
                                        exception);
                            } finally {
                                dismissProgressDialog();
                            }
                        }
                    });
        } else {
            //User is not logged in. Ask the user to activate account now.
            AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(false)
                    .setTitle(R.string.purchase_activate_title).setMessage(R.string
                            .purchase_activate_text).setPositiveButton(R.string
                            .purchase_activate_button_title,
                            (dialog, which) -> {
                                if ("CM".toLowerCase().startsWith(IHR.toLowerCase())) {
                                    new IHRPreferencesImpl().setActivateAccount(true);
                                }
                                AuthenticationActivity.start(PremiumScreenActivity.this,
                                        AuthenticationActivity.Params.SHOW_OVERLAY);
                            }).create();
            alertDialog.show();
        }
    }

    private void showPurchaseErrorDialog() {
        dialogUtils.showAlertDialog(getString(R.string.errorTitle), getString(R.string.errorMessage), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
            mBillingProcessor = null;
        }
        mEventsLogger = null;
        runnable = null;
    }

    /**
     * RESULT_CODE retries the receipt upload; any other result goes to the billing library first
     * and reaches super only when the library does not claim it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CODE) {
            this.updateReceiptToServer();
        } else {
            if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
