package com.tellalio.android.argus.newsfeed;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;

/**
 * A tag in a story or comment text: drawn without underline in the text colour, and a tap opens the
 * tag's url through the deep link router (a hashtag search, a user, a web page).
 */
public class StyledClickableSpan extends ClickableSpan {

    private final String url;

    public StyledClickableSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (url != null && !url.isEmpty()) {
            ParseDeepLinkActivity.launchDeepLinkActivity(widget.getContext(), Uri.parse(url));
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setColor(ds.getColor());
    }
}
