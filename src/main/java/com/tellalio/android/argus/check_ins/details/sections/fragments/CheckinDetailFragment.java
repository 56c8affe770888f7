package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.utils.framework.DisposableFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One section of the check-in detail screen (header, stats, tags, ...). The screen hands every
 * section the check-ins it shows (argument {@link #ARGUMENT_CHECK_INS}, oldest first) and lets it
 * add its own arguments from the descriptor in {@link #fillData(Bundle, CheckInFragmentsDescriptor)}.
 */
public abstract class CheckinDetailFragment extends DisposableFragment {

    public static final String ARGUMENT_CHECK_INS = "CHECK_INS";

    /**
     * Whether the user may change what a section shows: not at all, or in the section itself or
     * through the completion screen.
     */
    public enum Editability {
        NONE,
        INLINE_OR_COMPLETION
    }

    /**
     * Receives a check-in a section changed (tags, note); the screen stores and syncs it.
     */
    public interface OnCheckInChangedListener {
        void onUpdateCheckIn(ICheckIn checkIn);
    }

    /**
     * The arguments of a section showing the check-ins.
     */
    public static Bundle createArgs(List<ICheckIn> checkIns) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARGUMENT_CHECK_INS, checkIns != null ? new ArrayList<>(checkIns) : new ArrayList<>());
        return bundle;
    }

    private ArrayList<ICheckIn> mCheckIns = new ArrayList<>();
    private OnCheckInChangedListener mOnCheckInChanged;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            ArrayList<ICheckIn> checkIns = arguments.getParcelableArrayList(ARGUMENT_CHECK_INS);
            if (checkIns != null) {
                mCheckIns = checkIns;
            }
        }
    }

    /**
     * Adds the section's own arguments, taken from the descriptor of the screen, to the bundle that
     * becomes its arguments. Sections that need none keep this.
     */
    public void fillData(Bundle bundle, CheckInFragmentsDescriptor descriptor) {
        if (!bundle.containsKey(ARGUMENT_CHECK_INS)) {
            bundle.putParcelableArrayList(ARGUMENT_CHECK_INS, new ArrayList<>(mCheckIns));
        }
    }

    /**
     * Shows new versions of the check-ins.
     */
    public void refresh(List<ICheckIn> checkIns) {
        setCheckIns(checkIns);
    }

    /**
     * Keeps new versions of the check-ins; the screen calls this before {@link #refresh(List)}, as
     * the sections' own refresh methods read the kept check-ins.
     */
    public void setCheckIns(List<ICheckIn> checkIns) {
        mCheckIns = checkIns != null ? new ArrayList<>(checkIns) : new ArrayList<>();
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putParcelableArrayList(ARGUMENT_CHECK_INS, mCheckIns);
        }
    }

    public List<ICheckIn> getCheckIns() {
        return Collections.unmodifiableList(mCheckIns);
    }

    /**
     * @return the check-in with the earliest time, or null when there is none.
     */
    public ICheckIn getOldestCheckIn() {
        ICheckIn oldest = null;
        for (ICheckIn checkIn : mCheckIns) {
            if (oldest == null || checkIn.getTimeStamp() < oldest.getTimeStamp()) {
                oldest = checkIn;
            }
        }
        return oldest;
    }

    /**
     * @return the definition of the oldest check-in's activity, or null.
     */
    public ActivityDefinition getActivityDefinition() {
        ICheckIn checkIn = getOldestCheckIn();
        return checkIn != null ? ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype()) : null;
    }

    public OnCheckInChangedListener getOnCheckInChanged() {
        return mOnCheckInChanged;
    }

    public void setOnCheckInChanged(OnCheckInChangedListener onCheckInChanged) {
        mOnCheckInChanged = onCheckInChanged;
    }

    /**
     * Whether the floating action button of the screen sits on this section.
     */
    public boolean isFabAttached() {
        return false;
    }

    /**
     * Whether the section's text starts at the second line of the header.
     */
    public boolean isAlignedToSecondLine() {
        return false;
    }

    /**
     * @return the background color of the section; by default the toolbar color of the activity.
     */
    public int getBackgroundColor() {
        return DetailsBackgroundColorResolver.getToolbarColor(getActivityDefinition());
    }

    /**
     * @return how the section can be edited; by default not at all.
     */
    public Editability getEditability() {
        return Editability.NONE;
    }

    public abstract String getDetailFragmentTag();

    /**
     * @return whether the section has anything to show; by default whether there is a check-in.
     */
    public boolean shouldShowFragment() {
        return getOldestCheckIn() != null;
    }
}
