/*
 * Turns text plus a list of tags into styled text in which each tag's text is bold and clickable
 * with the tag's URL. build can first append missing tag texts; then attachTagsToString marks the
 * first occurrence of each tag. Both helpers reuse one static builder each, cleared at the start
 * of every call, so a returned Spannable stays valid only until the next build call.
 */
package com.tellalio.android.argus.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.tellalio.android.argus.api.model.Tag;
import com.tellalio.android.argus.newsfeed.StyledClickableSpan;

import java.util.List;

/**
 * This class used for building spannable strings from input string and list of tags at the end.
 * It's possible to add tag to string or just attach tag to string that already has.
 * Tag is a simple object that contain link and text.
 */
public class SpannableTags {
    /**
     * Shared by every call; setLength(0) resets it before each use.
     */
    private static final StringBuilder stringBuilder = new StringBuilder("");
    private static final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");

    /**
     * Appends each tag whose text isn't already in the input, separated by a space: "Lunch" with
     * tags "#food" and "Lunch" gives "Lunch #food". Null text yields an empty string.
     */
    private static String createStringWithAbsentTags(String initialText, List<Tag> tags){
        stringBuilder.setLength(0);
        if (initialText != null) {
            stringBuilder.append(initialText);
            for (Tag tag : tags) {
                if (!initialText.contains(tag.getText())) {
                    stringBuilder.append(" ").append(tag.getText());
                }
            }
        }
        return stringBuilder.toString();
    }

    private static Spannable attachTagsToString(String initialString, List<Tag> tags){
        spannableStringBuilder.clear();
        if (initialString != null) {
            spannableStringBuilder.append(initialString);
            if(tags != null) {
                for (Tag tag : tags) {
                    // Only the first occurrence of a tag's text is styled; later repeats stay
                    // plain.
                    int ind = initialString.indexOf(tag.getText());
                    if (ind != -1) {
                        //bold
                        spannableStringBuilder.setSpan(
                                new StyleSpan(Typeface.BOLD),
                                ind,
                                ind + tag.getText().length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        //clickable
                        spannableStringBuilder.setSpan(
                                new StyledClickableSpan(tag.getUrl()),
                                ind,
                                ind + tag.getText().length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                }
            }
        }
        // This is the shared builder itself, not a copy.
        return spannableStringBuilder;
    }

    /**
     * When isAbsentTagRequired is false, the tags only style text that is already present.
     */
    public static Spannable build(String initialString, List<Tag> tags, boolean isAbsentTagRequired){
        String createdString;
        if(isAbsentTagRequired)
            createdString = createStringWithAbsentTags(initialString, tags);
        else
            createdString = initialString;
        return attachTagsToString(createdString, tags);
    }

}
