/*
 * Keeps one process-wide Picasso instance and offers static helpers that build common image
 * requests on it. init builds the instance on its first call, with a downloader over the client
 * from API.getInstance() and a listener that logs failed loads, and it must run before any helper
 * because getInstance dereferences the static field. The resized loaders pass the URL through
 * GoogleImageResizer.resizeImage, log it with PicassoUrlDebugger and then load it. The avatar,
 * blog, rounded and background helpers chain fit or centerCrop, placeholders or transformations
 * onto a request and send it into an ImageView.
 */
package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.Arrays;

public class PicassoHttps {

    private static final String LOG_TAG = "PicassoHttps";
    /**
     * Longest-side value that the one-argument loadResized hands to the resizer, with exact size
     * mode off.
     */
    private static final int LONGEST_IMAGE_DIMENSION_SMALL = 550;

    /**
     * Null until init runs, so any helper called earlier throws NullPointerException in
     * getInstance.
     */
    private static PicassoHttps instance;

    private Picasso picasso = null;

    public static void init(Context context) {
        // Later calls are ignored, so only the first caller's application context is used; the
        // singleton never holds an Activity passed in here.
        if (instance == null) {
            instance = new PicassoHttps(context.getApplicationContext());
        }
    }

    public static Picasso getInstance() {
        return instance.picasso;
    }

    public static void buildAvatarRequest(String url, ImageView imageview) {
        PicassoHttps.getInstance()
                .load(url)
                .priority(Picasso.Priority.HIGH)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar_default_85x98)
                .into(imageview);
    }

    public static void buildAvatarRequest(Uri userImage, ImageView imageview) {
        PicassoHttps.getInstance()
                .load(userImage)
                .priority(Picasso.Priority.HIGH)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar_default_85x98)
                .into(imageview);
    }

    public static void buildAvatarRequest(Uri userImage, ImageView imageview, int defaultResId) {
        PicassoHttps.getInstance()
                .load(userImage)
                .priority(Picasso.Priority.HIGH)
                .fit()
                .centerCrop()
                .placeholder(defaultResId)
                .into(imageview);
    }

    public static RequestCreator loadResized(String url, int longestImageDimension, boolean exactSizeMode) {
        // The URL is rewritten before it is logged and loaded, so both use the resized form.
        url = GoogleImageResizer.resizeImage(url, longestImageDimension, exactSizeMode);
        PicassoUrlDebugger.logUrl(url, "PicassoHttps.loadResized");
        return PicassoHttps.getInstance().load(url);
    }

    /**
     * Calls {@link #loadResized(String, int, boolean)} with default parameters
     */
    public static RequestCreator loadResized(String url) {
        return loadResized(url, LONGEST_IMAGE_DIMENSION_SMALL, false);
    }

    public static RequestCreator loadResized(Uri uri) {
        // A null Uri becomes a null URL and is passed on unchanged.
        return loadResized(uri != null ? uri.toString() : null);
    }

    public static Uri createUriForResourceId(int resourceId) {
        return Uri.parse("android.resource://com.tellalio.android.caloriesbuddy/" + resourceId);
    }

    /**
     * Loads an image with text saver and rounded corners transformations,
     * center-cropped to 200x150.
     */
    public static void loadBlogImage(String url, final ImageView imageView, final Context context) {
        // Picasso performs the 200x150 center crop first and then runs the listed transformations
        // in list order, text saver before rounded corners.
        PicassoHttps.getInstance()
                .load(url)
                .transform(Arrays.asList(
                        new TextSaverTransformation(),
                        new RoundedCournersAndStrokeTransformation(2.0f, context)
                ))
                .centerCrop()
                .resize(200, 150)
                .into(imageView);
    }

    /**
     * Loads image with the applied transformation
     */
    public static void loadRoundedImage(String url, final ImageView imageView, final Context context, int errorResource) {
        // errorResource is set as the placeholder, which the view shows until the load finishes.
        PicassoHttps.getInstance()
                .load(url)
                .transform(new RoundedCournersAndStrokeTransformation(4.0f, context))
                .placeholder(errorResource)
                .into(imageView);
    }

    public static void loadRoundedImage(String url, final ImageView imageView, final Context context) {
        PicassoHttps.getInstance()
                .load(url)
                .transform(new RoundedCournersAndStrokeTransformation(4.0f, context))
                .into(imageView);
    }

    private PicassoHttps(Context context) {
        Picasso.Builder builder = new Picasso.Builder(context);

        // Every request made through this instance downloads with the shared API client.
        builder.downloader(new TellalioDownloader(API.getInstance().getClient()));
        builder.listener((picasso, uri, exception) ->
                Log.w(LOG_TAG, "Could not load image URL \"" + uri + "\"", exception));

        this.picasso = builder.build();

        // Also installs the instance as Picasso's own singleton, so Picasso's global accessor
        // returns the same configuration; Picasso refuses a second singleton, which the null check
        // in init keeps this class from attempting.
        Picasso.setSingletonInstance(picasso);
    }

    public static void loadMeassuredImage(final String imageUrl, final ImageView view) {
        loadMeassuredImage(imageUrl, view, null);
    }

    public static void loadMeassuredImage(final String imageUrl, final ImageView view, final Callback callback) {
        if (view == null)
            return;
        // Posting defers the work until the view has been laid out, because before layout the
        // measured width and height are zero.
        view.post(() -> {
            // A 250x200 view gives min 200, and 200 * 0.7 = 140 becomes the exact longest
            // dimension passed to the resizer, with the cast truncating any fraction.
            int sizeForImageLoader = Math.min(view.getMeasuredWidth(), view.getMeasuredHeight());
            int smallerImageSize = (int) (float) (sizeForImageLoader * 0.7);
            RequestCreator creator = loadResized(imageUrl, smallerImageSize, true).centerCrop().fit();
            // The callback overload lets a caller react to success or failure; without one the
            // plain into is used.
            if (callback == null)
                creator.into(view);
            else
                creator.into(view, callback);
        });
    }

    public static void loadFoodBackground(Uri localImageUri, ImageView backgroundView) {
        if (localImageUri == null || backgroundView == null)
            return;
        // The local URI string still goes through loadResized, so the resizer receives it along
        // with the default small size.
        loadResized(localImageUri.toString())
                .fit()
                .centerCrop()
                .into(backgroundView);
    }

    public static void loadFoodBackground(File localImageFile, ImageView backgroundView) {
        final Uri localImageUri = Uri.fromFile(localImageFile);
        loadFoodBackground(localImageUri, backgroundView);
    }
}
