package com.tellalio.android.argus.utils.picasso;

import android.net.Uri;

import java.util.regex.Pattern;

/**
 * Asks Google's image servers (googleusercontent / ggpht) for a smaller copy of an image by
 * rewriting its size suffix; other addresses are returned unchanged.
 */
public final class GoogleImageResizer {

    /** A trailing "=s123", "=w120-h80" or "=w120-h80-c" style size option. */
    private static final Pattern SIZE_SUFFIX = Pattern.compile("=[swh]\\d+(-[swh]\\d+)*(-c)?$");

    private GoogleImageResizer() {
    }

    /**
     * The address of the image with its longest side at longestImageDimension pixels; with
     * exactSizeMode a square crop of exactly that size.
     */
    public static String resizeImage(String url, int longestImageDimension, boolean exactSizeMode) {
        if (url == null || longestImageDimension <= 0) {
            return url;
        }
        String host = Uri.parse(url).getHost();
        if (host == null || !(host.endsWith("googleusercontent.com") || host.endsWith("ggpht.com"))) {
            return url;
        }
        String base = SIZE_SUFFIX.matcher(url).replaceFirst("");
        String suffix = exactSizeMode
                ? "=w" + longestImageDimension + "-h" + longestImageDimension + "-c"
                : "=s" + longestImageDimension;
        return base + suffix;
    }
}
