/*
 * Builds the starter kit screen. ButterKnife binds the header, list and button views after the
 * layout is inflated, the list shows the starter_kit_features strings, and the close icon
 * finishes. startFreeClick and premiumBtnViewClick both open the purchase screen, and
 * learnPremiumClick opens the paged premium offer. None of them finishes this screen, so back
 * returns to it.
 */
package com.tellalio.android.instantheartrate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * The premium starter kit, offered once after the setup: what premium brings, a free-trial start (the purchase
 * screen) and a longer look at premium (the paged offer).
 */
public class UpgradeStarterKitActivity extends BasePremiumActivity {

    /**
     * Fields for ButterKnife are not private, because its binder assigns them directly.
     */
    @BindView(R.id.listview)
    ListView mListView;
    @BindView(R.id.headerSubtitle)
    TextView subTitle;
    @BindView(R.id.headerTitle)
    TextView title;
    @BindView(R.id.header_image)
    ImageView headerImage;
    @BindView(R.id.startFree)
    TextView startFree;
    @BindView(R.id.learnPremium)
    Button learnPremium;
    @BindView(R.id.premiumbtnView)
    LinearLayout premiumbtnView;

    /**
     * Each flag given is added to the intent. With no flags, the activity starts with the default
     * launch behaviour.
     */
    public static void start(Context context, Integer... flags) {
        Asserts.assertNotNull("context", context);
        Intent intent = new Intent(context, UpgradeStarterKitActivity.class);
        for (Integer flag : flags) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_starter_kit);
        // Has to follow setContentView, since binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        CenteredCustomFontView close = findViewById(R.id.cross);
        close.setText(ArgusIconMap.getInstance().get("close"));
        close.setOnClickListener(view -> finish());
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.starter_kit_features)));
    }

    void startFreeClick() {
        PremiumPurchaseActivity.start(this);
    }

    void learnPremiumClick() {
        UpgradeNewPremiumActivity.start(this);
    }

    void premiumBtnViewClick() {
        PremiumPurchaseActivity.start(this);
    }
}
