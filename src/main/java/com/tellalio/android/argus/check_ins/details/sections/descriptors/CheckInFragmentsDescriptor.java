package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckinDetailFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the detail screen of a kind of check-in shows: its sections in order (by section tag) and
 * the colors and texts the sections use.
 */
public class CheckInFragmentsDescriptor {

    private final LinkedHashMap<String, Class<? extends CheckinDetailFragment>> mFragments = new LinkedHashMap<>();
    private final ArrayList<StatElement> mHeaderStatsElements = new ArrayList<>();
    private int mDividerColorId = R.color.divider_dark;
    private int mLeftIconColorId = R.color.white;
    private int mOvalAndTagColorId = R.color.white;
    private int mTagTextColorId = R.color.white;
    private int mTagDialogTextId = R.string.Add_tagging;
    private int mTagTextId = R.string.Add_tagging;
    private String mTagToSelect;

    public CheckInFragmentsDescriptor addFragment(String tag, Class<? extends CheckinDetailFragment> fragmentClass) {
        mFragments.put(tag, fragmentClass);
        return this;
    }

    public CheckInFragmentsDescriptor addHeaderStatsElement(StatElement element) {
        mHeaderStatsElements.add(element);
        return this;
    }

    /**
     * @return the class of the section with the tag, or null when the screen does not show it.
     */
    public Class<? extends CheckinDetailFragment> getFragment(String tag) {
        return mFragments.get(tag);
    }

    /**
     * @return the sections in screen order, by tag.
     */
    public Map<String, Class<? extends CheckinDetailFragment>> getFragments() {
        return Collections.unmodifiableMap(mFragments);
    }

    public ArrayList<StatElement> getHeaderStatsElements() {
        return new ArrayList<>(mHeaderStatsElements);
    }

    public int getDividerColorId() {
        return mDividerColorId;
    }

    public CheckInFragmentsDescriptor setDividerColorId(int dividerColorId) {
        mDividerColorId = dividerColorId;
        return this;
    }

    public int getLeftIconColorId() {
        return mLeftIconColorId;
    }

    public CheckInFragmentsDescriptor setLeftIconColorId(int leftIconColorId) {
        mLeftIconColorId = leftIconColorId;
        return this;
    }

    public int getOvalAndTagColorId() {
        return mOvalAndTagColorId;
    }

    public CheckInFragmentsDescriptor setOvalAndTagColorId(int ovalAndTagColorId) {
        mOvalAndTagColorId = ovalAndTagColorId;
        return this;
    }

    public int getTagTextColorId() {
        return mTagTextColorId;
    }

    public CheckInFragmentsDescriptor setTagTextColorId(int tagTextColorId) {
        mTagTextColorId = tagTextColorId;
        return this;
    }

    public int getTagDialogTextId() {
        return mTagDialogTextId;
    }

    public int getTagTextId() {
        return mTagTextId;
    }

    public CheckInFragmentsDescriptor setTagTextIds(int tagTextId, int tagDialogTextId) {
        mTagTextId = tagTextId;
        mTagDialogTextId = tagDialogTextId;
        return this;
    }

    /**
     * @return the tag selected when the tag dialog opens, or null.
     */
    public String getTagToSelect() {
        return mTagToSelect;
    }

    public CheckInFragmentsDescriptor setTagToSelect(String tagToSelect) {
        mTagToSelect = tagToSelect;
        return this;
    }

    /**
     * @return whether the check-in belongs to the signed-in user (check-ins without a user are the
     * user's own, not yet synced).
     */
    public static boolean isCurrentUser(ICheckIn checkIn) {
        if (checkIn == null) {
            return false;
        }
        String userId = checkIn.getPropertyAsString("user_id");
        Session session = SessionController.getDefaultSession();
        return userId == null || (session != null && userId.equals(session.getUserId()));
    }

    /**
     * The tags of the sections, in screen order.
     */
    public List<String> getFragmentTags() {
        return new ArrayList<>(mFragments.keySet());
    }
}
