package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.tellalio.android.argus.R;

import java.lang.ref.WeakReference;

/**
 * Alert dialogs (message with OK, or with positive/negative choices) and one loading dialog.
 * Only one loading dialog is shown at a time in the app: {@link #clearDialog()} dismisses it,
 * whichever instance showed it.
 */
public class DialogUtils {

    private static WeakReference<Dialog> sLoadingDialog = new WeakReference<>(null);

    private final Context mContext;

    public DialogUtils(Context context) {
        mContext = context;
    }

    private static boolean canShow(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = ContextUtils.findActivity(context);
        return activity == null || ContextUtils.isNotFinishing(activity);
    }

    private static Runnable orNothing(Runnable action) {
        return action != null ? action : () -> { };
    }

    /** The message with an OK button. */
    public AlertDialog showAlertDialog(String message, Context context) {
        return showAlertDialog(null, message, context, null);
    }

    /** The message with an OK button that runs onOk. */
    public AlertDialog showAlertDialog(String message, Context context, Runnable onOk) {
        return showAlertDialog(null, message, context, onOk);
    }

    /** Title and message with an OK button. */
    public AlertDialog showAlertDialog(String title, String message, Context context) {
        return showAlertDialog(title, message, context, null);
    }

    /** Title and message with an OK button that runs onOk. */
    public AlertDialog showAlertDialog(String title, String message, Context context, Runnable onOk) {
        if (!canShow(context)) {
            return null;
        }
        final Runnable ok = orNothing(onOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ok.run());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.show();
    }

    /** The message with a positive button (runs onPositive) and a negative one that only closes. */
    public AlertDialog showAlertDialog(String message, Context context, String positiveText, Runnable onPositive,
                                       String negativeText) {
        return showAlertDialog(message, context, positiveText, onPositive, negativeText, null);
    }

    /** The message with a positive and a negative button, each running its action. */
    public AlertDialog showAlertDialog(String message, Context context, String positiveText, Runnable onPositive,
                                       String negativeText, Runnable onNegative) {
        return showAlertDialog(null, message, context, positiveText, onPositive, negativeText, onNegative, null);
    }

    /** Title and message with a positive button (runs onPositive) and a negative one that only closes. */
    public AlertDialog showAlertDialog(String title, String message, Context context, Runnable onPositive,
                                       String positiveText, String negativeText) {
        return showAlertDialog(title, message, context, positiveText, onPositive, negativeText, null, null);
    }

    /**
     * Title and message with a positive and a negative button, each running its action; onDismiss
     * runs whenever the dialog closes.
     */
    public AlertDialog showAlertDialog(String title, String message, Context context, String positiveText,
                                       Runnable onPositive, String negativeText, Runnable onNegative,
                                       Runnable onDismiss) {
        if (!canShow(context)) {
            return null;
        }
        final Runnable positive = orNothing(onPositive);
        final Runnable negative = orNothing(onNegative);
        final Runnable dismissed = orNothing(onDismiss);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> positive.run())
                .setNegativeButton(negativeText, (dialog, which) -> negative.run())
                .setOnDismissListener(dialog -> dismissed.run());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.show();
    }

    /** The loading dialog with the default "Loading..." text. */
    public void showDialog(Context context) {
        showDialog(context, R.string.loading);
    }

    /** The loading dialog with the given text; replaces a loading dialog already shown. */
    public void showDialog(Context context, int messageRes) {
        if (!canShow(context)) {
            return;
        }
        clearDialog();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageRes));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        sLoadingDialog = new WeakReference<>(dialog);
    }

    /** The loading dialog with the default text. */
    public void showLoadingDialog(Context context) {
        showDialog(context);
    }

    /** Dismisses the loading dialog, if one is shown. */
    public void clearDialog() {
        Dialog dialog = sLoadingDialog.get();
        sLoadingDialog = new WeakReference<>(null);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone
                Log.w("DialogUtils", "Loading dialog was already detached", e);
            }
        }
    }
}
