package com.tellalio.android.argus.utils;

import android.content.Intent;
import android.net.Uri;

/** Builds the intent that shares a text (with an optional subject and image) with another app. */
public class ShareIntentBuilder {

    private String mMessage;
    private String mSubject;
    private Uri mImageUri;

    public ShareIntentBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    public ShareIntentBuilder setSubject(String subject) {
        mSubject = subject;
        return this;
    }

    public ShareIntentBuilder setImageUri(Uri imageUri) {
        mImageUri = imageUri;
        return this;
    }

    /** A SEND intent: plain text, or an image with the text when an image is set. */
    public Intent build() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (mImageUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        if (mMessage != null) {
            intent.putExtra(Intent.EXTRA_TEXT, mMessage);
        }
        if (mSubject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
        }
        return intent;
    }
}
