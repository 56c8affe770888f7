/*
 * Creates and shows an error dialog for network failures. create stores the message in the
 * fragment arguments and the two button listeners in fields. show adds the dialog through the
 * activity's support fragment manager under TAG, and onCreateDialog builds an AlertDialog from
 * those values. The caller's listeners decide what try again and cancel do.
 */
package com.tellalio.android.argus.newsfeed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * A non-cancelable dialog for network problems, with "try again" and "cancel" buttons.
 */
public class NetworkProblemFragmentDialog extends DialogFragment {
    private static final String ARGUMENT_MESSAGE = "ARGUMENT_MESSAGE";

    public static final String TAG = NetworkProblemFragmentDialog.class.getSimpleName();

    private DialogInterface.OnClickListener tryAgainListener;
    private DialogInterface.OnClickListener cancelListener;

    public static NetworkProblemFragmentDialog create(CharSequence message, DialogInterface.OnClickListener tryAgainListener, DialogInterface.OnClickListener cancelListener) {
        Bundle args = new Bundle();
        args.putCharSequence(ARGUMENT_MESSAGE, message);

        NetworkProblemFragmentDialog dialog = new NetworkProblemFragmentDialog();

        dialog.setArguments(args);
        dialog.setTryAgainListener(tryAgainListener);
        dialog.setCancelListener(cancelListener);

        return dialog;
    }

    private void setTryAgainListener(DialogInterface.OnClickListener tryAgainListener) {
        this.tryAgainListener = tryAgainListener;
    }

    private void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    public void show(FragmentActivity activity) {
        // Nothing is shown when the activity is finishing; the call is silently skipped.
        if (ContextUtils.isNotFinishing(activity))
            show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Blocks back-press and outside-tap dismissal, so only the two buttons close the dialog.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setTitle(R.string.error_network_problem)
                .setPositiveButton(R.string.try_again, tryAgainListener)
                .setNegativeButton(R.string.cancel, cancelListener);

        CharSequence defaultMessage = getText(R.string.exception_message_generic);
        // An instance made by create always has arguments and shows the passed message; the
        // generic text appears only when no arguments were set.
        CharSequence message = getArguments() != null ? getArguments().getCharSequence(ARGUMENT_MESSAGE) : defaultMessage;

        builder.setMessage(message);

        return builder.create();
    }
}
