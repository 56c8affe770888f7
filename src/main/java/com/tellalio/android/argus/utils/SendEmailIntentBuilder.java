/*
 * Builds an email intent for bug reports. createSubjectText and createEmailMessage produce a
 * subject and an HTML body that describe the device, the app version and the user, and build wraps
 * them with an optional recipient and file attachments. Both text methods read the installed
 * package's version through getVersionText, and build turns the body's HTML into styled text.
 * Attachments are converted to content URIs by a FilesService held per instance.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.files.FilesService;
import com.tellalio.android.argus.files.FilesServiceImpl;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public final class SendEmailIntentBuilder {

    private static final String LOG_TAG = SendEmailIntentBuilder.class.getSimpleName();
    /**
     * Fixed first part of every subject built by createSubjectText.
     */
    private static final String SUBJECT_PREFIX = "com.tellalio.android.caloriesbuddy - release";
    private final FilesService filesService = new FilesServiceImpl();

    public SendEmailIntentBuilder() {
    }

    /**
     * Reads versionName from the package manager. A versionCode of 0 marks a developers build,
     * e.g. "1.2 (developers build)"; otherwise the name alone is returned.
     */
    private static String getVersionText() {
        Context context = AppContextProvider.getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Could not file package name!", e);
        }

        // A failed lookup is only logged, so a fixed string stands in for the version text.
        if (pi == null) {
            return "5.36.8644";
        }
        String versionName = pi.versionName;
        int versionCode = pi.versionCode;

        return (versionCode == 0)
                ? String.format("%s (developers build)", versionName) : String.format("%s", versionName);
    }

    /**
     * Short form with no recipient and a null attachment array, so build skips attachment handling
     * entirely.
     */
    public Intent build(@NonNull final String subject,
                        @NonNull final String message) {
        return build(subject, message, null, null);
    }

    public Intent build(@NonNull final String subject,
                        @NonNull final String message,
                        @Nullable final String recipient,
                        String... filePaths) {

        // SEND_MULTIPLE lets EXTRA_STREAM carry a list of URIs. The body is parsed with
        // Html.fromHtml, which is why createEmailMessage emits br tags.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("plain/text")
                .putExtra(android.content.Intent.EXTRA_SUBJECT, subject)
                .putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));


        if (recipient != null)
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                    recipient
            });


        if (filePaths != null)
            addFileAttachment(emailIntent, filePaths);

        return emailIntent;
    }

    /**
     * Paths whose file doesn't exist are skipped silently, and EXTRA_STREAM is still set even if
     * the list is empty. The read-grant flag lets the receiving app open the content URIs.
     */
    private void addFileAttachment(Intent emailIntent, String... filePaths) {

        ArrayList<Uri> uris = new ArrayList<>();
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        for (String filePath : filePaths) {
            File file = new File(filePath);
            if (file.exists()) {
                uris.add(filesService.getUriForFile(file));
            }
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    /**
     * Produces e.g. "<prefix> - Version: 1.2 - UserId: 42 Id: abc", using "not_synced" when the
     * profile has no id yet; userId is appended as given, even when null.
     */
    public String createSubjectText(String userId, UserProfile userProfile) {

        StringBuilder sb = new StringBuilder();
        sb.append(SUBJECT_PREFIX);
        sb.append(" - Version: ");
        sb.append(getVersionText());
        sb.append(" - UserId: ");
        sb.append(userProfile.getId() == null ? "not_synced" : userProfile.getId());
        sb.append(" Id: ");
        sb.append(userId);

        return sb.toString();
    }

    public String createEmailMessage(UserProfile userProfile) {
        //Describe the device, the application version and the user for the bug report
        String deviceName = com.tellalio.android.argus.utils.DeviceInformation.getInstance().getDeviceName();
        // Each line ends with a br tag because the text is HTML that build renders.
        String emailText = "Note: This is for bug submissions only.<br/> \n" +
                "Please refer to the knowledge base for any other issues.<br/> <br/>\n" +
                "Device name: " + deviceName + "<br/> \n";
        String deviceModel = DeviceInformation.getInstance().getDeviceModel();
        emailText += "Device model: " + deviceModel + "<br/> \n";
        String appVersion = getVersionText();
        emailText += "Application version: " + appVersion + "<br/> \n";
        String androidVersion = getAndroidVersion();
        emailText += "Android SDK: " + androidVersion + "<br/>\n";
        emailText += "User id: " + userProfile.getId();

        return emailText;
    }

    /**
     * Formats the SDK level followed by the release name, e.g. "33 (13)".
     */
    private String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "" + sdkVersion + " (" + release + ")";
    }
}
