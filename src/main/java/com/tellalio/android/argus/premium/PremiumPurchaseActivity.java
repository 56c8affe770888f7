/*
 * Ties the billing library, a stored pending receipt and the server upload together. onCreate
 * builds product buttons from the settings and then creates the BillingProcessor.
 * onBillingInitialized swaps in store titles and fires any preset purchase. onProductPurchased
 * turns the purchase into an UpdateReceipt string, which updateReceiptToServer saves as pending
 * before it uploads. The static uploadAnyPendingReceipt can retry that saved string from any
 * Context, and neither path clears it before the server accepts it. The result goes back through
 * setResult, with a code picked from the entry point.
 */
package com.tellalio.android.argus.premium;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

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
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The purchase screen: lists the subscription products named by the app settings (or the default
 * monthly and yearly ids) and buys the chosen one through the billing library. A bought receipt is
 * stored as pending, uploaded to the server and cleared once the server has it; then the
 * post-purchase screen opens. With {@link #BUY_PRODUCT_IDENTIFIER} in the extras the named product
 * is bought as soon as billing is ready.
 */
public class PremiumPurchaseActivity extends BaseCommonActivity implements BillingProcessor.IBillingHandler {

    /**
     * Extra naming a product to buy once billing is ready; an empty string counts as none.
     */
    public static final String BUY_PRODUCT_IDENTIFIER = "BUY_PRODUCT_IDENTIFIER";
    /**
     * Read into mEntryPoint. Only a value matching MEAL_PLAN changes the result code; any other
     * value, including the request code string set by the fragment starter, gives
     * PURCHASE_RESULT_CODE.
     */
    public static final String ENTRY_POINT_KEY = "EntryType";
    /**
     * Boolean in the result Intent, read from the profile after the status refresh.
     */
    public static final String IS_PREMIUM_KEY = "isPremium";
    /** Result code of a finished purchase, as the premium screens use it. */
    public static final int PURCHASE_RESULT_CODE = 1002;
    /** Result code the meal plan screens wait for. */
    public static final int PREMIUM_RESULT_CODE = 1007;

    private static final String LOG_TAG = PremiumPurchaseActivity.class.getSimpleName();
    /**
     * A private file of its own that holds only the pending receipt.
     */
    private static final String SHARED_PREFERENCES_NAME = "PremiumPurchaseActivity";
    private static final String PENDING_RECEIPT_KEY = "PendingReceipt";
    private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";
    /**
     * Key looked up in the map from AZB.GetProductIds(); its value is parsed as a comma-separated
     * id list.
     */
    private static final String PRODUCT_IDS = "productIds";
    /**
     * Compared ignoring case with the entry point extra when the result code is chosen.
     */
    private static final String MEAL_PLAN_ENTRY_POINT = "MEAL_PLAN";
    /**
     * Fallback ids for when the settings give no list; each contains a ProductSuffix marker, so it
     * gets a label even before store data arrives.
     */
    static final String DEFAULT_PRODUCT_ID_MONTHLY = "com.fitnessbuddy.premium.caloriesbuddy.1m.10usd.int";
    static final String DEFAULT_PRODUCT_ID_YEARLY = "com.fitnessbuddy.premium.caloriesbuddy.1y.40usd.int";

    private BillingProcessor mBillingProcessor;
    /**
     * Product ids in display order, refilled in place by setupProducts.
     */
    private final List<String> mProducts = new ArrayList<>();
    /**
     * Store listings, empty until billing initializes, then replaced whole rather than merged.
     */
    private List<SkuDetails> mSkuDetails = new ArrayList<>();
    /**
     * Product taken from the extras and waiting for billing; it is cleared before the purchase
     * starts, so it fires once.
     */
    private String mProductToBuy;
    /**
     * Never null: it starts empty and is replaced only by a non-null extra.
     */
    private String mEntryPoint = "";
    private ProgressDialog mProgressView;
    private LinearLayout mProductsView;

    public static void start(Context context) {
        start(context, (Bundle) null);
    }

    /**
     * Without an Activity as the context a new task flag is needed, because starting an activity
     * from a non-Activity context without it throws.
     */
    public static void start(Context context, Bundle extras) {
        Intent starter = new Intent(context, PremiumPurchaseActivity.class);
        if (extras != null) {
            starter.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * setFlags replaces every flag, then NEW_TASK is added when needed; no extras are passed, so
     * neither a product nor an entry point reaches onCreate.
     */
    public static void start(Context context, int flags) {
        Intent starter = new Intent(context, PremiumPurchaseActivity.class);
        starter.setFlags(flags);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * The request code is always PREMIUM_RESULT_CODE, so the caller's onActivityResult sees 1007
     * as requestCode.
     */
    public static void startActivityForResult(Activity activity, String entryPoint) {
        Intent starter = new Intent(activity, PremiumPurchaseActivity.class);
        starter.putExtra(ENTRY_POINT_KEY, entryPoint);
        activity.startActivityForResult(starter, PREMIUM_RESULT_CODE);
    }

    public static void startActivityForResult(Fragment fragment, int requestCode) {
        Intent starter = new Intent(fragment.requireContext(), PremiumPurchaseActivity.class);
        // The request code becomes the entry point text, e.g. 42 gives "42", which never matches
        // MEAL_PLAN, so the result carries PURCHASE_RESULT_CODE.
        starter.putExtra(ENTRY_POINT_KEY, String.valueOf(requestCode));
        fragment.startActivityForResult(starter, requestCode);
    }

    private static SharedPreferences getPreferences(Context context) {
        // Uses the application context, so the static helpers reach the same file from any
        // Context.
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the receipt that still has to reach the server; null clears it.
     */
    public static void setPendingReceipt(Context context, String receipt) {
        // One editor serves both cases; apply() makes the change visible to readers at once,
        // before it reaches disk.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (receipt == null) {
            editor.remove(PENDING_RECEIPT_KEY);
        } else {
            editor.putString(PENDING_RECEIPT_KEY, receipt);
        }
        editor.apply();
    }

    /**
     * Null when nothing is pending.
     */
    public static String getPendingReceipt(Context context) {
        return getPreferences(context).getString(PENDING_RECEIPT_KEY, null);
    }

    /**
     * Uploads the pending receipt, if there is one and a user is signed in. It is cleared only when
     * the server took it, and the premium status is then read again from the server.
     */
    public static void uploadAnyPendingReceipt(final Context context) {
        // Read once here; the same string is compared on success to decide whether to clear.
        final String receipt = getPendingReceipt(context);
        // Without a signed-in user the receipt stays stored, so a later call after sign-in can
        // still upload it.
        if (receipt == null || !SessionController.isUserLoggedIn()) {
            return;
        }
        Log.d(LOG_TAG, "Uploading pending receipt");
        API.getInstance().asyncCallRequest(new WorkoutPlanUpdateSubscribedReceiptRequest(receipt),
                new API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request,
                                                    WorkoutPlanUpdateSubscribedReceiptModel response) {
                        // Only the uploaded receipt is cleared; a newer one stays pending.
                        if (receipt.equals(getPendingReceipt(context))) {
                            setPendingReceipt(context, null);
                        }
                        // The premium status is refreshed whether or not the receipt was cleared;
                        // an error is only logged and the status is not used here.
                        new PremiumStatusHandler().checkAndSetUserStatus()
                                .subscribe((status, error) -> {
                                    if (error != null) {
                                        Log.e(LOG_TAG, error);
                                    }
                                });
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request,
                                                    APIException exception) {
                        Log.e(LOG_TAG, "Pending receipt upload failed, kept for later", exception);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_purchase);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // An empty product string is treated as none, so no purchase is started for it.
            String product = extras.getString(BUY_PRODUCT_IDENTIFIER);
            if (product != null && product.length() > 0) {
                mProductToBuy = product;
            }
            String entryPoint = extras.getString(ENTRY_POINT_KEY);
            if (entryPoint != null) {
                mEntryPoint = entryPoint;
            }
        }
        findViewById(R.id.premium_purchase_close).setOnClickListener(v -> finish());
        TextView statusView = findViewById(R.id.premium_purchase_status);
        boolean isPremium = PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus());
        // Only the subtitle text depends on premium status; the product buttons are built either
        // way.
        statusView.setText(isPremium ? R.string.premium_purchase_already_premium : R.string.premium_purchase_subtitle);

        mProductsView = findViewById(R.id.premium_purchase_products);
        // Buttons are built before billing exists, with fallback titles; onBillingInitialized
        // rebuilds them with store prices. A click before that shows the billing-unavailable
        // toast.
        setupProducts();
        showProducts();

        // The license key is the same placeholder the other purchase screens pass: no key is made here,
        // and purchase signatures are still checked against it.
        mBillingProcessor = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
    }

    private void setupProducts() {
        // Cleared first, so a repeated call does not add the ids twice.
        mProducts.clear();
        HashMap<String, String> productIds = AZB.GetProductIds();
        String ids = productIds != null ? productIds.get(PRODUCT_IDS) : null;
        // For example " a , ,b" splits into " a ", " " and "b"; trimming and dropping empty
        // entries leaves [a, b]. A blank or missing list falls back to the two defaults.
        if (ids != null && ids.trim().length() > 0) {
            for (String id : ids.split(",")) {
                if (id.trim().length() > 0) {
                    mProducts.add(id.trim());
                }
            }
        } else {
            mProducts.add(DEFAULT_PRODUCT_ID_MONTHLY);
            mProducts.add(DEFAULT_PRODUCT_ID_YEARLY);
        }
    }

    private void showProducts() {
        // Removing the old buttons first keeps the second call, from onBillingInitialized, from
        // adding another set.
        mProductsView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (String productId : mProducts) {
            Button button = (Button) inflater.inflate(R.layout.item_premium_product, mProductsView, false);
            button.setText(getProductTitle(productId));
            // Each button captures its own productId, so a click buys that product.
            button.setOnClickListener(v -> purchaseProduct(productId));
            mProductsView.addView(button);
        }
    }

    private String getProductTitle(String productId) {
        // Store data wins when the id matches ignoring case; the label is then the title and the
        // price text joined by a space.
        for (SkuDetails details : mSkuDetails) {
            if (productId.equalsIgnoreCase(details.productId)) {
                return details.title + " " + details.priceText;
            }
        }
        // Without store data the label comes from the id. Yearly is tested first, so an id
        // containing both markers is labeled yearly, and an id with neither is shown as it stands.
        if (productId.contains(ProductSuffix.YEARLY.getStringValue())) {
            return getString(R.string.premium_purchase_yearly);
        } else if (productId.contains(ProductSuffix.MONTHLY.getStringValue())) {
            return getString(R.string.premium_purchase_monthly);
        }
        return productId;
    }

    void purchaseProduct(String productId) {
        // Stops clicks, and the preset purchase, that arrive before billing is initialized or
        // after onDestroy has nulled the processor.
        if (mBillingProcessor == null || !mBillingProcessor.isInitialized()) {
            Toast.makeText(this, R.string.premium_purchase_billing_unavailable, Toast.LENGTH_LONG).show();
            return;
        }
        // Always bought as a subscription, matching the subscription listings fetched at
        // initialization.
        mBillingProcessor.subscribe(this, productId);
    }

    @Override
    public void onBillingInitialized() {
        try {
            // A copy of the id list is passed. A null result or an exception leaves the fallback
            // titles in place, and the preset purchase below still runs.
            List<SkuDetails> details = mBillingProcessor.getSubscriptionListingDetails(new ArrayList<>(mProducts));
            if (details != null) {
                mSkuDetails = details;
                showProducts();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not read product listings", e);
        }
        // Cleared before purchasing, so another initialization callback cannot buy again.
        if (mProductToBuy != null) {
            String product = mProductToBuy;
            mProductToBuy = null;
            purchaseProduct(product);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The purchase's raw response data becomes the receipt body, and the duration is looked up
        // from the product id.
        String receiptData = details.purchaseInfo.responseData;
        long duration = PremiumReceiptUploader.getDuration(productId);
        UpdateReceipt receipt = new UpdateReceipt(duration, RECEIPT_TYPE, productId, receiptData);
        // The toString() form is both what gets uploaded and what is stored as pending.
        updateReceiptToServer(receipt.toString());
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(LOG_TAG, "Purchase history restored");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e(LOG_TAG, "Billing error " + errorCode, error);
        // Posted to the UI thread and skipped once the activity is finishing, so no toast shows
        // over a closed screen.
        runOnUiThread(() -> {
            if (ContextUtils.isNotFinishing(this)) {
                Toast.makeText(this, R.string.premium_purchase_billing_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateReceiptToServer(String receipt) {
        // Kept as pending before any network call, so a failed upload can be repeated later.
        setPendingReceipt(this, receipt);
        // A signed-out user gets a sign-in prompt that cannot be dismissed; the receipt stays
        // pending for uploadAnyPendingReceipt.
        if (!SessionController.isUserLoggedIn()) {
            new AlertDialog.Builder(this).setCancelable(false)
                    .setTitle(R.string.purchase_activate_title)
                    .setMessage(R.string.purchase_activate_text)
                    .setPositiveButton(R.string.purchase_activate_button_title, (dialog, which) ->
                            AuthenticationActivity.start(this, AuthenticationActivity.Params.SHOW_OVERLAY))
                    .create().show();
            return;
        }
        // An indeterminate progress dialog that cannot be cancelled; it is dismissed in both
        // callbacks and in onDestroy.
        mProgressView = ProgressDialog.show(this, getString(R.string.loading), null, true, false);
        API.getInstance().asyncCallRequest(new WorkoutPlanUpdateSubscribedReceiptRequest(receipt),
                new API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request,
                                                    WorkoutPlanUpdateSubscribedReceiptModel response) {
                        // Cleared without comparing, unlike the static path, which clears only if
                        // the stored receipt is still the one it uploaded.
                        setPendingReceipt(PremiumPurchaseActivity.this, null);
                        Disposable statusRequest = new PremiumStatusHandler().checkAndSetUserStatus()
                                .subscribe((status, error) -> {
                                    if (error != null) {
                                        Log.e(LOG_TAG, error);
                                    }
                                    dismissProgressDialog();
                                    Intent data = new Intent();
                                    data.putExtra(IS_PREMIUM_KEY, PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()));
                                    // For example, entry point "meal_plan" matches ignoring case
                                    // and gives 1007, while the default empty entry point gives
                                    // 1002.
                                    setResult(MEAL_PLAN_ENTRY_POINT.equalsIgnoreCase(mEntryPoint)
                                            ? PREMIUM_RESULT_CODE : PURCHASE_RESULT_CODE, data);
                                    // Runs even when the status refresh failed; the result then
                                    // reports whatever status the profile already holds.
                                    PostPremiumActivity.start(PremiumPurchaseActivity.this);
                                    finish();
                                });
                        disposeOnDestroy(statusRequest);
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request,
                                                    APIException exception) {
                        Log.e(LOG_TAG, "Receipt upload failed", exception);
                        dismissProgressDialog();
                        // The error dialog appears only while the activity is alive; either way
                        // the receipt stays pending for a later retry.
                        if (ContextUtils.isNotFinishing(PremiumPurchaseActivity.this)) {
                            new AlertDialog.Builder(PremiumPurchaseActivity.this)
                                    .setTitle(R.string.errorTitle)
                                    .setMessage(R.string.errorMessage)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    }
                });
    }

    /**
     * The null check lets both upload callbacks and onDestroy call this, in any order, without a
     * second dismiss.
     */
    private void dismissProgressDialog() {
        if (mProgressView != null) {
            mProgressView.dismiss();
            mProgressView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library sees the result first; only results it does not handle go on to the
        // superclass.
        if (mBillingProcessor == null || !mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        if (mBillingProcessor != null) {
            // Nulled after release, so later clicks hit the not-initialized guard in
            // purchaseProduct.
            mBillingProcessor.release();
            mBillingProcessor = null;
        }
        super.onDestroy();
    }
}
