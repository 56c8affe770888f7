/*
 * The presenter fills two feature cards, colors and a progress indicator through the view methods.
 * Each card's button opens a deep link through ParseDeepLinkActivity and closes this screen.
 * ButterKnife binds the views in onCreate before the presenter is created, so its first callbacks
 * find them in place. On destroy, the presenter is stopped first and the binding released after.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows what the purchase unlocked: one card leads to the heart rate measurement, the other to the
 * meal plans.
 */
public class UnlockPremiumActivity extends BaseCommonActivity implements UnlockPremiumContract.View {
    private static final String LOG_TAG = UnlockPremiumActivity.class.getSimpleName();

    static final Uri HEART_RATE_URI = Uri.parse(DeepLinkUtils.SCHEME + "://" + DeepLinkUtils.AUTHORITY_CHECK_INS
            + "/" + DeepLinkUtils.PATH_ADD + "?type=heartrate");
    static final Uri MEAL_PLANS_URI = Uri.parse(DeepLinkUtils.SCHEME + "://" + DeepLinkUtils.AUTHORITY_MEALPLANS);

    /**
     * These fields are filled only by ButterKnife.bind in onCreate and are unbound in onDestroy.
     */
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.listViewCardTwo)
    ListView listViewCardTwo;
    @BindView(R.id.takemeToHR)
    TextView takemeToHR;
    @BindView(R.id.enrollMealPlan)
    TextView enrollMealPlan;
    @BindView(R.id.cardOneTitle)
    TextView mCardOneTitle;
    @BindView(R.id.cardTwoTitle)
    TextView mCardTwoTitle;
    @BindView(R.id.premiumText)
    TextView premiumText;
    @BindView(R.id.takemeToHRView)
    LinearLayout takemeToHRView;
    @BindView(R.id.enrollMealPlanView)
    LinearLayout enrollMealPlanView;
    @BindView(R.id.crownIcon)
    CenteredCustomFontView crownIcon;
    @BindView(R.id.tellalioIcon)
    CenteredCustomFontView tellalioIcon;
    @BindView(R.id.cardOneView)
    LinearLayout cardOneView;
    @BindView(R.id.cardTwoView)
    LinearLayout cardTwoView;
    @BindView(R.id.headerView)
    RelativeLayout headerView;
    @BindView(R.id.mainView)
    RelativeLayout mainView;

    private UnlockPremiumContract.Presenter presenter;
    private Unbinder unbinder;
    /**
     * The progress bar is looked up by hand rather than bound, and showProgress tolerates it being
     * absent.
     */
    private ProgressBar progressBar;

    public static void start(Context context) {
        // Unlike PostPremiumActivity.start, no NEW_TASK flag is added; the caller shown passes an
        // activity.
        Intent starter = new Intent(context, UnlockPremiumActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_premium);
        unbinder = ButterKnife.bind(this);
        progressBar = findViewById(R.id.unlockPremiumProgress);
        // The icons' glyphs come from ArgusIconMap by the keys "crown" and "close".
        crownIcon.setText(ArgusIconMap.getInstance().get("crown"));
        tellalioIcon.setText(ArgusIconMap.getInstance().get("close"));
        tellalioIcon.setOnClickListener(v -> finish());
        takemeToHRView.setOnClickListener(v -> openAndFinish(HEART_RATE_URI));
        enrollMealPlanView.setOnClickListener(v -> openAndFinish(MEAL_PLANS_URI));
        // The presenter comes after binding and listeners, because its onCreate may call the show
        // and color methods right away.
        presenter = new UnlockPremiumPresenter(this);
        presenter.onCreate();
    }

    private void openAndFinish(Uri uri) {
        // A link that no screen takes is only logged. The screen closes either way.
        if (!ParseDeepLinkActivity.launchDeepLinkActivity(this, uri)) {
            Log.w(LOG_TAG, "No screen for " + uri);
        }
        finish();
    }

    @Override
    public void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showCardOneData(String title, String buttonText, String buttonColor) {
        mCardOneTitle.setText(title);
        takemeToHR.setText(buttonText);
        // The button color arrives as text and goes through parseColor, so a bad value gives a
        // transparent background rather than an exception.
        takemeToHRView.setBackgroundColor(parseColor(buttonColor));
    }

    @Override
    public void showCardOneContent(List content) {
        // The raw list can hold any objects; newAdapter turns each into one text row.
        listView.setAdapter(newAdapter(content));
    }

    @Override
    public void showCardTwoData(String title, String buttonText, String buttonColor) {
        mCardTwoTitle.setText(title);
        enrollMealPlan.setText(buttonText);
        enrollMealPlanView.setBackgroundColor(parseColor(buttonColor));
    }

    @Override
    public void showCardTwoContent(List content) {
        listViewCardTwo.setAdapter(newAdapter(content));
    }

    /**
     * Each element goes through String.valueOf, so a null element shows as "null" and a null list
     * gives an empty adapter.
     */
    private ArrayAdapter<String> newAdapter(List content) {
        List<String> lines = new ArrayList<>();
        if (content != null) {
            for (Object line : content) {
                lines.add(String.valueOf(line));
            }
        }
        return new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
    }

    private static int parseColor(String hex) {
        try {
            // A missing '#' is added, so "FF8800" becomes "#FF8800". Text that Color.parseColor
            // rejects, such as "orange1", falls back to transparent.
            return Color.parseColor(hex.contains("#") ? hex : "#" + hex);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        mainView.setBackgroundColor(color);
    }

    @Override
    public void setHeaderColor(int color) {
        headerView.setBackgroundColor(color);
    }

    @Override
    public void setTextColor(int color) {
        // One color is applied to the header text and to both card titles.
        premiumText.setTextColor(color);
        mCardOneTitle.setTextColor(color);
        mCardTwoTitle.setTextColor(color);
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped while the bound views still exist. The null check covers an
        // onCreate that failed before binding.
        presenter.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
