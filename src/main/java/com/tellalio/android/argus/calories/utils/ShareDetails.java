/*
 * Captures the current activity window as an image and shares it, with a text message, through the
 * system share chooser. shareWithPermissions asks for storage permission and runs the share only
 * once permission is granted. The chain is takeScreenshot, getCurrentViewAsBitmap,
 * compressBitmapAndSave and then shareIt, and a refusal ends it silently. The screenshot is
 * captured and saved even when attachScreenshot is false, because that flag is checked only while
 * the intent is built.
 */
package com.tellalio.android.argus.calories.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.files.FilesService;
import com.tellalio.android.argus.files.FilesServiceImpl;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ShareIntentBuilder;

/**
 * Class that helps sharing current screen.
 */

public class ShareDetails
{
    /**
     * Date pattern handed to the file service with each saved screenshot.
     */
    private final static String DATE_PATTERN = "yyyyMMdd_HHmmss";

    private final FilesService filesService;

    public ShareDetails()
    {
        // Screenshots are written to the app's own external pictures directory, which is resolved
        // through the application context rather than through any activity.
        this.filesService = new FilesServiceImpl(AppContextProvider.getContext(),
                AppContextProvider.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    public void shareWithPermissions(int calories, Activity activity, String title,
                                     String description, boolean attachScreenshot)
    {
        PermissionsHandler.withContextOf(activity)
                .tryToObtain(Permissions.Preset.EXTERNAL_STORAGE,
                        () -> shareIt(takeScreenshot(activity), calories,
                                activity, title,
                                description, attachScreenshot),
                        IfNotGrantedThen.DO_NOTHING);
    }

    public Uri takeScreenshot(Activity activity)
    {
        final Bitmap mSelectedBitmap = getCurrentViewAsBitmap(activity);
        if (mSelectedBitmap != null)
        {
            return this.filesService.compressBitmapAndSave(mSelectedBitmap, DATE_PATTERN);
        }
        // Null when the window's drawing cache could not be built. The share still goes ahead,
        // with a null image URI.
        return null;
    }

    public Bitmap getCurrentViewAsBitmap(Activity activity)
    {
        final View view = activity.getWindow().getDecorView();
        // The cache is destroyed on both exits below so the decor view does not keep its cached
        // bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        final Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null)
        {
            view.destroyDrawingCache();
            return null;
        }
        final Rect rect = new Rect();
        final Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top edge of the visible frame is taken as the status bar height and cut off.
        // Example: a 1080×1920 capture with a top of 63 yields a 1080×1857 bitmap starting at row
        // 63.
        final int statusBarHeight = rect.top;
        final Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        final Bitmap bmp = Bitmap.createBitmap(bitmap, 0, statusBarHeight,
                bitmap.getWidth(), bitmap.getHeight() - statusBarHeight);
        // The crop is made before this call because the cached bitmap is its source.
        view.destroyDrawingCache();
        return bmp;
    }

    public Intent buildSharingIntent(Uri screenshotUri, int totalCaloriesBurned,
                                     Context context, String title, String description,
                                     boolean appendScreenshot)
    {
        String messageText = description;
        // A count of zero keeps the given description. A count of 1 uses the singular string, and
        // any other value, negatives included, uses the plural string. Each is formatted with the
        // count, so 5 gives streaks_msg with 5.
        if (totalCaloriesBurned != 0)
        {
            if (totalCaloriesBurned == 1)
            {
                messageText = context.getString(R.string.streak_msg, totalCaloriesBurned);
            }
            else
            {
                messageText = context.getString(R.string.streaks_msg, totalCaloriesBurned);
            }
        }
        Intent sharingIntent;
        if (appendScreenshot)
        {
            sharingIntent = new ShareIntentBuilder()
                    .setMessage(messageText)
                    .setImageUri(screenshotUri)
                    .setSubject(title)
                    .build();
        }
        else
        {
            sharingIntent = new ShareIntentBuilder()
                    .setMessage(messageText)
                    .setSubject(title)
                    .build();
        }
        return sharingIntent;
    }

    public void shareIt(Uri screenshotUri, int totalCaloriesBurned, Context context,
                        String title, String description, boolean appendScreenshot)
    {
        Intent sharingIntent = buildSharingIntent(screenshotUri, totalCaloriesBurned, context, title, description,
                appendScreenshot);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.sharing_share_via_caption)));
    }
}
