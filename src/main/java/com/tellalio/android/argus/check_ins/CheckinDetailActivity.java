/*
 * Shows the details of one or more check-ins by hosting a CheckInDetailsFragment, and runs in-app
 * subscription purchases and a one-time survey prompt from the same screen. Static start helpers
 * pack check-ins or identifiers into intent extras. The static fields HRSetUp and FROM_FB are read
 * both when the intent is built and again in addFragmentIfNeeded, so they must be set before a
 * launch. onCreate reads the extras, adds the fragment once, fills the product id list and creates
 * the BillingProcessor. The processor's onBillingInitialized callback loads the SKU details that
 * purchaseProduct later reads for price and currency. A completed purchase goes from
 * onProductPurchased through analytics events to updateReceiptToServer.
 */
package com.tellalio.android.argus.check_ins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerLib;
import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.api.model.TaggablePlace;
import com.tellalio.android.argus.api.model.UpdateReceipt;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.heartrate_setup.MeasurementActivity;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.premium.PremiumCallbackInterface;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.PremiumReceiptUploader;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Receives billing callbacks from the BillingProcessor it creates in onCreate and releases in
 * onDestroy.
 */
public class CheckinDetailActivity extends DisposableActivity implements
		BillingProcessor.IBillingHandler {

	public static final String LOG_TAG = CheckinDetailActivity.class
			.getSimpleName();
	/**
	 * Static, so a value set by a start helper stays for later launches in the same process until
	 * addFragmentIfNeeded resets it to "" after handing it to the fragment.
	 */
	private static String HRSetUp = "";
	/**
	 * Static and read directly in createStartingIntent and addFragmentIfNeeded, not taken back
	 * from the extras; it keeps its value until another start call assigns it.
	 */
	private static boolean FROM_FB = false;
	private static final String FACEBOOK_EVENT_PURCHASE_INITIATED = "AA_storekitmanager-purchase-initiated";
	private static final String FACEBOOK_EVENT_PURCHASE_COMPLETE = "AA_storekitmanager-purchase-complete";
	private static final String FACEBOOK_EVENT_PURCHASE_RESTORE = "AA_storekitmanager-purchase-restore";
	private static final String FACEBOOK_EVENT_ADDTOCART = "Add to Cart";
	private static final String FACEBOOK_EVENT_PURCHASES = "Purchases";
	/**
	 * A result code, not a request code: a child activity that finishes with this code makes
	 * onActivityResult upload the receipt instead of passing the result to the billing processor.
	 */
	private static final int RESULT_CODE = 1002;
	private static final String PRODUCT_REVENUE = "revenue";
	private static final String PRODUCT_CURRENCY = "currency";
	private static final String PRICE ="Price";
	private static final String CURRENCY = "Currency";
	private static final String DESCRIPTION = "Description";
	private static final String PRODUCT_ID = "productId";
	/**
	 * Minimum number of heart-rate check-ins before the survey prompt may appear.
	 */
	private static final int TWO_MEASUREMENT_COUNT = 2;
	private static final String IHR = "ihr";

	private CleverTapEventsLogger cleverTapEventsHelper;
	public BillingProcessor mBillingProcessor;
	private Dialog dialog;
	/**
	 * Filled by onBillingInitialized; until then it is empty, so purchaseProduct finds no matching
	 * SKU and logs the previous price and currency, which start as "".
	 */
	private List<SkuDetails> skuDetails = new ArrayList<SkuDetails>();
	/**
	 * Product ids whose listing details are requested; setupProducts fills it only while it is
	 * empty.
	 */
	private ArrayList<String> products = new ArrayList<String>();
	/**
	 * Set in onProductPurchased and read by updateReceiptToServer to build and upload the receipt.
	 */
	private String purchaseReceipt = "";
	private String subscriptionPeriod = "";
	/**
	 * Copied from the matching SKU in purchaseProduct and reused by the purchase events in
	 * onProductPurchased.
	 */
	private String inAppPrice = "";
	private String inAppCurrency = "";

	private static final String CUSTOM_PHOTO = "CUSTOM_PHOTO";
	private static final String TAG_TO_SELECT = "TAG_TO_SELECT";
	/**
	 * Sent as the receipt type inside UpdateReceipt and as the description of the add-to-cart
	 * event.
	 */
	private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";

	public IHRPreferences prefs;

	private CheckInDetailsFragment fragment;
	private String customPhoto;

	private String tagToSelect;
	private AppEventsLogger eventsLogger;

	/**
	 * Stores IHR in the static HRSetUp before the intent is built, so createStartingIntent and
	 * later addFragmentIfNeeded see it; a null check-in returns without touching HRSetUp.
	 */
	public static void startForResult(Activity contextActivity,
			ICheckIn ihrInfoBundle, String IHR, String TAG, int requestCode) {
		if (ihrInfoBundle != null) {
			HRSetUp = IHR;
			startForResult(contextActivity, Collections.singletonList(ihrInfoBundle), TAG, requestCode);
		}
	}

	/**
	 * Same as the plain start, but first records the setup value that makes addFragmentIfNeeded
	 * pick its heart-rate-setup branch.
	 */
	public static void start(ICheckIn ihrInfoBundle, String IHR) {
		if (ihrInfoBundle != null) {
			HRSetUp = IHR;
			start(Collections.singletonList(ihrInfoBundle));
		}
	}

	/**
	 * Records the flag that makes addFragmentIfNeeded choose the FROM_FB fragment variant when no
	 * setup value is pending.
	 */
	public static void start(ICheckIn ihrInfoBundle, boolean FROM) {
		if (ihrInfoBundle != null) {
			FROM_FB = FROM;
			start(Collections.singletonList(ihrInfoBundle));
		}
	}

	public static void start(ICheckIn ihrInfoBundle) {
		if (ihrInfoBundle != null) {
			start(Collections.singletonList(ihrInfoBundle));
		}
	}

	/**
	 * Copies into an ArrayList because Bundle.putParcelableArrayList accepts only ArrayList; an
	 * empty or null list launches nothing.
	 */
	public static void start(List<ICheckIn> ihrInfoBundleList) {
		if (ihrInfoBundleList != null && !ihrInfoBundleList.isEmpty()) {
			start(new ArrayList<>(ihrInfoBundleList), null);
		}
	}

	/**
	 * Forwards to startForResult, so the caller gets a result under requestCode; TAG becomes the
	 * TAG_TO_SELECT extra.
	 */
	public static void start(Activity contextActivity,
			List<ICheckIn> ihrInfoBundleList, String TAG, int requestCode) {
		if (ihrInfoBundleList != null && !ihrInfoBundleList.isEmpty()) {
			startForResult(contextActivity, new ArrayList<>(ihrInfoBundleList), null, TAG, requestCode);
		}
	}

	public static void startForResult(Activity contextActivity,
			List<ICheckIn> ihrInfoBundleList, String TAG, int requestCode) {
		if (ihrInfoBundleList != null && !ihrInfoBundleList.isEmpty()) {
			startForResult(contextActivity, new ArrayList<>(ihrInfoBundleList),
					null, TAG, requestCode);

		}
	}

	/**
	 * Starts from the context returned by AppContextProvider rather than from an activity, so it
	 * adds FLAG_ACTIVITY_NEW_TASK, which Android requires when no activity is starting the new
	 * one.
	 */
	public static void start(ArrayList<ICheckIn> ihrInfoBundleList,
			String customPhoto) {
		if (ihrInfoBundleList != null && !ihrInfoBundleList.isEmpty()) {
			Context context = AppContextProvider.getContext();
			Intent startingIntent = createStartingIntent(ihrInfoBundleList,
					customPhoto, null, context);
			startingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startingIntent);
		}
	}

	public static void startForResult(Activity contextActivity,
			ArrayList<ICheckIn> ihrInfoBundleList, String customPhoto,
			String TAG, int requestCode) {
		if (ihrInfoBundleList != null && !ihrInfoBundleList.isEmpty()) {
			Intent startingIntent = createStartingIntent(ihrInfoBundleList,
					customPhoto, TAG, contextActivity);
			contextActivity.startActivityForResult(startingIntent, requestCode);

		}
	}

	/**
	 * Custom photo and tag are added only when non-null. HRSetUp is copied whenever it is
	 * non-null, including "", and FROM_FB only when true. For example, HRSetUp "x" with a null tag
	 * gives CHECK_INS plus MEASUREMENT_SETUP="x".
	 */
	private static Intent createStartingIntent(
			ArrayList<ICheckIn> ihrInfoBundleList, String customPhoto,
			String TAG, Context context) {
		Intent intent = new Intent(context, CheckinDetailActivity.class);
		Bundle activityParameters = new Bundle();
		activityParameters.putParcelableArrayList("CHECK_INS",
				ihrInfoBundleList);
		if (customPhoto != null) {
			activityParameters.putString(CUSTOM_PHOTO, customPhoto);
		}
		if (TAG != null) {
			activityParameters.putString(TAG_TO_SELECT, TAG);
		}
		if (HRSetUp != null) {
			activityParameters.putString(MeasurementActivity.MEASUREMENT_SETUP,
					HRSetUp);
		}
		if (FROM_FB) {
			activityParameters.putBoolean("FROM_FB", FROM_FB);
		}

		intent.putExtras(activityParameters);
		return intent;
	}

	/**
	 * Adds IHR_SETUP but no CHECK_IN_ID extra, so addFragmentIfNeeded takes its IHR_SETUP branch
	 * and reads a null check-in id.
	 */
	public static void start(String type, String subtype, String checkInId,
			String user_id, String ihrSetUp) {
		Context context = AppContextProvider.getContext();
		Intent startingIntent = new Intent(context, CheckinDetailActivity.class);
		startingIntent.putExtra("TYPE", type);
		startingIntent.putExtra("SUBTYPE", subtype);
		startingIntent.putExtra("USER_ID", user_id);
		startingIntent.putExtra("IHR_SETUP", ihrSetUp);
		startingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startingIntent);
	}

	public static void start(String type, String subtype, String checkInId,
			String user_id) {
		Context context = AppContextProvider.getContext();
		Intent startingIntent = new Intent(context, CheckinDetailActivity.class);
		startingIntent.putExtra("TYPE", type);
		startingIntent.putExtra("SUBTYPE", subtype);
		startingIntent.putExtra("CHECK_IN_ID", checkInId);
		startingIntent.putExtra("USER_ID", user_id);
		startingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startingIntent);
	}

	/**
	 * When the extras carry MEASUREMENT_SETUP, it is copied under IHR_SETUP so addFragmentIfNeeded
	 * chooses the setup-aware factory; the extras bundle is also passed to
	 * ContextUtils.startActivity.
	 */
	public static void start(Context context, String type, String subtype,
			String checkInId, String user_id, Bundle extras) {
		Intent startingIntent = new Intent(context, CheckinDetailActivity.class);
		startingIntent.putExtra("TYPE", type);
		startingIntent.putExtra("SUBTYPE", subtype);
		startingIntent.putExtra("CHECK_IN_ID", checkInId);
		startingIntent.putExtra("USER_ID", user_id);
		if(extras != null && extras.containsKey(MeasurementActivity.MEASUREMENT_SETUP)) {
			startingIntent.putExtra("IHR_SETUP", extras.getString(MeasurementActivity.MEASUREMENT_SETUP));
		}
		ContextUtils.startActivity(context, startingIntent, extras);
	}

	/**
	 * Assigns HRSetUp unconditionally before building the intent; the options bundle goes to
	 * ActivityCompat.startActivity as the launch options.
	 */
	public static void startFromOnboarding(Context context,
			ICheckIn ihrInfoBundle, String IHRsetup, Bundle options) {
		HRSetUp = IHRsetup;
		Intent startingIntent = createStartingIntent(
				new ArrayList<ICheckIn>(Collections.singletonList(ihrInfoBundle)),
				null, null, context);
		ActivityCompat.startActivity(context, startingIntent, options);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_fragment);
		// Must run before addFragmentIfNeeded, which chooses the fragment from customPhoto and
		// tagToSelect.
		analyzeState(getIntent().getExtras());

		if ("CM".toLowerCase().startsWith(
				IHR.toLowerCase())) {
			// prefs is created only inside this branch; when the branch is skipped prefs stays
			// null and every survey helper below does nothing.
			prefs = new IHRPreferencesImpl();
			displayDiabetesSurveyPopupIfMeasurementTaken();
		}

		addFragmentIfNeeded(getSupportFragmentManager());

		// The shared layout includes a toolbar that this screen hides.
		this.findViewById(R.id.main_menu_toolbar).setVisibility(View.GONE);
		cleverTapEventsHelper = new CleverTapEventsLogger();
		eventsLogger = AppEventsLogger.newLogger(this);
		// Products are filled before the billing processor is created, so the list is ready when
		// onBillingInitialized queries listing details.
		setupProducts();
		initializeBillingProcessor();

	}

	/**
	 * Chains two async lookups: the heart-rate check-in count, then the user profile, and shows
	 * the dialog only with a non-null user id. Both subscriptions go through disposeOnDestroy so
	 * their callbacks stop with the activity, and errors are only logged.
	 */
	private void displayDiabetesSurveyPopupIfMeasurementTaken() {
		if(prefs != null && prefs.isMeasurementTaken()) {
			disposeOnDestroy(CheckinServiceHelper.countHeartRateCheckins()
					.subscribe(numberOfHeartRateCheckIns -> {
						if(shouldDisplayDiabetesSurveyPopup(numberOfHeartRateCheckIns)) {
							disposeOnDestroy(getUserProfile()
									.subscribe(userProfile -> {
										String userId = userProfile.getId();
										if(userId != null) {
											displayDiabetesSurveyDialog(userId);
										}
									}, throwable -> ErrorHandlingKt.getLogOnError().invoke(throwable)));
						}
					}, throwable -> ErrorHandlingKt.getLogOnError().invoke(throwable)));
		}
	}

	private void displayDiabetesSurveyDialog(String userId) {
		// The prompt is recorded as shown before it appears, so it counts as displayed whichever
		// button the user picks.
		saveDiabetesSurveyDialogDisplayed(true);
		new DialogUtils(this).showAlertDialog(
				getString(R.string.diabetes_survey_message), this,
				getString(R.string.sure), () -> {
					// The {userId} placeholder in the survey URL is replaced with the profile id
					// before the page opens.
					FullScreenWebViewActivity.startWithXCloseButton(Uri.parse("https://docs.google.com/forms/d/e/1FAIpQLSesuTvkTNFBfW7UwA9QnuWtsWz2OrBpffqKSEAgFucGgoseWA/viewform?usp=pp_url&entry.1786563607={userId}".replace("{userId}", userId)), false);
				}, "I don't want to participate!", () -> {});
	}

	private Single<UserProfile> getUserProfile() {
		return TestProfileRepositoryImpl.INSTANCE.getUser();
	}

	/**
	 * Example: 2 check-ins, survey enabled and flag false gives true; 1 check-in gives false; with
	 * null prefs the flag is null and the result is false.
	 */
	private boolean shouldDisplayDiabetesSurveyPopup(int numberOfHeartRateCheckIns) {
		AZB.DiabetesSurvey diabetesSurvey = AZB.getDiabetesSurvey();
		Boolean diabetesSurveyDialogDisplayed = hasDiabetesSurveyDialogBeenDisplayed();
		return numberOfHeartRateCheckIns >= TWO_MEASUREMENT_COUNT && diabetesSurvey != null && diabetesSurvey.isEnabled() && diabetesSurveyDialogDisplayed != null && !diabetesSurveyDialogDisplayed;
	}

	/**
	 * Returns null rather than false when prefs is missing; the caller treats null as not
	 * eligible.
	 */
	private Boolean hasDiabetesSurveyDialogBeenDisplayed() {
		if (prefs != null) {
			return prefs.hasDiabetesSurveyDialogBeenDisplayed();
		}
		return null;
	}

	private void saveDiabetesSurveyDialogDisplayed(boolean displayed) {
		if (prefs != null) {
			prefs.setDiabetesSurveyDialogDisplayed(displayed);
		}
	}

	/**
	 * Called with the intent extras, not a saved instance state; a null bundle leaves customPhoto
	 * and tagToSelect null.
	 */
	private void analyzeState(final Bundle savedState) {
		if (savedState == null) {
			return;
		}
		if (savedState.containsKey(CUSTOM_PHOTO)) {
			customPhoto = savedState.getString(CUSTOM_PHOTO);
		}
		if (savedState.containsKey(TAG_TO_SELECT)) {
			tagToSelect = savedState.getString(TAG_TO_SELECT);
		}
	}

	/**
	 * After recreation the FragmentManager already holds the fragment, so a new one is built only
	 * when none is found. Otherwise the branches are tried in order: check-ins with a pending
	 * setup value, check-ins with FROM_FB, plain check-ins (custom photo before tag), IHR_SETUP
	 * with ids, then ids with an empty setup. It assumes the intent has extras; each start helper
	 * here puts at least one.
	 */
	private void addFragmentIfNeeded(FragmentManager fragmentManager) {
		fragment = (CheckInDetailsFragment) fragmentManager
				.findFragmentById(R.id.activity_with_fragment_container);
		if (fragment == null) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras.containsKey("CHECK_INS") && isFromHrSetUp()) {
				fragment = CheckInDetailsFragment.newInstance(
						extras.<ICheckIn> getParcelableArrayList("CHECK_INS"),
						HRSetUp);
				// Cleared so later launches in the process do not inherit this setup value.
				HRSetUp = "";

			} else if (extras.containsKey("CHECK_INS") && FROM_FB) {
				fragment = CheckInDetailsFragment
						.newInstance(extras
								.<ICheckIn> getParcelableArrayList("CHECK_INS"),
								FROM_FB);

			} else if (extras.containsKey("CHECK_INS")) {
				ArrayList<ICheckIn> ihrInfoBundleList = extras
						.<ICheckIn> getParcelableArrayList("CHECK_INS");
				if (customPhoto == null) {
					if (tagToSelect == null) {
						fragment = CheckInDetailsFragment
								.newInstance(ihrInfoBundleList);
					} else {
						fragment = CheckInDetailsFragment
								.newInstanceWithTag(ihrInfoBundleList,
										tagToSelect);
					}
				} else {
					fragment = CheckInDetailsFragment.newInstance(customPhoto,
							ihrInfoBundleList);
				}
			} else if (extras.containsKey("IHR_SETUP")) {
				fragment = CheckInDetailsFragment.newInstanceFrom(
						intent.getStringExtra("TYPE"),
						intent.getStringExtra("SUBTYPE"),
						intent.getStringExtra("CHECK_IN_ID"),
						intent.getStringExtra("USER_ID"),
						intent.getStringExtra("IHR_SETUP"));
			}
			else if (extras.containsKey("IHR_SETUP") && !extras.containsKey("CHECK_IN_ID"))  {
				fragment = CheckInDetailsFragment.newInstanceFrom(
						intent.getStringExtra("TYPE"),
						intent.getStringExtra("SUBTYPE"),
						intent.getStringExtra("USER_ID"),
						intent.getStringExtra("IHR_SETUP"));
			}

			else {
				fragment = CheckInDetailsFragment.newInstanceFrom(
						intent.getStringExtra("TYPE"),
						intent.getStringExtra("SUBTYPE"),
						intent.getStringExtra("CHECK_IN_ID"),
						intent.getStringExtra("USER_ID"), "");
			}
			transaction.replace(R.id.activity_with_fragment_container, fragment);
			// Allows the commit even after state has been saved; in that case the transaction may
			// be lost.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Any non-empty value counts; for example "" gives false.
	 */
	private boolean isFromHrSetUp() {
		return HRSetUp.length() > 0;
	}

	@Override
	public void onBackPressed() {
		// Set before super, which finishes the activity, so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the lower 16 bits carry the request code
		int i = (65535 & requestCode);
		// Example: a request code of 65537 masks to 1 and is handled as a tagged location; 2214
		// returns updated social data.
		if (i == 1) {
			this.handleLocationTagged(data);
		}
		if (i == 2214) {
			if (resultCode == RESULT_OK) {
				// On 2214 with RESULT_OK, data and its extras are expected to be non-null; with a
				// check-in list both are passed to the fragment, otherwise only the social data.
				CheckInSocialDataBundle socialDataBundle = data.getExtras().getParcelable("CHECKIN_SOCIAL_DATA_KEY");
				ArrayList<ICheckIn> checkInList = data.getExtras().getParcelableArrayList("CHECK_INS");
				CheckInDetailsFragment fragment = (CheckInDetailsFragment) getSupportFragmentManager().findFragmentById(
						R.id.activity_with_fragment_container);
				if(checkInList != null) {
					fragment.updateCheckIn(checkInList, socialDataBundle);
				}
				else {
					fragment.updateCheckIn(socialDataBundle);
				}
			}
		}

		// Checked for every request: RESULT_CODE triggers receipt upload. Otherwise the unmasked
		// request code goes to the billing processor, which returns false for results it did not
		// start, and that case is logged.
		if (resultCode == RESULT_CODE) {
			updateReceiptToServer();
		} else if (mBillingProcessor != null) {
			if (!mBillingProcessor.handleActivityResult(requestCode,
					resultCode, data)) {
				Log.e("unable to handle");
			}
		}
	}

	/**
	 * Only a TaggablePlace under TAGGED_LOCATION_KEY updates the fragment, through a bundle
	 * holding just the place; missing data or other types are ignored.
	 */
	private void handleLocationTagged(Intent data) {
		CheckInSocialDataBundle extraCheckInData = new CheckInSocialDataBundle();
		if (data != null && data.getExtras() != null) {
			Parcelable parcelable = data.getExtras().getParcelable(
					"TAGGED_LOCATION_KEY");
			if (parcelable instanceof TaggablePlace) {
				TaggablePlace place = (TaggablePlace) parcelable;
				extraCheckInData.setPlace(new Place(place.getName(), place
						.getLocation()));

				CheckInDetailsFragment fragment = (CheckInDetailsFragment) getSupportFragmentManager()
						.findFragmentById(R.id.activity_with_fragment_container);
				fragment.updateCheckIn(extraCheckInData);
			}
		}
	}

	// Products Initialization. Method called from Oncreate to refresh products
	// info
	private void setupProducts() {
		// Runs only while products is empty and keeps at most the first two ids of the comma list.
		// Example: "a,b,c" gives a and b; "a" gives a. With no map the two built-in ids are used.
		HashMap<String, String> map = AZB.GetProductIds();

		if (products.size() == 0) {
			if (map != null) {
				String[] productIds = map.get("productIds").split(",");
				if (productIds.length > 1) {
					products.add(productIds[0]);
					products.add(productIds[1]);
				} else {
					products.add(productIds[0]);
				}
			} else {
				// Default values to be queried from Google
				products.add("com.fitnessbuddy.premium.caloriesbuddy.1m.10usd.int");
				products.add("com.fitnessbuddy.premium.caloriesbuddy.1y.40usd.int");
			}
		}
	}

	//Called when user only wants to purchase a product.
	public void purchaseProduct(String productId, Dialog _dialog) {
		// Kept so onProductPurchased can dismiss this dialog once the purchase completes.
		dialog = _dialog;
		if (productId != null) {

			// Matches the SKU case-insensitively and copies its price and currency. Without a
			// match the previous values stay and no initiated event is sent, but the add-to-cart
			// event and the subscription flow still run. An empty id does nothing; a null id opens
			// the premium page instead.
			if (productId.length() > 0 && skuDetails != null) {
				for (int i = 0; i < skuDetails.size(); i++) {
					if (productId
							.equalsIgnoreCase(skuDetails.get(i).productId)) {
						inAppPrice = skuDetails.get(i).priceText;
						inAppCurrency = skuDetails.get(i).currency;
						Bundle facebookBundle = new Bundle();
						facebookBundle.putString(PRODUCT_ID, skuDetails.get(i).productId);
						eventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, facebookBundle);
						break;
					}
				}
				if (productId != null) {
					Bundle facebookAddToCartBundle = new Bundle();
					facebookAddToCartBundle.putString(PRICE, inAppPrice);
					facebookAddToCartBundle.putString(CURRENCY, inAppCurrency);
					facebookAddToCartBundle.putString(DESCRIPTION, RECEIPT_TYPE);
					eventsLogger.logEvent(FACEBOOK_EVENT_ADDTOCART, facebookAddToCartBundle);
					mBillingProcessor.subscribe(this, productId);
				}
			}

		} else {
			cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed", "CheckIn Detail");
			PremiumPurchaseActivity.start(this);
		}

	}

	private void initializeBillingProcessor() {
		// Created only once, with this activity as the callback handler.
		if (mBillingProcessor == null) {
			mBillingProcessor = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
		}
	}

	protected void refreshUserStatus() {
		// Whether the status check succeeds or fails, it opens PostPremiumActivity and finishes;
		// an error is only logged.
		disposeOnDestroy(new PremiumStatusHandler().checkAndSetUserStatus().subscribe((premiumStatus, throwable) -> {
			PostPremiumActivity.start(this);
			finish();
			//Log possible error in subscribing
			if(throwable != null) {
				Log.e(LOG_TAG, throwable);
			}
		}));
	}

	private void updateReceiptToServer() {
		// The pending receipt is stored before any upload, so it survives a failed upload or a
		// missing login. When logged in, success refreshes premium status and failure finishes;
		// otherwise a non-cancelable dialog sets the activate-account flag and opens
		// authentication.
		final long duration = PremiumReceiptUploader
				.getDuration(subscriptionPeriod);
		PremiumPurchaseActivity.setPendingReceipt(CheckinDetailActivity.this,
				new UpdateReceipt(duration, RECEIPT_TYPE, subscriptionPeriod,
						purchaseReceipt).toString());
		if (SessionController.isUserLoggedIn()) {
			PremiumReceiptUploader.updateReceiptToServer(this,
					subscriptionPeriod, purchaseReceipt,
					new PremiumCallbackInterface() {

						@Override
						public void success() {
							refreshUserStatus();
						}

						@Override
						public void failure() {
							finish();
						}
					});
		} else {
			new AlertDialog.Builder(this).setCancelable(false)
					.setTitle(R.string.purchase_activate_title)
					.setMessage(R.string.purchase_activate_text)
					.setPositiveButton(R.string.purchase_activate_button_title, (dialog, which) -> {
						if (prefs != null) {
							prefs.setActivateAccount(true);
						}
						AuthenticationActivity.start(CheckinDetailActivity.this, AuthenticationActivity.Params.SHOW_OVERLAY);
					}).create().show();
		}
	}

	// ---------- Implementation of whether Product purchased or onError
	// during purchasing of Product ---------

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		purchaseReceipt = details.purchaseInfo.responseData;
		// The product id is stored as subscriptionPeriod; updateReceiptToServer derives the
		// duration from it.
		subscriptionPeriod = details.productId;

		Bundle facebookEventPurchase = new Bundle();
		// Both purchase events use the price and currency captured in purchaseProduct, so they are
		// "" when no SKU matched.
		facebookEventPurchase.putString(PRICE, inAppPrice);
		facebookEventPurchase.putString(CURRENCY, inAppCurrency);
		eventsLogger.logEvent(FACEBOOK_EVENT_PURCHASES, facebookEventPurchase);

		Bundle facebookEventBundle = new Bundle();
		facebookEventBundle.putString(PRODUCT_CURRENCY, inAppCurrency);
		facebookEventBundle.putString(PRODUCT_ID, details.productId);
		facebookEventBundle.putString(PRODUCT_REVENUE, inAppPrice);
		eventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_COMPLETE, facebookEventBundle);

		/*AppsFlyer Code*/
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_content_type", "subscription");
		eventValue.put("af_revenue", inAppPrice);
		eventValue.put("af_currency", inAppCurrency);

		// Optional AppsFlyer fields are added only when the purchase data has them.
		if(details.purchaseInfo.purchaseData.productId != null) {
			eventValue.put("af_content_id", details.purchaseInfo.purchaseData.productId);
		}
		if(details.purchaseInfo.purchaseData.orderId != null) {
			eventValue.put("af_receipt_id", details.purchaseInfo.purchaseData.orderId);
		}
		if(details.purchaseInfo.purchaseData.purchaseTime != null) {
			eventValue.put("af_date_a", details.purchaseInfo.purchaseData.purchaseTime);
		}
		AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),
				"af_purchase", eventValue);
		// Dismisses the dialog handed to purchaseProduct, if still showing, before the receipt
		// flow starts.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		updateReceiptToServer();
	}

	@Override
	public void onPurchaseHistoryRestored() {
		// Owned products and subscriptions are only written to the debug log; the restore event is
		// logged even without a processor.
		if (mBillingProcessor != null) {
			for (String sku : mBillingProcessor.listOwnedProducts())
				Log.d(LOG_TAG, "Owned Managed Product: " + sku);
			for (String sku : mBillingProcessor.listOwnedSubscriptions())
				Log.d(LOG_TAG, "Owned Subscription: " + sku);
		}
		eventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_RESTORE);
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		if (error != null) {
			// runOnUiThread posts the toast to the main thread, where widgets must be created;
			// errors without a throwable show nothing.
			runOnUiThread(() -> ToastUtils
					.makeInfoToast(this,
							"Error during subscription: " + error.getMessage(),
							Toast.LENGTH_LONG).show());
		}
	}

	@Override
	public void onBillingInitialized() {
		// Listing details are fetched only when online; otherwise skuDetails keeps its previous
		// content.
		if (InternetReachabilityManager.isOnline() && mBillingProcessor != null) {
			skuDetails = mBillingProcessor.getSubscriptionListingDetails(products);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the result as OK whenever the screen stops, not only on back navigation.
		setResult(RESULT_OK);
	}

	@Override
	public void onDestroy() {
		ViewUtils.removeActivityFromTransitionManager(this);
		super.onDestroy();
		if (mBillingProcessor != null) {
			// Released and nulled so later code, such as onActivityResult, sees no processor and
			// skips it.
			mBillingProcessor.release();
			mBillingProcessor = null;
		}
	}

}
