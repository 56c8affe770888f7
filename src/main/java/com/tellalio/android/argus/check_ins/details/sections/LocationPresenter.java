/*
 * Builds the location label for a check-in and writes it into a TextView. With no place name it
 * shows a fixed tag string; otherwise it shows a prefix string followed by the name in bold. The
 * context given to the constructor is kept for both string lookups.
 */
package com.tellalio.android.argus.check_ins.details.sections;

import android.content.Context;
import androidx.annotation.Nullable;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TextUtils;

/**
 * Presenter class for {@link com.tellalio.android.argus.check_ins.details.sections.fragments.LocationFragment}
 */
public class LocationPresenter {
    private final Context mContext;

    public LocationPresenter(Context context) {
        this.mContext = context;
    }

    public void setTagText(TextView tagText, @Nullable String locationTag) {
        tagText.setText(getTagText(locationTag));
    }

    private CharSequence getTagText(@Nullable String placeName) {
        CharSequence mLocationText;
        if (TextUtils.isEmpty(placeName)) {
            mLocationText = mContext.getString(R.string.tag_location);
        } else {
            CharSequence nameBold = TextUtils.bold(placeName);
            String prefix = mContext.getString(R.string.completion_fragment_location_prefix);
            // concat keeps the bold span on the name, so the label stays styled where plain string
            // joining would drop the styling.
            mLocationText = android.text.TextUtils.concat(prefix, nameBold);
        }
        return mLocationText;
    }
}
