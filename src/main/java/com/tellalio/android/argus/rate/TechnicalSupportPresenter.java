/*
 * Shows a confirm dialog and, on Send, builds a support e-mail from the user's profile, the device
 * id and the optional check-ins, then offers it through a chooser. A DialogStateListener, if one
 * is set, hears when the dialog shows and goes away. The report is built only when the positive
 * button is tapped, so nothing is prepared if the user cancels.
 */
package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DeviceIdServiceImpl;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.SendEmailIntentBuilder;

import java.util.List;

/**
 * The bug report path of the support sheet: asks the user to confirm, then prepares an e-mail to
 * support that describes the device, the app version and the user, with the given check-ins.
 */
public class TechnicalSupportPresenter {
    private static final String LOG_TAG = TechnicalSupportPresenter.class.getSimpleName();

    /** The screen that shows the support dialogs. */
    public interface Screen {
        Activity getActivity();
    }

    /** Told when the bug report dialog shows and goes away. */
    public interface DialogStateListener {
        void onTechnicalSupportDialogShow();

        void onTechnicalSupportDialogDismiss();
    }

    private DialogStateListener dialogStateListener;

    /**
     * Passing null stops the notifications. The field is read when the dialog shows or dismisses,
     * not when it is built, so whichever listener is set at that moment is told.
     */
    public void setDialogStateListener(@Nullable DialogStateListener listener) {
        dialogStateListener = listener;
    }

    /**
     * Opens the bug report dialog; the check-ins, when given, are described in the mail.
     */
    public void open(Screen screen, @Nullable List<? extends ICheckIn> checkIns) {
        final Activity activity = screen.getActivity();
        // A gone or finishing activity has nothing to show the dialog on, so the call does
        // nothing.
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.technical_support_title)
                .setMessage(R.string.technical_support_message)
                .setPositiveButton(R.string.technical_support_send, (d, which) -> sendReport(activity, checkIns))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> {
            if (dialogStateListener != null) {
                dialogStateListener.onTechnicalSupportDialogShow();
            }
        });
        // The dismiss listener fires after Cancel and after Send alike, because the dialog's
        // buttons close it, so a show is followed by a dismiss either way.
        dialog.setOnDismissListener(d -> {
            if (dialogStateListener != null) {
                dialogStateListener.onTechnicalSupportDialogDismiss();
            }
        });
        dialog.show();
    }

    private void sendReport(Activity activity, @Nullable List<? extends ICheckIn> checkIns) {
        UserProfile userProfile;
        try {
            // blockingGet waits on the calling thread for the profile. Any RuntimeException from
            // it falls back to an empty UserProfile, so a report is still prepared from that empty
            // profile.
            userProfile = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "No profile for the report", e);
            userProfile = new UserProfile();
        }
        SendEmailIntentBuilder builder = new SendEmailIntentBuilder();
        String deviceId = new DeviceIdServiceImpl(activity.getApplicationContext()).getUUID();
        StringBuilder message = new StringBuilder(builder.createEmailMessage(userProfile));
        // Check-ins follow the profile text, one per line, each ended by an HTML break and a
        // newline and written by its toString. A null or empty list adds nothing.
        if (checkIns != null && !checkIns.isEmpty()) {
            message.append("<br/>\nCheck-ins:<br/>\n");
            for (ICheckIn checkIn : checkIns) {
                message.append(checkIn).append("<br/>\n");
            }
        }
        Intent intent = builder.build(builder.createSubjectText(deviceId, userProfile), message.toString(),
                activity.getString(R.string.technical_support_email));
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.technical_support_title)));
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "No mail app", e);
            Toast.makeText(activity, R.string.email_friend_no_app, Toast.LENGTH_LONG).show();
        }
    }
}
