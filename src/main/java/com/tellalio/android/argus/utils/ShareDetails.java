package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.permissions.IfGrantedThen;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Captures the current window as a JPEG in the public Pictures folder and shares it, optionally
 * with a streak message.
 */
public class ShareDetails {

    private final static String LOG_TAG = ShareDetails.class.getSimpleName();
    private static final String DATE_PATTERN = "yyyyMMdd_HHmmss";

    /**
     * Shares a screenshot of the current view once storage permission is granted.
     *
     * @param streakCount a counter of our streak.
     */
    public void shareWithPermissions(final int streakCount, final Activity activity, final String subjectToShare, final String messsageToShare, final boolean withScreenShot) {
        // Screenshot and share run only after storage permission is granted; if it is refused, no
        // file is written and no chooser opens.
        PermissionsHandler
                .withContextOf(activity)
                .tryToObtain(Permissions.Preset.EXTERNAL_STORAGE,
                        new IfGrantedThen() {
                            @Override
                            public void run() {
                                // Save image and take it uri to share.
                                Uri uri = takeScreenshot(activity);
                                // Launch sharing chooser to select destination to share.
                                shareIt(uri, streakCount, activity, subjectToShare, messsageToShare, withScreenShot);
                            }
                        },
                        IfNotGrantedThen.DO_NOTHING);
    }

    /**
     * Save current view as .JPEG in external storage.
     *
     * @return an uri of current screenshot.
     */
    public Uri compressBitmapAndSave(final Bitmap currentView) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 93 of 100. The whole JPEG is built in memory before the file is opened.
        currentView.compress(Bitmap.CompressFormat.JPEG, 93, bytes);

        // Public pictures folder in external storage.
        File areaZoneFolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        // Create an image file name.
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        // Names have one-second resolution, so a second capture within the same second writes to
        // the same file.
        String timeStamp = format.format(new Date());

        File destination = new File(areaZoneFolder, timeStamp + ".jpg");

        // Write to the file current view.
        try (FileOutputStream fo = new FileOutputStream(destination)) {
            fo.write(bytes.toByteArray());
            // Close a stream.
            fo.close();
        } catch (IOException e) {
            // A write failure is logged and no Uri is returned.
            Log.e(LOG_TAG, "Could not find file!", e);
            destination.delete();
            return null;
        }

        return FileUtils.getUriForFile(destination);
    }


    /**
     * Takes the current view as a bitmap and saves it as a compressed jpeg.
     *
     * @return an uri to the saved jpeg, or null if no bitmap was taken or it could not be saved.
     */
    public Uri takeScreenshot(final Activity activity) {
        Bitmap bitmap = getCurrentViewAsBitmap(activity);

        if (bitmap != null) {
            return compressBitmapAndSave(bitmap);
        }
        return null;
    }

    /**
     * We get current shot of view, without the status bar.
     *
     * @return a shot of view.
     */
    public Bitmap getCurrentViewAsBitmap(final Activity activity) {
        Bitmap bitmap = null;
        if (this != null) {
            View view = activity.getWindow().getDecorView();
            // The drawing cache has to be enabled before it is built and read back below.
            view.setDrawingCacheEnabled(true);
            // enable caching
            view.buildDrawingCache();
            // gets cache let's store it to temporary bitmap
            Bitmap cachedBitmap = view.getDrawingCache();
            if (cachedBitmap == null) {
                view.destroyDrawingCache();
                return null;
            }
            // we got to cut a top (status bar) yet
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The top of the visible frame is taken as the status bar height; the crop starts at
            // this row.
            int statusBarHeight = rectangle.top;
            // determine screen size
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            int width = cachedBitmap.getWidth();
            int height = cachedBitmap.getHeight();
            // cut
            bitmap = Bitmap.createBitmap(cachedBitmap, 0, statusBarHeight, width, height - statusBarHeight);
            // clear cache
            view.destroyDrawingCache();
        }
        return bitmap;
    }

    /**
     * Builds the sharing intent, using a streak message when the streak count is not zero.
     *
     * @param uri              an image.
     * @param streakCount      as a counter.
     * @param context
     * @param subjectToShare
     * @param messageToShare
     * @param withScreenShot
     * @return sharing intent.
     */
    public Intent buildSharingIntent(final Uri uri, final int streakCount, final Context context, final String subjectToShare, @Nullable String messageToShare, final boolean withScreenShot) {
        // Streak message replaces the given one.
        if (streakCount != 0) {
            // A count of 1 uses streak_msg and any other non-zero count uses streaks_msg; both
            // receive the count as a format argument. Zero keeps the caller's message.
            if (streakCount == 1) {
                messageToShare = context.getString(R.string.streak_msg, streakCount);
            } else {
                messageToShare = context.getString(R.string.streaks_msg, streakCount);
            }
        }
        // The uri is attached only when withScreenShot is set; otherwise it is ignored even if
        // non-null.
        if (withScreenShot) {
            return new ShareIntentBuilder()
                    .setMessage(messageToShare)
                    .setImageUri(uri)
                    .setSubject(subjectToShare)
                    .build();
        } else {
            return new ShareIntentBuilder()
                    .setMessage(messageToShare)
                    .setSubject(subjectToShare)
                    .build();
        }
    }

    /**
     * Starts activity chooser to select a destination of image.
     *
     * @param uri
     * @param streakCount
     * @param context
     * @param shareSubjet
     * @param messsageToShare
     * @param withScreenShot
     */
    public void shareIt(final Uri uri, final int streakCount, final Context context, final String shareSubjet, final String messsageToShare, final boolean withScreenShot) {

        Intent intent = buildSharingIntent(uri, streakCount, context, shareSubjet, messsageToShare, withScreenShot);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.sharing_share_via_caption)));
    }
}
