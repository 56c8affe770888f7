/*
 * Shows one meal plan: a header image with the plan's name and title, up to seven day pagers in
 * the list header, and a list of recommendations that is empty for non-premium users. setupUi
 * binds and inflates the views, builds the sticky header and the list's header and footer, then
 * initializeUi creates the presenter and hands it the plan id from the arguments. The presenter
 * reports back through showMealPlan, setProgressVisible and isPremium. Button clicks either log an
 * analytics event and open a premium screen, or ask the presenter to change plans. Premium status
 * changes reach update, and result code 1007 reaches onActivityResult; both switch the footer
 * between "learn more" and an empty view.
 */
package com.tellalio.android.argus.mealplans.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.mealplans.MealViewPager;
import com.tellalio.android.argus.mealplans.fragment.CustomFragmentPagerAdapter;
import com.tellalio.android.argus.mealplans.model.DayPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.model.Recommendation;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.PremiumScreenActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.utils.Utils;
import com.facebook.appevents.AppEventsLogger;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.util.List;

/**
 * The fragment acts as the presenter's view, as the click listener for its three buttons and as a
 * premium-status watcher; the watcher is registered in onResume only after LazyFragment reports
 * uiInitialized.
 */
public class MealPlanDetailFragment extends LazyFragment implements
        MealPlanDetailContract.View, View.OnClickListener , PremiumStatusHandler.PremiumWatcher {

    /**
     * Argument key for the plan id, read again by isPremium, onClick and onActivityResult as well
     * as initializeUi.
     */
    public static final String PLAN_ID = "planId";
    /**
     * Bundle key for the "plan already selected" flag; in selected mode the same constant is also
     * passed to changeMealPlans and broadcast in place of a plan id.
     */
    public static final String MEAL_PLAN_SELECTD = "";

    /**
     * Entry-point tag handed to whichever premium activity openPremiumScreen starts.
     */
    private static String MEAL_PLAN_ENTRY_POINT = "MEAL_PLAN";
    /**
     * Parameter key for the AA_APPLICATION_PREMIUM_SELECT event; each value below names the button
     * that led to the premium screen.
     */
    private static final String KEY_SELECTION_SCREEN = "Selection Screen";
    private static final String SELECTION_SCREEN_VALUE_LEARN_MORE = "Meal Plan Details - Learn More";
    private static final String SELECTION_SCREEN_VALUE_MANY_MORE = "Meal Plan Details-All Recipes";
    private static final String SELECTION_SCREEN_VALUE_START_PLAN = "Meal Plan Details - Start Plan";
    private static final String AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select";
    private AppEventsLogger mEventsLogger;
    private CleverTapEventsLogger cleverTapEventsHelper;

    @BindView(R.id.imageview)
    protected ImageView mImageView;

    @BindView(R.id.mealName)
    protected TextView mealName;

    @BindView(R.id.mealTitle)
    protected TextView mealTitle;

    @BindView(R.id.recommenedList)
    protected ListView recommenedList;

    @BindView(R.id.startPlan)
    protected RelativeLayout startPlan;

    @BindView(R.id.cross)
    protected CenteredCustomFontView crossview;

    @BindView(R.id.main_menu_toolbar)
    protected Toolbar toolbar;

    @BindView(R.id.full_screen_progress)
    protected View progress;

    /**
     * These views live in the list header cell, not in rootView, so they are looked up by hand in
     * setupUi instead of through BindView.
     */
    private TextView samplePlanText;
    private TextView manyMore;
    private RelativeLayout learnMoreAboutMealPlan;
    /**
     * Footer view shown to premium users in place of the "learn more" button.
     */
    private LinearLayout emptyView;
    private String selectionScreen="";


    /**
     * True when the fragment shows the user's current plan: start plan and close are hidden, an
     * edit menu is added, and sendBroadCast leaves the activity open.
     */
    boolean mealPlanSelected = false;
    /**
     * Rows for days 3 to 7, made visible only by the "many more" click for premium users.
     */
    private LinearLayout mealDayPagerView3, mealDayPagerView4, mealDayPagerView5, mealDayPagerView6, mealDayPagerView7;

    private MealPlanData data;

    private MealPlanDetailContract.Presenter presenter;
    private RecommenedInstructions recommenedInstructionsAdapter;

    /**
     * Shared by all seven day pagers: set while any pager is being dragged, and read by each
     * pager's touch listener to keep parents from stealing the swipe.
     */
    boolean isPaging = false;

    /**
     * Slots 0 to 6 are filled by initPagerViews, and showMealPlan indexes them by day position, so
     * one pager serves each of up to seven days.
     */
    private MealViewPager[] pagerViews = new MealViewPager[7];

    /**
     * Drives the sticky header: as the list scrolls and the header shrinks, the plan name and
     * title are faded out to alpha 0.
     */
    private HeaderStikkyAnimator mMaterialLikeAnimator = new HeaderStikkyAnimator() {
        @Override
        public AnimatorBuilder getAnimatorBuilder() {
            final TextView mealName = (TextView) getHeader().findViewById(R.id.mealName);
            Point p = new Point(0, 0);
            return AnimatorBuilder.create()
                    .applyFade(MealPlanDetailFragment.this.mealName, 0)
                    .applyFade(mealTitle, 0);
        }

        @Override
        protected void onAnimatorReady() {
            super.onAnimatorReady();

        }

        @Override
        public void onScroll(int y) {
            super.onScroll(y);
        }
    };

    /**
     * The selected flag is not stored here, so getBoolean in initializeUi falls back to false and
     * the fragment opens in browse mode.
     */
    public static MealPlanDetailFragment newInstance(final String planId) {
        Bundle args = new Bundle();
        args.putString(PLAN_ID, planId);

        final MealPlanDetailFragment fragment = new MealPlanDetailFragment();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as above, but also stores whether this plan is the user's current one.
     */
    public static MealPlanDetailFragment newInstance(final String planId,boolean mealPlanSelected) {
        Bundle args = new Bundle();
        args.putString(PLAN_ID, planId);
        args.putBoolean(MEAL_PLAN_SELECTD,mealPlanSelected);

        final MealPlanDetailFragment fragment = new MealPlanDetailFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; binding and all UI setup happen later in setupUi.
        return inflater.inflate(R.layout.fragment_meal_plan_details, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so the fragment is rebuilt with its activity rather than kept across
        // configuration changes.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering only after setupUi has run matters because update changes views created
        // there; onDestroyView removes the observer.
        if (uiInitialized) {
            PremiumStatusHandler.addPremiumObserver(this);
        }
    }

    @Override
    protected void setupUi(final LayoutInflater inflater, final View rootView) {

        // Header cell for the list, inflated without a parent; it holds the sample text, the "many
        // more" button and the day pagers, and is attached at addHeaderView below.
        final View view = inflater.inflate(R.layout.cell_mealplan_details_view, null, false);
        // Binds only the fields under rootView; views inside the header cell and the footer are
        // found by hand.
        ButterKnife.bind(this, rootView);

        mEventsLogger = AppEventsLogger.newLogger(getActivity());
        cleverTapEventsHelper = new CleverTapEventsLogger();
        samplePlanText = view.findViewById(R.id.samplePlanText);
        manyMore = view.findViewById(R.id.manymore);

        initPagerViews(view);
        mealDayPagerView3 = view.findViewById(R.id.mealdayPagerView3);
        mealDayPagerView4 = view.findViewById(R.id.mealdayPagerView4);
        mealDayPagerView5 = view.findViewById(R.id.mealdayPagerView5);
        mealDayPagerView6 = view.findViewById(R.id.mealdayPagerView6);
        mealDayPagerView7 = view.findViewById(R.id.mealdayPagerView7);



        crossview.setText(ArgusIconMap.getInstance().get("close"));
        crossview.setOnClickListener( (v)-> {
            getActivity().finish();
        });

        // The header is pinned above recommenedList and collapses as the list scrolls, down to a
        // minimum of 77dp.
        final View header = rootView.findViewById(com.tellalio.android.caloriesbuddy.R.id.header);
        StikkyHeaderBuilder.stickTo(recommenedList)
                .setHeader(header)
                .minHeightHeader(Utils.getInstance(getActivity()).dp2px(77))
                .animator(mMaterialLikeAnimator)
                .build();





        // Header and footer are both added here, before showMealPlan sets the adapter, which older
        // ListView versions require.
        recommenedList.addHeaderView(view);
        
        final View footerView = inflater.inflate(R.layout.mealplan_footer_layout, null, false);
        learnMoreAboutMealPlan = footerView.findViewById(com.tellalio.android.caloriesbuddy.R.id.learnMore);
        emptyView = footerView.findViewById(com.tellalio.android.caloriesbuddy.R.id.emptyView);


        UiUtils.changeDrawableBackground(learnMoreAboutMealPlan, getActivity(), R.color.calories_color);
        recommenedList.addFooterView(footerView);

        // Must run last: initializeUi reads samplePlanText, manyMore, learnMoreAboutMealPlan and
        // emptyView, which are all assigned above.
        initializeUi();

    }

    /**
     * Maps pagerDay1 to pagerDay7 onto pagerViews[0] to pagerViews[6] in order.
     */
    private void initPagerViews(View rootView) {
        int[] dayIds = {
            R.id.pagerDay1,
            R.id.pagerDay2,
            R.id.pagerDay3,
            R.id.pagerDay4,
            R.id.pagerDay5,
            R.id.pagerDay6,
            R.id.pagerDay7,
        };

        for (int i = 0; i < dayIds.length; ++i) {
            pagerViews[i] = rootView.findViewById(dayIds[i]);
        }
    }

    private void initializeUi() {
        // A new presenter is created each time the UI is set up; onDestroyView calls its
        // onDestroy.
        presenter = new MealPlanDetailsPresenter(this, getActivity());
        if (getArguments() != null) {
            final String planId = getArguments().getString(PLAN_ID);
            mealPlanSelected = getArguments().getBoolean(MEAL_PLAN_SELECTD);
            // Gives the presenter the plan id; showMealPlan and setProgressVisible are the view
            // callbacks it can answer through.
            presenter.onViewCreated(planId);
            if(mealPlanSelected){
                startPlan.setVisibility(View.GONE);
                crossview.setVisibility(View.GONE);
                samplePlanText.setVisibility(View.GONE);
                manyMore.setText(getString(R.string.see_more_days));
                toolbar.inflateMenu(R.menu.mealplan_edit_menu);
                // Edit asks the presenter to change plans, passing the selected-flag constant;
                // returning false leaves the event unconsumed.
                toolbar.setOnMenuItemClickListener(item -> {
                    int id = item.getItemId();
                    if (id == R.id.action_cancel){

                    }else if(id == R.id.action_edit_meal_plan){
                        presenter.changeMealPlans(MEAL_PLAN_SELECTD);
                    }
                    return false;
                });
                ColorUtils.setToolbarTextAndIconColors(toolbar,Color.WHITE);
            }
        } else {
            // Arguments are required; both newInstance factories always set them.
            throw new IllegalArgumentException("MealPlanId is missing");
        }

        // Initial footer state from the stored premium status; update and onActivityResult repeat
        // the same switch when the status changes.
        if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
            learnMoreAboutMealPlan.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            samplePlanText.setVisibility(View.GONE);
            learnMoreAboutMealPlan.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        startPlan.setOnClickListener(this);
        manyMore.setOnClickListener(this);
        learnMoreAboutMealPlan.setOnClickListener(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Pairs with the registration in onResume.
        PremiumStatusHandler.removePremiumObserver(this);
    }


    @Override
    public void showMealPlan(final MealPlanData data) {

        // The field is set even when null, but a null plan leaves every view as it was.
        this.data = data;



        if (this.data != null) {
            final com.squareup.picasso.Picasso picassoImageLoader = PicassoImageLoader.getInstance();
            picassoImageLoader.load(this.data.getDetailPictureUrl()).into(mImageView);
            mealName.setText(this.data.getName());
            mealTitle.setText(this.data.getTitle());

            // Day meals
            final List<DayPlan> dayPlan = this.data.getDayPlan();
            // Pager i shows day i, and each pager gets its own adapter over that day's DayPlan.
            for (int i = 0; i < dayPlan.size(); i++) {
                final CustomFragmentPagerAdapter adapter = new CustomFragmentPagerAdapter(getChildFragmentManager(), dayPlan.get(i), 3);
                pagerViews[i].setAdapter(adapter);
                // Side padding of daymealpager_margin, with clipping off, lets the neighbouring
                // pages show at the edges.
                pagerViews[i].setClipToPadding(false);
                pagerViews[i].setPadding(getResources().getDimensionPixelOffset(R.dimen.daymealpager_margin), 0, getResources().getDimensionPixelOffset(R.dimen.daymealpager_margin), 0);
                // Final copy of the loop index, so the listeners below can reach their own pager.
                final int pagerIndex = i;
                pagerViews[i].addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // When a drag starts, both the pager's parent and the list's parent are
                        // told not to intercept, so the vertical list does not take over a
                        // horizontal swipe; every other scroll state clears isPaging.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            isPaging = true;
                            pagerViews[pagerIndex].getParent().requestDisallowInterceptTouchEvent(true);
                            recommenedList.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            isPaging = false;
                        }
                    }
                });


                // Re-asserts or releases the no-intercept request on every touch event, according
                // to isPaging; returning false lets the pager still handle the touch.
                pagerViews[i].setOnTouchListener((touched, motionEvent) -> {
                    if (isPaging) {
                        pagerViews[pagerIndex].getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        pagerViews[pagerIndex].getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                });
            }

            // Only premium users get recommendations; the one-argument adapter has no list, so
            // getCount returns 0.
            if (PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                recommenedInstructionsAdapter = new RecommenedInstructions(getActivity(), this.data.getRecommendations());
            }else {
                recommenedInstructionsAdapter = new RecommenedInstructions(getActivity());
            }
            recommenedList.setAdapter(recommenedInstructionsAdapter);
            recommenedList.setDivider(null);

        }

    }

    @Override
    public void setProgressVisible(final boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private void logPremiumPageEvent(String entryPoint) {
        cleverTapEventsHelper.logPremiumPageEvents(
                "Premium Page Viewed", entryPoint);
    }

    /**
     * Non-premium: logs the start-plan event and opens a premium screen. Premium: broadcasts
     * either the selected-flag constant or this plan's id, depending on mode.
     */
    @Override
    public void isPremium(boolean status) {
        if(!status){
            Bundle premiumParams = new Bundle();
            premiumParams.putString(KEY_SELECTION_SCREEN,SELECTION_SCREEN_VALUE_START_PLAN);
            mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, premiumParams);
            openPremiumScreen(SELECTION_SCREEN_VALUE_START_PLAN);
        }else{
            if(mealPlanSelected){
                sendBroadCast(MEAL_PLAN_SELECTD);
            }else {
                // getArguments is non-null here, because initializeUi throws when it is missing.
                sendBroadCast(getArguments().getString(PLAN_ID));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1007 is handled. A premium user gets the plan reloaded through the
        // presenter, just as in initializeUi.
        if (resultCode == 1007) {

            if (PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())){
                if (getArguments() != null) {
                    final String planId = getArguments().getString(PLAN_ID);
                    mealPlanSelected = getArguments().getBoolean(MEAL_PLAN_SELECTD);
                    presenter.onViewCreated(planId);
                } else {
                    throw new IllegalArgumentException("MealPlanId is missing");
                }

            }

            // For a non-premium user, the "learn more" footer is shown again.
            if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                learnMoreAboutMealPlan.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Anything the superclass wrote into the bundle is discarded before it is saved.
        outState.clear();
    }

    /**
     * Broadcasts SELECTED_MEAL_EVENT inside the app with the id and a true selected flag. In
     * browse mode it then closes the host activity with RESULT_CANCELED; in selected mode the
     * screen stays open.
     */
    private void sendBroadCast(String planId) {
        final Intent intent = new Intent("SELECTED_MEAL_EVENT");
        intent.putExtra("MEAL_PLAN_ID",planId);
        intent.putExtra("MEAL_PLAN_SELECTED",true);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        if(!mealPlanSelected) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }

    }

    @Override
    public void onClick(View v) {
        // Filled only on the paths that log the premium-select event.
        Bundle premiumParams = new Bundle();

        final int id = v.getId();
        if (id == com.tellalio.android.caloriesbuddy.R.id.learnMore) {
            if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                premiumParams.putString(KEY_SELECTION_SCREEN,SELECTION_SCREEN_VALUE_LEARN_MORE);
                mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, premiumParams);
                openPremiumScreen(SELECTION_SCREEN_VALUE_LEARN_MORE);
            } else {
                // For premium users, "learn more" does the same as start plan.
                presenter.changeMealPlans(getArguments().getString(PLAN_ID));
            }
        } else if (id == R.id.manymore) {
            // Premium users get days 3 to 7 revealed and the button hidden; the else-if below is
            // simply the opposite case.
            if (PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                mealDayPagerView3.setVisibility(View.VISIBLE);
                mealDayPagerView4.setVisibility(View.VISIBLE);
                mealDayPagerView5.setVisibility(View.VISIBLE);
                mealDayPagerView6.setVisibility(View.VISIBLE);
                mealDayPagerView7.setVisibility(View.VISIBLE);
                manyMore.setVisibility(View.GONE);
            } else if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                premiumParams.putString(KEY_SELECTION_SCREEN,SELECTION_SCREEN_VALUE_MANY_MORE);
                mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, premiumParams);
                openPremiumScreen(SELECTION_SCREEN_VALUE_MANY_MORE);
            }
        } else if (id == R.id.startPlan) {
            // The premium check for starting a plan is answered through isPremium()
            presenter.changeMealPlans(getArguments().getString(PLAN_ID));
        }
    }

    /**
     * Logs a "Premium Page Viewed" event with the button's tag. It then starts
     * PremiumScreenActivity when AZB returns details for "calorieapp_premium", and
     * PremiumPurchaseActivity otherwise, both for a result.
     */
    private void openPremiumScreen(String launchPointTag) {
        logPremiumPageEvent(launchPointTag);
        if (AZB.getCaloriePremiumDetails("calorieapp_premium") != null){
            PremiumScreenActivity.startActivityForResult(getActivity(), MEAL_PLAN_ENTRY_POINT);
        }else{
            PremiumPurchaseActivity.startActivityForResult(getActivity(), MEAL_PLAN_ENTRY_POINT);
        }
    }

    /**
     * Observer callback with the new status; it sets the same footer visibility as initializeUi.
     * samplePlanText is hidden for premium users but is not shown again when the status drops.
     */
    @Override
    public void update(@NonNull LooperAwareObservable<PremiumStatus> observable, PremiumStatus premiumStatus) {
        if (PremiumStatus.isPremium(premiumStatus)){
            samplePlanText.setVisibility(View.GONE);
            learnMoreAboutMealPlan.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else {
            learnMoreAboutMealPlan.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * List adapter that shows each recommendation's instruction text next to a fixed icon; the
     * context-only constructor yields an empty list.
     */
    public static class RecommenedInstructions extends BaseAdapter {

        private List<Recommendation> recommendationList;
        private Context context;
        private LayoutInflater inflater;

        public RecommenedInstructions(final Context context, final List<Recommendation> recommendation) {
            super();
            this.context = context;
            this.recommendationList = recommendation;
        }

        public RecommenedInstructions(final Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            if (recommendationList != null) {
                return recommendationList.size();
            }
            return 0;
        }

        /**
         * Returns the position itself, not the Recommendation.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The inflater is fetched from the context the first time a row has to be created.
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_detailed_mealplan_instructions, null);
                // The holder is stored as the row's tag, so recycled rows skip the view lookups.
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.iconCode.setText(ArgusIconMap.getInstance().get("argus-selected2"));
            holder.iconCode.setTextColor(ContextCompat.getColor(context , R.color.calorie_color));

            // Guards the null list of the context-only adapter, although getCount already returns
            // 0 in that case.
            if (recommendationList != null && recommendationList.size() > 0) {
                final Recommendation item = recommendationList.get(position);
                holder.title.setText(item.instructions);
            }

            return convertView;
        }

        /**
         * Caches the row's title and icon views, bound with ButterKnife against the row view.
         */
        protected static class ViewHolder {
            @BindView(R.id.instructionText)
            protected TextView title;

            @BindView(R.id.iconCode)
            protected CenteredCustomFontView iconCode;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
