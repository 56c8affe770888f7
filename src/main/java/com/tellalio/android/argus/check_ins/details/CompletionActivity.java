/*
 * The screen has two ways in. startActivityForResult is called from an activity that wants the
 * result back, while startAndCreateCheckIn starts the screen in a new task from the application
 * context and marks the check-in to be stored. onCreate reads the check-in, seeds a social data
 * bundle with any initial note, and hosts the fragment. The fragment calls
 * onCompletionFragmentSuccess, which builds a new CheckIn, adds the social data, stores the
 * check-in only in create mode, and always sets the result before finishing.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

import java.util.ArrayList;

/**
 * The completion screen of a check-in: note, tags, photo and privacy ({@link CompletionFragment}).
 * Started for a result, it returns the social data (extra "CHECKIN_SOCIAL_DATA_KEY") and the
 * check-in ("CHECK_INS") with request code {@value #REQUEST_CODE}; started to create a check-in, it
 * stores the new check-in itself.
 */
public class CompletionActivity extends DisposableActivity implements CompletionFragment.CompletionFragmentResultListener {

    /**
     * Callers compare this code in onActivityResult to recognise the result.
     */
    public static final int REQUEST_CODE = 2214;
    private static final String EXTRA_CHECK_IN = "CHECK_IN";
    private static final String EXTRA_NOTE = "NOTE";
    private static final String EXTRA_TAKE_PHOTO = "TAKE_PHOTO";
    private static final String EXTRA_CREATE = "CREATE";

    private ICheckIn mCheckIn;
    private boolean mCreate;

    /**
     * Starts the screen with no initial note text.
     */
    public static void startActivityForResult(Activity activity, ICheckIn checkIn, boolean takePhoto) {
        startActivityForResult(activity, checkIn, null, takePhoto);
    }

    public static void startActivityForResult(Activity activity, ICheckIn checkIn, String initialNoteText, boolean takePhoto) {
        Intent intent = new Intent(activity, CompletionActivity.class);
        intent.putExtra(EXTRA_CHECK_IN, checkIn);
        // A null note is still put. onCreate then reads null and leaves the bundle's note
        // unchanged.
        intent.putExtra(EXTRA_NOTE, initialNoteText);
        intent.putExtra(EXTRA_TAKE_PHOTO, takePhoto);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Opens the screen for a new check-in of the type; the check-in is stored when the user accepts.
     */
    public static void startAndCreateCheckIn(String type, String subtype, boolean takePhoto) {
        Context context = AppContextProvider.getContext();
        Intent intent = new Intent(context, CompletionActivity.class);
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra(EXTRA_CHECK_IN, (android.os.Parcelable) new CheckIn(type, subtype));
        intent.putExtra(EXTRA_TAKE_PHOTO, takePhoto);
        intent.putExtra(EXTRA_CREATE, true);
        // Needed because the start comes from the application context rather than an activity.
        // Since the screen is started without a result request, the result set in
        // onCompletionFragmentSuccess has no receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public ICheckIn getCheckIn() {
        return mCheckIn;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check-in comes from the intent on every creation, including recreation, so it needs
        // no saved state.
        mCheckIn = getIntent().getParcelableExtra(EXTRA_CHECK_IN);
        mCreate = getIntent().getBooleanExtra(EXTRA_CREATE, false);
        // Without a check-in the screen closes before it sets any layout.
        if (mCheckIn == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_with_fragment);
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores it, and replacing it again would discard what the user had entered.
        if (savedInstanceState == null) {
            CheckInSocialDataBundle socialData = new CheckInSocialDataBundle(mCheckIn);
            String note = getIntent().getStringExtra(EXTRA_NOTE);
            if (note != null) {
                socialData.setNote(note);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_with_fragment_container,
                            CompletionFragment.newInstance(socialData, mCheckIn.getType(), mCheckIn.getSubtype()),
                            CompletionFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onCompletionFragmentSuccess(CheckInSocialDataBundle checkinData) {
        // The check-in returned is a fresh object built from the incoming one's primary and
        // secondary values, not the object passed in.
        CheckIn checkIn = new CheckIn(mCheckIn.getPrimaryValues(), mCheckIn.getSecondaryValues());
        if (checkinData != null) {
            checkinData.addCheckInSocialData(checkIn);
        }
        // Only a screen started in create mode stores the check-in. A caller that asked for a
        // result receives the check-in instead.
        if (mCreate) {
            CheckinSyncServiceAPI.insertCheckin(this, checkIn);
        }
        Intent result = new Intent();
        result.putExtra(CheckInSocialDataBundle.KEY, checkinData);
        ArrayList<ICheckIn> checkIns = new ArrayList<>();
        checkIns.add(checkIn);
        // The check-in goes back as a one-element list under "CHECK_INS".
        result.putParcelableArrayListExtra("CHECK_INS", checkIns);
        setResult(RESULT_OK, result);
        finish();
    }
}
