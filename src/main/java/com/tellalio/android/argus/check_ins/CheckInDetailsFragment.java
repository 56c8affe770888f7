/*
 * Shows the details of a list of check-ins, which come from the arguments or, when that list is
 * empty, are looked up through the check-in sync service. A descriptor chosen from the activity
 * definition of the oldest check-in lists the section fragments, and these go into up to twelve
 * fixed containers in a vertical scroll view. Every change, whether from a section, social data or
 * the note dialog, updates mCheckIns, sends each changed check-in to CheckinSyncServiceAPI and
 * then pushes the list to every section. The list is kept in the saved state, and after recreation
 * the restored sections only get their listener back.
 */
package com.tellalio.android.argus.check_ins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.DetailDescriptorResolver;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddNoteDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckinDetailFragment;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The detail screen of one or more check-ins of one kind: the sections its descriptor names
 * (header, stats, tags, ...) one below the other. The user can edit the note and delete the
 * check-ins; sections report their changes through {@link CheckinDetailFragment.OnCheckInChangedListener},
 * and every change is stored and synced.
 */
public class CheckInDetailsFragment extends Fragment implements CheckinDetailFragment.OnCheckInChangedListener,
        AddNoteDialogFragment.NoteListener {
    private static final String LOG_TAG = "CheckInDetailsFragment";

    /**
     * Argument keys; ARG_CHECK_INS is also the key under which onSaveInstanceState keeps the
     * current list.
     */
    private static final String ARG_CHECK_INS = "CHECK_INS";
    private static final String ARG_IHR_SETUP = "IHR_SETUP";
    private static final String ARG_FROM_FB = "FROM_FB";
    private static final String ARG_TAG_TO_SELECT = "TAG_TO_SELECT";
    private static final String ARG_CUSTOM_PHOTO = "CUSTOM_PHOTO";
    private static final String ARG_TYPE = "TYPE";
    private static final String ARG_SUBTYPE = "SUBTYPE";
    private static final String ARG_CHECK_IN_ID = "CHECK_IN_ID";
    private static final String ARG_USER_ID = "USER_ID";
    /**
     * Ids of the two options menu items, compared in onOptionsItemSelected.
     */
    private static final int MENU_EDIT_NOTE = 1;
    private static final int MENU_DELETE = 2;
    /**
     * Fixed container ids, so that sections restored by the child fragment manager find their
     * containers again after recreation. They also cap a screen at twelve sections.
     */
    private static final int[] SECTION_IDS = {
            R.id.check_in_details_section_0, R.id.check_in_details_section_1, R.id.check_in_details_section_2,
            R.id.check_in_details_section_3, R.id.check_in_details_section_4, R.id.check_in_details_section_5,
            R.id.check_in_details_section_6, R.id.check_in_details_section_7, R.id.check_in_details_section_8,
            R.id.check_in_details_section_9, R.id.check_in_details_section_10, R.id.check_in_details_section_11};

    /**
     * Never null. An empty list makes onViewCreated load from the store. Note and social edits
     * swap in a new list, while onUpdateCheckIn replaces entries in place.
     */
    private ArrayList<ICheckIn> mCheckIns = new ArrayList<>();
    /**
     * Null until onCreateView, so the asynchronous callbacks check it before touching views.
     */
    private LinearLayout mSectionsLayout;
    /**
     * Holds the load subscription; onDestroy clears it.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Created only by loadCheckIn and unbound and dropped in onDestroy.
     */
    private CheckinsSyncServiceConnectionHelper mConnectionHelper;

    //region Factories

    private static CheckInDetailsFragment create(Bundle arguments) {
        CheckInDetailsFragment fragment = new CheckInDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private static Bundle withCheckIns(List<ICheckIn> checkIns) {
        Bundle arguments = new Bundle();
        // A null list is stored as an empty one, which sends the screen down the loadCheckIn path
        // in onViewCreated. A given list is copied into a new ArrayList.
        arguments.putParcelableArrayList(ARG_CHECK_INS, checkIns != null ? new ArrayList<>(checkIns) : new ArrayList<>());
        return arguments;
    }

    public static CheckInDetailsFragment newInstance(List<ICheckIn> checkIns) {
        return create(withCheckIns(checkIns));
    }

    /**
     * @param ihrSetup the heart rate setup step the screen was opened from.
     */
    public static CheckInDetailsFragment newInstance(List<ICheckIn> checkIns, String ihrSetup) {
        Bundle arguments = withCheckIns(checkIns);
        arguments.putString(ARG_IHR_SETUP, ihrSetup);
        return create(arguments);
    }

    public static CheckInDetailsFragment newInstance(List<ICheckIn> checkIns, boolean fromFb) {
        Bundle arguments = withCheckIns(checkIns);
        arguments.putBoolean(ARG_FROM_FB, fromFb);
        return create(arguments);
    }

    public static CheckInDetailsFragment newInstance(String customPhoto, List<ICheckIn> checkIns) {
        Bundle arguments = withCheckIns(checkIns);
        arguments.putString(ARG_CUSTOM_PHOTO, customPhoto);
        return create(arguments);
    }

    /**
     * @param tagToSelect the tag preselected when the tag dialog opens.
     */
    public static CheckInDetailsFragment newInstanceWithTag(List<ICheckIn> checkIns, String tagToSelect) {
        Bundle arguments = withCheckIns(checkIns);
        // Read back in getDescriptor and applied to the descriptor before the sections are
        // created.
        arguments.putString(ARG_TAG_TO_SELECT, tagToSelect);
        return create(arguments);
    }

    /**
     * The screen of the stored check-in with the remote id.
     */
    public static CheckInDetailsFragment newInstanceFrom(String type, String subtype, String checkInId, String userId, String ihrSetup) {
        // No check-in list is put in the arguments, so mCheckIns stays empty and onViewCreated
        // loads the check-in by these keys.
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TYPE, type);
        arguments.putString(ARG_SUBTYPE, subtype);
        arguments.putString(ARG_CHECK_IN_ID, checkInId);
        arguments.putString(ARG_USER_ID, userId);
        arguments.putString(ARG_IHR_SETUP, ihrSetup);
        return create(arguments);
    }

    /**
     * The screen of the latest stored check-in of the type.
     */
    public static CheckInDetailsFragment newInstanceFrom(String type, String subtype, String userId, String ihrSetup) {
        // A null id makes loadCheckIn query by type and subtype instead of by id.
        return newInstanceFrom(type, subtype, null, userId, ihrSetup);
    }

    //endregion

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Saved state comes before the arguments, so edits made before recreation are kept. If
        // neither bundle has the list, the empty default stays.
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        if (source != null) {
            ArrayList<ICheckIn> checkIns = source.getParcelableArrayList(ARG_CHECK_INS);
            if (checkIns != null) {
                mCheckIns = checkIns;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list as it is now, including any replaced or edited copies.
        outState.putParcelableArrayList(ARG_CHECK_INS, mCheckIns);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view in code: one FrameLayout per SECTION_IDS entry, in order, so the section
        // at index i sits at vertical position i.
        ScrollView scrollView = new ScrollView(inflater.getContext());
        mSectionsLayout = new LinearLayout(inflater.getContext());
        mSectionsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mSectionsLayout);
        for (int id : SECTION_IDS) {
            FrameLayout sectionContainer = new FrameLayout(inflater.getContext());
            sectionContainer.setId(id);
            mSectionsLayout.addView(sectionContainer);
        }
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty list means nothing was passed or restored, so the check-in is looked up
        // instead.
        if (!mCheckIns.isEmpty()) {
            // On a fresh view the sections are created. After recreation the fragment manager has
            // restored them already, but the change listener is not saved with them, so it is set
            // again.
            if (savedInstanceState == null) {
                showSections();
            } else {
                for (Fragment child : getChildFragmentManager().getFragments()) {
                    if (child instanceof CheckinDetailFragment) {
                        ((CheckinDetailFragment) child).setOnCheckInChanged(this);
                    }
                }
            }
        } else {
            loadCheckIn();
        }
    }

    @Override
    public void onDestroy() {
        // Disposing the pending load first keeps its callbacks from reaching a destroyed fragment,
        // and then the sync service is unbound.
        mDisposables.clear();
        if (mConnectionHelper != null) {
            mConnectionHelper.unbindService();
            mConnectionHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Looks the check-in up in the local store by its remote id (or the latest of its type).
     */
    private void loadCheckIn() {
        Bundle arguments = getArguments();
        // Without arguments there is nothing to look up, and the screen stays empty.
        if (arguments == null) {
            return;
        }
        final String checkInId = arguments.getString(ARG_CHECK_IN_ID);
        final String type = arguments.getString(ARG_TYPE);
        final String subtype = arguments.getString(ARG_SUBTYPE);
        // The lookup runs inside the ready listener, so nothing is queried until bindService below
        // has connected.
        mConnectionHelper = new CheckinsSyncServiceConnectionHelper(requireContext());
        mConnectionHelper.setOnServiceReadyListener((service, serviceInterface) -> {
            if (checkInId != null) {
                // Only the first emission is used. An error logs and shows the not-found text, and
                // the third callback also shows it when the stream completes without emitting.
                mDisposables.add(CheckinServiceHelper.getCheckinById(service, checkInId)
                        .firstElement()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onCheckInLoaded, t -> {
                                    Log.e(LOG_TAG, "Could not load check-in " + checkInId, t);
                                    onCheckInNotFound();
                                },
                                this::onCheckInNotFound));
            } else {
                service.queryCheckInsByTypeAsynchronously(type, subtype, cursor -> {
                    // A null cursor counts as no rows. Otherwise the rows are read out, and the
                    // first one is shown.
                    List<CheckIn> checkIns = cursor != null ? CheckInsCursorKt.readCheckIns(cursor) : new ArrayList<>();
                    if (checkIns.isEmpty()) {
                        onCheckInNotFound();
                    } else {
                        onCheckInLoaded(checkIns.get(0));
                    }
                });
            }
        });
        mConnectionHelper.bindService();
    }

    private void onCheckInLoaded(ICheckIn checkIn) {
        // The loaded check-in becomes the whole list, with a single entry.
        mCheckIns = new ArrayList<>();
        mCheckIns.add(checkIn);
        // The answer may arrive after the fragment has been detached. Then only the list is
        // updated and no view is touched.
        if (isAdded() && mSectionsLayout != null) {
            showSections();
        }
    }

    private void onCheckInNotFound() {
        if (isAdded() && mSectionsLayout != null) {
            TextView message = new TextView(requireContext());
            message.setText(R.string.check_in_details_not_found);
            // Index 0 places the text above the empty section containers.
            mSectionsLayout.addView(message, 0);
        }
    }

    /**
     * Picks the check-in with the smallest timestamp, and on a tie the one earlier in the list.
     * For timestamps 300, 100 and 200 it returns the second entry. It returns null for an empty
     * list.
     */
    private ICheckIn getOldestCheckIn() {
        ICheckIn oldest = null;
        for (ICheckIn checkIn : mCheckIns) {
            if (oldest == null || checkIn.getTimeStamp() < oldest.getTimeStamp()) {
                oldest = checkIn;
            }
        }
        return oldest;
    }

    private CheckInFragmentsDescriptor getDescriptor() {
        ICheckIn checkIn = getOldestCheckIn();
        // With no check-in, or no definition for its type and subtype, the resolver is asked with
        // a null layout.
        ActivityDefinition definition = checkIn != null
                ? ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype()) : null;
        CheckInFragmentsDescriptor descriptor = DetailDescriptorResolver.getInstance().get(definition != null ? definition.getDetailsLayout() : null);
        Bundle arguments = getArguments();
        String tagToSelect = arguments != null ? arguments.getString(ARG_TAG_TO_SELECT) : null;
        // The preselected tag from newInstanceWithTag is set on the descriptor that the sections
        // receive in fillData.
        if (tagToSelect != null) {
            descriptor.setTagToSelect(tagToSelect);
        }
        return descriptor;
    }

    /**
     * Adds one section per entry of the descriptor, in its order.
     */
    private void showSections() {
        CheckInFragmentsDescriptor descriptor = getDescriptor();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        int index = 0;
        // Walks the descriptor's map in its iteration order and stops after the twelve containers
        // are used.
        for (Map.Entry<String, Class<? extends CheckinDetailFragment>> entry : descriptor.getFragments().entrySet()) {
            if (index >= SECTION_IDS.length) {
                break;
            }
            try {
                // Sections are created through their no-argument constructor. The index moves on
                // only after a success, so a failed section leaves no gap: with entries A, B
                // (fails) and C, A goes to section_0 and C to section_1.
                CheckinDetailFragment section = entry.getValue().newInstance();
                Bundle bundle = new Bundle();
                // Each section gets its own copy of the list, so later swaps of mCheckIns do not
                // change its arguments.
                bundle.putParcelableArrayList(CheckinDetailFragment.ARGUMENT_CHECK_INS, new ArrayList<>(mCheckIns));
                section.fillData(bundle, descriptor);
                section.setArguments(bundle);
                section.setOnCheckInChanged(this);
                // Uses replace with the entry key as the tag, so creating the sections again swaps
                // the old ones in the same containers.
                transaction.replace(SECTION_IDS[index], section, entry.getKey());
                index++;
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not create section " + entry.getKey(), e);
            }
        }
        // Runs the transaction now so that the loop below already sees the new sections. State
        // loss is allowed because a load may finish after the state was saved.
        transaction.commitNowAllowingStateLoss();
        // Each section's ground is its container's; asked for once the sections exist (after fillData).
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof CheckinDetailFragment) {
                // A child fragment's id is the id of its container, so each section's background
                // colour is painted on its FrameLayout. Unused containers keep no colour.
                mSectionsLayout.findViewById(child.getId()).setBackgroundColor(((CheckinDetailFragment) child).getBackgroundColor());
            }
        }
    }

    private void refreshSections() {
        // Each section gets the current list, plus a copy to redraw from.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof CheckinDetailFragment) {
                ((CheckinDetailFragment) child).setCheckIns(mCheckIns);
                ((CheckinDetailFragment) child).refresh(new ArrayList<>(mCheckIns));
            }
        }
    }

    //region Changes

    @Override
    public void onUpdateCheckIn(ICheckIn checkIn) {
        // A null change is ignored.
        if (checkIn == null) {
            return;
        }
        // Every entry whose remote id equals the changed check-in's is replaced. Entries without a
        // remote id are never matched, but the check-in is stored below even when nothing matched.
        for (int i = 0; i < mCheckIns.size(); i++) {
            if (mCheckIns.get(i).getRemoteId() != null && mCheckIns.get(i).getRemoteId().equals(checkIn.getRemoteId())) {
                mCheckIns.set(i, checkIn);
            }
        }
        CheckinSyncServiceAPI.createOrUpdateCheckin(requireContext(), checkIn);
        refreshSections();
    }

    /**
     * Applies social data (note, tags, photo, place, privacy) to the check-ins and stores them.
     */
    public void updateCheckIn(CheckInSocialDataBundle socialDataBundle) {
        // Applies the bundle to the current list.
        updateCheckIn(mCheckIns, socialDataBundle);
    }

    /**
     * Shows the given check-ins with the social data applied, and stores them.
     */
    public void updateCheckIn(List<ICheckIn> checkIns, CheckInSocialDataBundle socialDataBundle) {
        ArrayList<ICheckIn> updated = new ArrayList<>();
        for (ICheckIn checkIn : checkIns) {
            // Works on a new CheckIn built from each entry's primary and secondary values rather
            // than on the entry itself, and raises the version by one (for example from 3 to 4).
            CheckIn copy = new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues());
            // A null bundle still raises the version and stores every copy unchanged.
            if (socialDataBundle != null) {
                socialDataBundle.addCheckInSocialData(copy);
            }
            copy.setVersion(copy.getVersion() + 1);
            updated.add(copy);
            // requireContext throws when the fragment is not attached, so then nothing is stored,
            // though the list and the sections are still updated.
            if (isAdded()) {
                CheckinSyncServiceAPI.createOrUpdateCheckin(requireContext(), copy);
            }
        }
        mCheckIns = updated;
        refreshSections();
    }

    @Override
    public void setNote(String note) {
        // Called by AddNoteDialogFragment. Every check-in gets the same note in a new copy with
        // its version raised by one, and each copy is stored.
        ArrayList<ICheckIn> updated = new ArrayList<>();
        for (ICheckIn checkIn : mCheckIns) {
            CheckIn copy = new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues());
            copy.setNote(note);
            copy.setVersion(copy.getVersion() + 1);
            updated.add(copy);
            CheckinSyncServiceAPI.createOrUpdateCheckin(requireContext(), copy);
        }
        mCheckIns = updated;
        refreshSections();
    }

    //endregion

    //region Menu

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both items are added in code without icons, so they show in the overflow menu.
        menu.add(Menu.NONE, MENU_EDIT_NOTE, Menu.NONE, R.string.check_in_details_edit_note);
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.check_in_details_delete);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == MENU_EDIT_NOTE) {
            // The dialog starts with the oldest check-in's note, or null when the list is empty.
            ICheckIn checkIn = getOldestCheckIn();
            AddNoteDialogFragment.newInstance(checkIn != null ? checkIn.getNote() : null)
                    .show(getChildFragmentManager(), AddNoteDialogFragment.class.getSimpleName());
            return true;
        } else if (item.getItemId() == MENU_DELETE) {
            // Deletion runs only from the positive button; cancel just closes the dialog.
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.check_in_details_delete_question)
                    .setPositiveButton(R.string.check_in_details_delete, (dialog, which) -> delete())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the check-ins locally and sends their deletion, then closes the screen.
     */
    private void delete() {
        // With an empty list nothing is deleted, but the screen still closes below.
        if (!mCheckIns.isEmpty()) {
            CheckinSyncServiceAPI.deleteCheckins(requireContext(), mCheckIns.toArray(new ICheckIn[0]));
        }
        if (getActivity() != null) {
            // RESULT_OK tells the opening activity that the check-ins were deleted.
            getActivity().setResult(android.app.Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    //endregion
}
