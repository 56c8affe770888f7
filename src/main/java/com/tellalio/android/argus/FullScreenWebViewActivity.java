package com.tellalio.android.argus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ColorUtils;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An activity that holds a {@link FullScreenWebViewFragment}.  Creates a new
 * instance of the fragment given the address to load onCreate through
 * {@link FullScreenWebViewFragment#newInstance(Uri, boolean, boolean, boolean)}.
 */
public class FullScreenWebViewActivity extends AppCompatActivity
{
    public static final String PREF = "APP_Preferences";
    private static final String REPORT_TAB = "Reports Tab";
    private static final String AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select";
    private static final String KEY_SELECTION_SCREEN = "Selection Screen";
    private static final String SET_FREE_INSIGHT_REPORT = "FirsTimeShowDialog";
    private static final String KEY_FIRST_FREE_PROMPT = "firstFreePrompt";
    private static final String EXTRA_JUST_X_CLOSE_BUTTON = "ARGUMENT_JUST_X_CLOSE_BUTTON";
    private static final String EXTRA_HEADER_BACKGROUND = "HEADER_BACKGROUND";
    private static final String EXTRA_EVENT_PARAMETERS = "EVENT_PARAMETERS";
    private static final String EVENT_PAGE_OPENED = "Web Page Opened";
    private FullScreenWebViewFragment mFullScreenWebViewFragment;
    private SharedPreferences prefs;
    private AppEventsLogger mEventsLogger;
    private String title;
    private String message;
    public boolean showInsightPrompt = false;
    private Handler mHandler;

    /**
     * Starts this activity with pull to refresh allowed.
     *
     * @param address  the address of the page to load
     * @param sharable true if the activity to start will have a share button, false otherwise.
     */
    public static void start(@NonNull Uri address, boolean sharable)
    {
        start(address, sharable, true);
    }

    /**
     * Builds an intent to launch an instance of this activity with the address
     * loaded into it and starts that activity.
     * <p/>
     * The call to {@link AppCompatActivity#startActivity(Intent)} will be performed for a
     * {@link FullScreenWebViewActivity} from the present {@link Context} given by
     * {@link AppContextProvider#getContext()}.  Creating an intent with the
     * following data:
     * <ul>
     * <li>address</li>
     * <li>sharable</li>
     * <li>pullToRefresh</li>
     * </ul>
     * And setting the flag
     * {@link Intent#FLAG_ACTIVITY_NEW_TASK}.
     *
     * @param address               the address of the page to load
     * @param sharable              true if the title bar of the webview in the
     *                              activity to start will have a share button, false
     *                              otherwise.
     * @param allowsPullToRefresh   true if the webview contained in the created
     *                              {@link FullScreenWebViewFragment} can be refreshed with a pull to
     *                              refresh style gesture, false otherwise.
     * @throws NullPointerException if the given address is null.
     */
    public static void start(@NonNull Uri address, boolean sharable,
                             boolean allowsPullToRefresh)
    {
        // @NonNull is not enforced at runtime, hence the explicit check.
        if (address == null)
        {
            throw new NullPointerException("Address cannot be null!");
        }
        final Context context = AppContextProvider.getContext();
        final Intent intent = new Intent(context, FullScreenWebViewActivity.class);
        intent.putExtra("ADDRESS_KEY", address);
        intent.putExtra("ARGUMENT_SHARABLE_KEY", sharable);
        intent.putExtra("ARGUMENT_ALLOW_PULL_TO_REFRESH",
                allowsPullToRefresh);
        // Required because the intent is started from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument start, plus the prompt flag and report map. The map travels as a
     * Serializable extra, so its values must be serializable.
     */
    public static void start(@NonNull Uri address, boolean sharable,
                             boolean allowsPullToRefresh, boolean promptData, HashMap<String, Object> freeInsightReport)
    {
        if (address == null)
        {
            throw new NullPointerException("Address cannot be null!");
        }
        final Context context = AppContextProvider.getContext();
        final Intent intent = new Intent(context, FullScreenWebViewActivity.class);
        intent.putExtra("ADDRESS_KEY", address);
        intent.putExtra("ARGUMENT_SHARABLE_KEY", sharable);
        intent.putExtra("ARGUMENT_ALLOW_PULL_TO_REFRESH",
                allowsPullToRefresh);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ShowPrompt", promptData);
        intent.putExtra("FreeInsightReport", freeInsightReport);
        context.startActivity(intent);
    }

    /**
     * Starts this activity from the given context (for example a deep link handler), with the
     * given activity options, sharing not allowed and pull to refresh allowed. A context that is
     * not an activity starts it in a new task.
     *
     * @param context              the context to start from
     * @param address              the address of the page to load
     * @param startActivityOptions options for starting the activity, or null
     */
    public static void start(@NonNull Context context, @NonNull Uri address, Bundle startActivityOptions)
    {
        if (address == null)
        {
            throw new NullPointerException("Address cannot be null!");
        }
        final Intent intent = new Intent(context, FullScreenWebViewActivity.class);
        intent.putExtra("ADDRESS_KEY", address);
        intent.putExtra("ARGUMENT_SHARABLE_KEY", false);
        intent.putExtra("ARGUMENT_ALLOW_PULL_TO_REFRESH", true);
        if (!(context instanceof Activity))
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, startActivityOptions);
    }

    /**
     * Like {@link #start(Uri, boolean)}, but the page shows only an "X" button to close it.
     */
    public static void startWithXCloseButton(@NonNull Uri address, boolean sharable)
    {
        if (address == null)
        {
            throw new NullPointerException("Address cannot be null!");
        }
        final Context context = AppContextProvider.getContext();
        final Intent intent = new Intent(context, FullScreenWebViewActivity.class);
        intent.putExtra("ADDRESS_KEY", address);
        intent.putExtra("ARGUMENT_SHARABLE_KEY", sharable);
        intent.putExtra("ARGUMENT_ALLOW_PULL_TO_REFRESH", true);
        intent.putExtra(EXTRA_JUST_X_CLOSE_BUTTON, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts this activity for a result from the given activity, showing the header drawable
     * behind the page. The event parameters (for example the week, day and lesson of a lesson
     * page) are sent with the "page opened" analytics event when the page first opens.
     *
     * @param activity            the activity to send the result to
     * @param requestCode         the request code of the result
     * @param address             the address of the page to load
     * @param sharable            true if the page can be shared
     * @param allowsPullToRefresh true if the page can be refreshed by pulling it down
     * @param headerBackground    drawable resource shown behind the page, or 0 for none
     * @param eventParameters     parameters of the analytics event, or null for no event
     */
    public static void start(@NonNull Activity activity, int requestCode, @NonNull Uri address,
                             boolean sharable, boolean allowsPullToRefresh,
                             @DrawableRes int headerBackground, Map<String, ?> eventParameters)
    {
        if (address == null)
        {
            throw new NullPointerException("Address cannot be null!");
        }
        final Intent intent = new Intent(activity, FullScreenWebViewActivity.class);
        intent.putExtra("ADDRESS_KEY", address);
        intent.putExtra("ARGUMENT_SHARABLE_KEY", sharable);
        intent.putExtra("ARGUMENT_ALLOW_PULL_TO_REFRESH", allowsPullToRefresh);
        intent.putExtra(EXTRA_HEADER_BACKGROUND, headerBackground);
        if (eventParameters != null)
        {
            intent.putExtra(EXTRA_EVENT_PARAMETERS, new HashMap<String, Object>(eventParameters));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts this activity for a result, telling the contained fragment to finish
     * once a JSON result is received.
     * <p/>
     * The activity started will be a {@link FullScreenWebViewActivity}.
     *
     * @param activity      the activity to send the result to
     * @param requestCode   the request code of the result
     * @param address       the address of the page to load
     * @param allowsSharing true if sharing of the url in the title bar of this activity is allowed,
     *                      false otherwise.
     */
    public static void startForJsonResult(@NonNull Activity activity,
                                          int requestCode,
                                          @NonNull Uri address,
                                          boolean allowsSharing)
    {
        if (address == null)
        {
            throw new NullPointerException("Address cannot be null!");
        }
        if (activity == null)
        {
            throw new NullPointerException("Activity cannot be null!");
        }
        // Started from the caller without FLAG_ACTIVITY_NEW_TASK so the result returns to that
        // activity.
        final Intent intent = new Intent(activity, FullScreenWebViewActivity.class);
        intent.putExtra("ADDRESS_KEY", address);
        intent.putExtra("FINISH_ON_JSON_KEY", true);
        intent.putExtra("ARGUMENT_SHARABLE_KEY", allowsSharing);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_status_bar_color));
        // Loaded before the intent check; the delayed dialog callback reads it.
        prefs = getSharedPreferences(PREF, MODE_PRIVATE);
        final Intent i = getIntent();
        if (i == null)
        {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Uri address = i.getParcelableExtra("ADDRESS_KEY");
        boolean finishOnSchemaAction =
                i.getBooleanExtra("FINISH_ON_JSON_KEY", false);
        boolean sharable =
                i.getBooleanExtra("ARGUMENT_SHARABLE_KEY", false);
        final boolean showPrompt = i.getBooleanExtra("ShowPrompt", false);
        final HashMap<String, Object> freeInsightReport = (HashMap<String, Object>) i.getSerializableExtra("FreeInsightReport");

        // After recreation, reuse the fragment stored under "mContent" by onSaveInstanceState
        // rather than building a new one.
        if (savedInstanceState != null)
        {
            mFullScreenWebViewFragment =
                    (FullScreenWebViewFragment) getSupportFragmentManager()
                            .getFragment(savedInstanceState, "mContent");
        }
        else
        {
            mFullScreenWebViewFragment =
                    creteContentFragment(address, finishOnSchemaAction, sharable,
                            i.getBooleanExtra(EXTRA_JUST_X_CLOSE_BUTTON, false));
            logPageOpened((HashMap<String, Object>) i.getSerializableExtra(EXTRA_EVENT_PARAMETERS));
        }

        setContentView(getContentView());
        final int headerBackground = i.getIntExtra(EXTRA_HEADER_BACKGROUND, 0);
        final View root = findViewById(R.id.main_layout);
        if (headerBackground != 0 && root != null)
        {
            root.setBackgroundResource(headerBackground);
        }

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_with_fragment_container,
                mFullScreenWebViewFragment);
        // Does not throw if state was already saved, but the transaction may then be lost.
        transaction.commitAllowingStateLoss();

        findViewById(R.id.main_menu_toolbar).setVisibility(View.GONE);

        mHandler = new Handler();
        // Runs ten seconds after onCreate unless the activity is destroyed first.
        mHandler.postDelayed(() -> showFreeInsightReportDialog(showPrompt, freeInsightReport), 10 * 1000 /*10 sec*/);
    }

    private void showFreeInsightReportDialog(final boolean showPrompt, HashMap<String, Object> freeInsightReport)
    {
        // This flag makes the prompt one-time across launches. It is set only when the report map
        // contains the first-free-prompt key.
        boolean set = prefs.getBoolean(SET_FREE_INSIGHT_REPORT, false);
        // Show a popup message only once, and only when a prompt was requested.
        if (!set && showPrompt)
        {
            if (freeInsightReport != null)
            {
                if (freeInsightReport.containsKey(KEY_FIRST_FREE_PROMPT))
                {
                    // Expected to be a list of maps; the cast is unchecked.
                    ArrayList<Map<String, Object>> freePropmtArray = (ArrayList<Map<String, Object>>) freeInsightReport.get(KEY_FIRST_FREE_PROMPT);
                    // Resource strings are the defaults, replaced by the first entry's "title" and
                    // "body" when present.
                    title = FullScreenWebViewActivity.this.getString(R.string.free_report_title);
                    message = FullScreenWebViewActivity.this.getString(R.string.free_report_message);
                    fetchTitleBodyFromAZB(freePropmtArray);
                    // Recorded even if the user later cancels the dialog.
                    prefs.edit().putBoolean(SET_FREE_INSIGHT_REPORT, true).apply();
                }
            }
        }
    }

    private void fetchTitleBodyFromAZB(ArrayList<Map<String, Object>> freePropmtArray)
    {
        // Only the first entry is read, so the list must be non-empty.
        HashMap<String, Object> data_map = (HashMap<String, Object>) freePropmtArray.get(0);
        if (data_map.containsKey("title"))
        {
            title = data_map.get("title").toString();
        }
        if (data_map.containsKey("body"))
        {
            message = data_map.get("body").toString();
        }
        showInsightsPrompt(title, message);
    }

    private void showInsightsPrompt(final String title, final String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullScreenWebViewActivity.this)
                .setTitle(title)
                .setMessage(message);
        // Not cancelable, so the user has to pick one of the two buttons.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setNegativeButton(getString(R.string.action_cancel), (dialogInterface, i) -> {
            dialogInterface.cancel();
        }).setPositiveButton("Learn More", (dialogInterface, i) -> {

            // The event is logged before the premium screen opens.
            logFacebookEvent();

            PremiumPurchaseActivity.start(FullScreenWebViewActivity.this);

            dialogInterface.dismiss();
        })
                .show();
    }

    private void logFacebookEvent()
    {
        // The logger is created lazily on the first "Learn More" tap and reused afterwards.
        if (mEventsLogger == null)
        {
            mEventsLogger = AppEventsLogger.newLogger(FullScreenWebViewActivity.this);
        }
        Bundle params = new Bundle();
        params.putString(KEY_SELECTION_SCREEN, REPORT_TAB);
        mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, params);
    }

    /**
     * The layout of this activity; it holds the main_menu_toolbar and the
     * activity_with_fragment_container the fragment goes into.
     */
    protected int getContentView()
    {
        return R.layout.activity_with_fragment;
    }

    /**
     * Builds the fragment to use in this activity.
     *
     * @param address
     * @param finishOnJsonResult
     * @param sharable
     * @return
     */
    protected FullScreenWebViewFragment creteContentFragment(Uri address, boolean finishOnJsonResult, boolean sharable)
    {
        return creteContentFragment(address, finishOnJsonResult, sharable, false);
    }

    /**
     * Builds the fragment to use in this activity; with justXCloseButton the page shows only a
     * close button.
     */
    protected FullScreenWebViewFragment creteContentFragment(Uri address, boolean finishOnJsonResult, boolean sharable,
                                                             boolean justXCloseButton)
    {
        // newInstance takes sharable before the finish flag, which is the reverse of this method's
        // parameter order.
        return FullScreenWebViewFragment.newInstance(address, sharable, finishOnJsonResult, justXCloseButton);
    }

    /** Sends the "page opened" analytics event with the caller's parameters, if any. */
    private void logPageOpened(HashMap<String, Object> eventParameters)
    {
        if (eventParameters == null)
        {
            return;
        }
        Map<String, Object> parameters = new HashMap<>();
        for (Map.Entry<String, Object> entry : eventParameters.entrySet())
        {
            // Analytics events take no null values.
            if (entry.getValue() != null)
            {
                parameters.put(entry.getKey(), entry.getValue());
            }
        }
        try
        {
            new CleverTapEventsLogger().logEvents(EVENT_PAGE_OPENED, parameters);
        }
        catch (RuntimeException e)
        {
            // Without an analytics client (no CleverTap account configured) the page still opens.
            android.util.Log.w("FullScreenWebView", "Could not log the page event", e);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Falls back to the default back behaviour while there is no fragment or web view yet.
        if (mFullScreenWebViewFragment == null ||
                mFullScreenWebViewFragment.getWebView() == null)
        {
            super.onBackPressed();
            return;
        }
        // Back steps through web history first and leaves the activity only when there is none
        // left.
        if (mFullScreenWebViewFragment.getWebView().canGoBack())
        {
            mFullScreenWebViewFragment.getWebView().goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Forwards the result to the contained fragment, keeping only the lower 16 bits
     * of the request code.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the lower 16 bits are passed on; for example 0x00030007 becomes 7.
        mFullScreenWebViewFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Must use the same "mContent" key that onCreate reads back.
        getSupportFragmentManager().putFragment(outState, "mContent",
                mFullScreenWebViewFragment);
    }
}
