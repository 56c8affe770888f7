/*
 * Pages a list of in-house ad units through a ViewPager, inflating one banner view per page and
 * binding its texts, colors, background image and click handling from each unit's key-value map.
 * The constructor fixes a display order of unit indexes. That order is loaded from preferences
 * under the app name, or regenerated and saved back, shuffled when randomize is set.
 * instantiateItem maps each pager position through that order. Clicks go to the listener for
 * analytics and purchases, and the click subscriptions are kept per position so destroyItem can
 * dispose them.
 */
package com.tellalio.android.argus.main_menu.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.AdsListener;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.utils.picasso.RoundedCournersAndStrokeTransformation;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.jakewharton.rxbinding2.view.RxView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdsAdapter extends PagerAdapter {
    private static final String LOG_TAG = AdsAdapter.class.getSimpleName();

    private static final String PREMIUM_SELECT = "AA_Application Premium Select";
    private static final String SELECTION_SCREEN = "Selection Screen";
    private static final String KEY_PRODUCT_ID = "productIdentifier";
    private static final String DEFAULT_APP_NAME = "default";

    private static final int DELAY_FOR_ITEM_VIEW_CLICK_MS = 500;

    private final IHRPreferences prefs;
    private final boolean randomize;
    /**
     * Last "analytics" map read by a click; it is shared by every page, so it holds whatever the
     * most recently tapped banner carried.
     */
    private HashMap<String, Object> bannerAnalyticsData;
    /**
     * Maps pager position to an index into adUnits; e.g. [2, 0, 1] shows unit 2 on the first page
     * and unit 0 on the second.
     */
    private List<Integer> adsIndexes = new ArrayList<>();
    /**
     * Click subscription per pager position, filled when a page is built and disposed when that
     * page is destroyed.
     */
    private final HashMap<Integer, Disposable> disposablesPerItemIndex = new HashMap<>();
    private final ArrayList<HashMap<String, Object>> adUnits;
    private Context mContext;
    private AdsListener listener;
    /**
     * Selection screen of the last tapped banner that had one; taps on banners without it leave
     * the previous value in place for openButtonURL.
     */
    private String selectionScreen = "";

    public AdsAdapter(Context context, ArrayList<HashMap<String, Object>> adUnits, IHRPreferences prefs, AdsListener listener, boolean randomize, String appName, boolean forceUpdate) {
        mContext = context;

        this.adUnits = adUnits;
        // Substituting AdsListener.NULL lets every later listener call skip a null check, both
        // here and after onDestroy resets it.
        this.listener = listener == null ? AdsListener.NULL : listener;
        this.randomize = randomize;

        // An empty or null app name falls back to the shared "default" key for storing the order.
        String indexesKey = TextUtils.isEmpty(appName) ? DEFAULT_APP_NAME : appName;

        this.prefs = prefs;

        initializeAdsIndexesLogic(indexesKey, forceUpdate);
    }

    /**
     * A stored order is kept only while it has one entry per ad unit. For example, 4 stored
     * indexes with 5 units triggers regeneration, and so does forceUpdate. The new order is saved
     * at once, so the next adapter for the same key reuses it.
     */
    private void initializeAdsIndexesLogic(String indexesKey, boolean forceUpdate) {

        adsIndexes = loadAsIndexes(indexesKey);
        boolean isIndexSzeChange = adUnits.size() != adsIndexes.size();
        if (forceUpdate || isIndexSzeChange) {
            adsIndexes = regenerateAdIndexes();
            saveIndexes(adsIndexes, indexesKey);
        }
    }

    private void saveIndexes(List<Integer> adsIndexes, String indexesKey) {
        // Preferences hold a set of strings, so each index is converted with String.valueOf before
        // storing.
        List<String> adsIndexesStrings = Observable.fromIterable(adsIndexes).map(String::valueOf).toList().blockingGet();
        prefs.setAppIndexes(indexesKey, new HashSet<>(adsIndexesStrings));
    }

    private List<Integer> regenerateAdIndexes() {
        List<Integer> adsIndexes;
        // Produces 0..size-1 in order, e.g. [0, 1, 2] for three units, then shuffles it in place
        // when randomize is set.
        adsIndexes = Observable.range(0, adUnits.size()).toList().blockingGet();
        if (randomize) {
            Collections.shuffle(adsIndexes);
        }
        return adsIndexes;
    }

    private List<Integer> loadAsIndexes(String indexesKey) {
        // A missing key yields an empty set, so the list comes back empty and its size mismatch
        // forces regeneration unless there are no units at all.
        return Observable.fromIterable(prefs.getAppIndexes(indexesKey, Collections.<String>emptySet()))
                .map(Integer::valueOf)
                .toList().blockingGet();
    }

    @Override
    public int getCount() {
        return adUnits.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The pager position is translated through the stored order before the unit is picked.
        final int adIndex = adsIndexes.get(position);
        final HashMap<String, Object> adUnit = adUnits.get(adIndex);
        String adId = (adUnit != null && adUnit.containsKey("id")) ? (String) adUnit.get("id"): null;
        Object view = setupInHouseAdView(container, adUnit, adId, position);

        if (view == null){
            Log.e(LOG_TAG, "item returned is null!");
        }

        return view;
    }

    private Object setupInHouseAdView(final ViewGroup container, final HashMap<String, Object> adUnit, String adId, int position) {
        View adView;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent; it is attached to the container further down with addView.
        adView = inflater.inflate(R.layout.view_ihr_azb_ad, null);

        // Debounce collapses a burst of taps into one event, emitted 500 ms after the last tap.
        // observeOn then brings it back to the main thread before the listener and fields are
        // touched.
        Disposable disposable = RxView.clicks(adView)
                .debounce(DELAY_FOR_ITEM_VIEW_CLICK_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ignoredClick) -> {
                    if (adUnit.containsKey("analytics")) {
                        Bundle bundle = new Bundle();
                        bannerAnalyticsData = (HashMap<String, Object>) adUnit.get("analytics");
                        // Analytics are logged only when the map carries a selection screen; its
                        // "event" value names the event, and PREMIUM_SELECT is used when that is
                        // absent.
                        if (bannerAnalyticsData != null && bannerAnalyticsData.containsKey(SELECTION_SCREEN)) {
                            bundle.putString(SELECTION_SCREEN, bannerAnalyticsData.get(SELECTION_SCREEN).toString());
                            selectionScreen = bannerAnalyticsData.get(SELECTION_SCREEN).toString();

                            if (bannerAnalyticsData.containsKey("event"))
                                listener.logEvent(bannerAnalyticsData.get("event").toString(), bundle);
                            else
                                listener.logEvent(PREMIUM_SELECT, bundle);
                        }
                    }

                    // With a banner URL the purchase goes through openButtonURL. Without one, the
                    // product id from AZB is bought, or an empty string when that id is null.
                    if (adUnit.containsKey("bannerURLString")) {
                        openButtonURL((String) adUnit.get("bannerURLString"), selectionScreen);
                    } else {
                        String productId = AZB.getProductId() == null ? "" : AZB.getProductId();
                        listener.purchaseProduct(productId);
                    }

                });
        // Stored by position so destroyItem can find and dispose this subscription; rebuilding the
        // same position replaces the entry.
        disposablesPerItemIndex.put(position, disposable);

        TextView titleTextView = adView.findViewById(R.id.ad_title);
        TextView adDescriptionTextView = adView.findViewById(R.id.ad_text);
        TextView housead_calltoaction = adView.findViewById(R.id.housead_calltoaction);
        ImageView backgroundImageView = adView.findViewById(R.id.ad_imageView);
        TextView buttonTitleTextView = adView.findViewById(R.id.btntext);
        RelativeLayout buttonRelativeLayout = adView.findViewById(R.id.btnView);

        if (adUnit.containsKey("title")) {
            titleTextView.setText((String) adUnit.get("title"));
            if (adUnit.containsKey("titleColor")) {
                setTextColorFromAZB(adUnit, "titleColor", titleTextView);
            }
        }
        if (adUnit.containsKey("text")) {
            adDescriptionTextView.setText((String) adUnit.get("text"));
            if (adUnit.containsKey("textColor")) {
                setTextColorFromAZB(adUnit, "textColor", adDescriptionTextView);
            }
        }
        if (adUnit.containsKey("callToAction")) {
            housead_calltoaction.setText((String) adUnit.get("callToAction"));
        }
        if (adUnit.containsKey("buttonText")) {
            buttonTitleTextView.setText((String) adUnit.get("buttonText"));
            if (adUnit.containsKey("buttonTextColor")) {
                setTextColorFromAZB(adUnit, "buttonTextColor", buttonTitleTextView);
            }
            if (adUnit.containsKey("buttonColor")) {
                // Color values work with or without a leading hash: "FF8800" becomes "#FF8800"
                // before Color.parseColor, while "#FF8800" is passed as is.
                if (adUnit.get("buttonColor").toString().contains("#")) {
                    Globals.changeDrawableBackgroundFromAZB(buttonRelativeLayout, Color.parseColor(adUnit.get("buttonColor").toString()));
                } else {
                    Globals.changeDrawableBackgroundFromAZB(buttonRelativeLayout, Color.parseColor("#" + adUnit.get("buttonColor").toString()));
                }
            }

        }
        // Background Image
        if (adUnit.containsKey("backgroundURLString")) {
            Uri backgroundURI = Uri.parse((String) adUnit.get("backgroundURLString"));
            if (backgroundURI != null) {
                // Loaded at high priority, resized to fit the image view, center-cropped and given
                // rounded corners and a stroke.
                RequestCreator requestCreator = PicassoImageLoader.getInstance().load(backgroundURI.toString()).priority(Picasso.Priority.HIGH);
                requestCreator.fit().centerCrop().transform(new RoundedCournersAndStrokeTransformation(3, mContext)).into(backgroundImageView);
            }
        }

        // Button Click Listener
        buttonRelativeLayout.setOnClickListener(view -> {
            // Unlike a tap on the banner itself, a button tap only refreshes selectionScreen and
            // logs no event; without "buttonURLString" it does nothing.
            if (adUnit.containsKey("analytics")) {
                bannerAnalyticsData = (HashMap<String, Object>) adUnit.get("analytics");
                if (bannerAnalyticsData != null && bannerAnalyticsData.containsKey(SELECTION_SCREEN)) {
                    selectionScreen = bannerAnalyticsData.get(SELECTION_SCREEN).toString();
                }
            }
            if (adUnit.containsKey("buttonURLString")) {
                openButtonURL((String) adUnit.get("buttonURLString"), selectionScreen);
            }
        });

        // The view is attached before it is returned, as PagerAdapter expects of instantiateItem.
        container.addView(adView);

        final CenteredCustomFontView adViewBannerCloseBtn = adView.findViewById(R.id.ad_view_banner_close);
        adViewBannerCloseBtn.setText(ArgusIconMap.getInstance().get("close"));
        // Tapping close opens the premium purchase screen rather than hiding the banner, and
        // reports a premium event to the listener.
        adViewBannerCloseBtn.setOnClickListener(view -> {

            PremiumPurchaseActivity.start(mContext);
            listener.logPremiumEvent();
        });
        return adView;
    }

    private void setTextColorFromAZB(HashMap<String, Object> adUnit, String colorId, TextView titleTextView) {
        // Same hash handling as the button color: a bare hex value gets "#" prepended before
        // parsing.
        if (adUnit.get(colorId).toString().contains("#")) {
            titleTextView.setTextColor(Color.parseColor(adUnit.get(colorId).toString()));
        } else {
            titleTextView.setTextColor(Color.parseColor("#" + adUnit.get(colorId).toString()));
        }
    }

    /**
     * Reads the "productIdentifier" query parameter and asks the listener to buy it; e.g.
     * "…?productIdentifier=abc" gives "abc", and an absent parameter gives null. It then logs a
     * premium page view tagged with the given source.
     */
    private void openButtonURL(String urlString, String analyticsDataSource) {
        if ("//branchInvite".equals(urlString)) {
            throw new RuntimeException("Branch SDK removed!");
        } else {
            Uri buyIntentUri = Uri.parse(urlString);
            String productId = buyIntentUri.getQueryParameter(KEY_PRODUCT_ID);
            new Bundle().putString(PremiumPurchaseActivity.BUY_PRODUCT_IDENTIFIER, productId);
            listener.purchaseProduct(productId);
            new CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", analyticsDataSource);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view instantiateItem returned; it is detached, and the click
        // subscription stored for this position is disposed.
        container.removeView((RelativeLayout) object);
        Disposable disposable = disposablesPerItemIndex.get(position);
        if (disposable != null) disposable.dispose();
    }

    /**
     * adUnits is the list the caller passed in, so clearing it empties the caller's list too. The
     * listener reset means clicks from still-attached views reach only AdsListener.NULL.
     */
    public void onDestroy() {
        mContext = null;
        adUnits.clear();
        listener = AdsListener.NULL;
    }

}
