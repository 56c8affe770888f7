/*
 * Builds, once, a fixed map from lowercase check-in type names to ordered lists of Tags values,
 * and turns those values into new TagElement objects on each request. getTagsByType lowercases the
 * type before the lookup, and getTags covers every Tags value. The static renderTags goes the
 * other way, from server tags back to display names. The single instance is created lazily by
 * getInstance.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import com.tellalio.android.argus.check_ins.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The tags offered for each check-in type, built from {@link Tags}. Every call hands out new
 * elements, so callers may mark them selected freely.
 */
public final class TagListFactory {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TagListFactory sInstance;

    private final Map<String, List<Tags>> mTagsByType = new LinkedHashMap<>();

    private TagListFactory() {
        List<Tags> activity = Arrays.asList(Tags.BEFORE_ACTIVITY, Tags.DURING_ACTIVITY, Tags.AFTER_ACTIVITY,
                Tags.PROTEIN_SUPPLIMENT, Tags.ARGUS_GAIN_MUSCLE, Tags.OTHER);
        List<Tags> heartRate = Arrays.asList(Tags.JUST_WOKE_UP, Tags.EXERCISING, Tags.POST_WORKOUT, Tags.TIRED,
                Tags.RESTING, Tags.DURING_NIGHT, Tags.HOME, Tags.WORK, Tags.OTHER);
        List<Tags> food = Arrays.asList(Tags.FRUITS, Tags.VEGGIES, Tags.GRAINS, Tags.PROTEIN, Tags.OILS, Tags.DAIRY,
                Tags.SWEETS, Tags.WINE);
        mTagsByType.put("activity", activity);
        // Some types share one list object, such as activity and workout_log here; the lists are
        // fixed-size and only read by this class, so the sharing exposes no change.
        mTagsByType.put("workout_log", activity);
        mTagsByType.put("heartrate", heartRate);
        mTagsByType.put("bloodpressure", Arrays.asList(Tags.HOME_TEST, Tags.LAB_TEST, Tags.TWO_MIN_BEFORE,
                Tags.TWO_MIN_AFTER, Tags.RESTING, Tags.EXERCISING, Tags.OTHER));
        mTagsByType.put("glucose", Arrays.asList(Tags.JUST_WOKE_UP, Tags.BEFORE_ACTIVITY, Tags.AFTER_ACTIVITY,
                Tags.BEFORE_BED, Tags.HOME_TEST, Tags.LAB_TEST, Tags.OTHER));
        mTagsByType.put("a1c", Arrays.asList(Tags.HOME_TEST, Tags.LAB_TEST, Tags.OTHER));
        mTagsByType.put("ketones", Arrays.asList(Tags.JUST_WOKE_UP, Tags.BEFORE_ACTIVITY, Tags.AFTER_ACTIVITY,
                Tags.BEFORE_BED, Tags.HOME_TEST, Tags.LAB_TEST, Tags.OTHER));
        mTagsByType.put("medicine", Arrays.asList(Tags.JUST_WOKE_UP, Tags.BEFORE_BED, Tags.HOME, Tags.WORK, Tags.OTHER));
        mTagsByType.put("weight", Arrays.asList(Tags.OUT_OF_BED, Tags.BEFORE_BED, Tags.AFTER_BED,
                Tags.POST_WORKOUT, Tags.OTHER));
        mTagsByType.put("sleepreport", Arrays.asList(Tags.CAFFEINE, Tags.ATE_LATE, Tags.WORKED_OUT, Tags.STRESSFUL_DAY,
                Tags.NOT_MY_BED, Tags.ALCOHOL, Tags.TOBACCO, Tags.ELECTRONICS_BEFORE_BED));
        mTagsByType.put("consumedcalories", food);
        mTagsByType.put("food", food);
    }

    public static TagListFactory getInstance() {
        if (sInstance == null) {
            synchronized (TagListFactory.class) {
                if (sInstance == null) {
                    sInstance = new TagListFactory();
                }
            }
        }
        return sInstance;
    }

    private static TagElement toElement(Tags tag) {
        // The caption comes from the enum's toString, the icon name from its constant name, and a
        // factory tag is never custom.
        return new TagElement(tag.toString(), tag.name(), tag.getServerTag(), false);
    }

    /**
     * @return the tags of the check-in type (new elements), or null for a type without tags.
     */
    public ArrayList<TagElement> getTagsByType(String type) {
        // Every key is stored lowercase, and Locale.US keeps the lowering free of locale-specific
        // rules, so "Food" and "FOOD" both find the eight food tags.
        List<Tags> tags = type != null ? mTagsByType.get(type.toLowerCase(Locale.US)) : null;
        if (tags == null) {
            // A null or unknown type gives null, not an empty list, so callers must check.
            return null;
        }
        ArrayList<TagElement> elements = new ArrayList<>(tags.size());
        for (Tags tag : tags) {
            elements.add(toElement(tag));
        }
        return elements;
    }

    /**
     * @return every known tag once (new elements).
     */
    public ArrayList<TagElement> getTags() {
        ArrayList<TagElement> elements = new ArrayList<>();
        for (Tags tag : Tags.values()) {
            elements.add(toElement(tag));
        }
        return elements;
    }

    /**
     * The tags' display names joined with commas, for a row label; a server tag that no
     * {@link Tags} value carries is shown as it is.
     */
    public static String renderTags(List<String> serverTags) {
        StringBuilder text = new StringBuilder();
        // A null list gives an empty string, as does an empty list.
        if (serverTags == null) {
            return "";
        }
        for (String serverTag : serverTags) {
            String name = serverTag;
            for (Tags tag : Tags.values()) {
                // Matching is exact and case-sensitive, and the first Tags value carrying the
                // server tag wins.
                if (tag.getServerTag() != null && tag.getServerTag().equals(serverTag)) {
                    name = tag.toString();
                    break;
                }
            }
            // A separator goes before every name but the first, so [a, b] renders as "a, b" when
            // neither is a known server tag.
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(name);
        }
        return text.toString();
    }
}
