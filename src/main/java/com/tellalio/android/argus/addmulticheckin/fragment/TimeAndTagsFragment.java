/*
 * Hosts a time row and an embedded tags child fragment for a check-in, and reports changes through
 * a TimeAndTagsListener. The layout inflation finds the child TagsFragment and routes its tag
 * results to the listener. View creation then builds the time row and subscribes it to the
 * activity-scoped DatePickerViewModel, so dates chosen in the picker flow back through updateDate.
 * initialize only wires tagging once the view has been created.
 */
package com.tellalio.android.argus.addmulticheckin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.check_ins.TagsFragment;
import com.tellalio.android.argus.check_ins.details.CompletionFragment;
import com.tellalio.android.argus.dateTimePicker.DatePickerViewModel;
import com.tellalio.android.argus.dateTimePicker.DateTimePickerFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.datetime.DateTimeFormatter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;
import java.util.List;

public class TimeAndTagsFragment extends Fragment {


    /**
     * Callback for date and tag changes; the NULL instance lets fields default to a no-op receiver
     * instead of being null-checked.
     */
    public interface TimeAndTagsListener {
        TimeAndTagsListener NULL = new TimeAndTagsListener() {
            @Override
            public void onDateChanged(Date date) {

            }

            @Override
            public void onTagsChanged(List<String> tags) {

            }

        };

        void onDateChanged(Date date);

        void onTagsChanged(List<String> tags);
    }

    private TagsFragment tagFragment;
    private RowViewHolder timeViewHolder;
    private Date selectedDate = new Date();

    private static final int DIALOG_FRAGMENT = 1;
    private static final String DATE_TAG = "date";
    private static final String TIME_TAG = "time";
    /**
     * Defaults to the no-op listener, so tag callbacks arriving before initialize are dropped
     * without a NullPointerException.
     */
    private TimeAndTagsListener listener = TimeAndTagsListener.NULL;
    private CompositeDisposable disposables = new CompositeDisposable();
    private String type;
    private View separator;

    public TimeAndTagsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores type and listener; tagging is configured only if onCreateView has already located the
     * child TagsFragment, otherwise only the fields are set.
     */
    public void initialize(String type, String address, TimeAndTagsListener listener) {

        this.type = type;
        this.listener = listener;

        if (tagFragment != null) {
            tagFragment.initTagging(this.type, address, new CheckInSocialDataBundle(), socialDataBundle -> {
                listener.onTagsChanged(socialDataBundle.getServerTags());
            }, R.string.add);
        }
    }


    /**
     * Like the shorter initialize, but tagging is set up only when showTags is true, with the
     * given editability and a different label string.
     */
    public void initialize(String type, String address, boolean showTags, boolean isTagsEditable, TimeAndTagsListener listener) {

        this.type = type;
        this.listener = listener;

        if (tagFragment != null && showTags) {
            tagFragment.initTagging(this.type, address, isTagsEditable, new CheckInSocialDataBundle(), (CompletionFragment.CompletionFragmentResultListener) socialDataBundle -> {
                listener.onTagsChanged(socialDataBundle.getServerTags());
            }, R.string.add_tags_fragment_information_status);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_time_and_tags, container, false);

        // The child is looked up by id from the inflated layout, so this cast assumes the layout
        // declares a TagsFragment under that id.
        tagFragment = (TagsFragment) getChildFragmentManager().findFragmentById(R.id.tagsFragment);
        // The lambda reads the listener field at callback time, so a listener installed later by
        // initialize still receives these results.
        tagFragment.setListener((CompletionFragment.CompletionFragmentResultListener) socialDataBundle -> listener.onTagsChanged(socialDataBundle.getServerTags()));
        separator = view.findViewById(R.id.separater);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTimeView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any subscriptions collected in the composite when the fragment is destroyed;
        // RxJava disposes anything added to it afterwards immediately.
        disposables.dispose();
    }

    /**
     * Needs the child fragment's view and the separator, so it must run after onCreateView; the
     * time row's bottom divider is hidden too when present.
     */
    public void hideTags() {
        tagFragment.getView().setVisibility(View.GONE);
        if(timeViewHolder != null && timeViewHolder.bottomDivider !=  null) {
            timeViewHolder.bottomDivider.setVisibility(View.GONE);
        }
        separator.setVisibility(View.GONE);
    }

    /**
     * The time row itself is hidden only when its holder and bottom divider both exist; the
     * separator is hidden in every case.
     */
    public void hideDate(){
        if(timeViewHolder != null && timeViewHolder.bottomDivider !=  null) {
            timeViewHolder.view.setVisibility(View.GONE);
            timeViewHolder.bottomDivider.setVisibility(View.GONE);
        }
        separator.setVisibility(View.GONE);
    }

    /**
     * The row starts with the "just now" label, and formatted dates replace it once the view model
     * delivers a value.
     */
    private void setupTimeView(View view) {
        View timeView = view.findViewById(R.id.time_view);
        timeViewHolder = new RowViewHolder(timeView);
        timeViewHolder.icon.setText(ArgusIconMap.getInstance().get("argus-calendar"));
        timeViewHolder.icon.setVisibility(View.GONE);
        timeViewHolder.itemName.setText(R.string.common_time);
        timeViewHolder.itemValue.setVisibility(View.GONE);
        timeViewHolder.actionLabel.setVisibility(View.VISIBLE);
        timeViewHolder.actionLabel.setText(R.string.common_just_now);
        timeViewHolder.actionLabel.setCompoundDrawables(null, null, null, null);
        setupDatePicker(timeViewHolder);
    }

    private void setupDatePicker(RowViewHolder viewHolder) {

        // Scoped to the activity, so any holder of the same activity's DatePickerViewModel shares
        // the selected date. Observing with the view lifecycle as owner keeps updates coming until
        // the view is destroyed.
        DatePickerViewModel pickerViewModel = ViewModelProviders.of(requireActivity()).get(DatePickerViewModel.class);
        pickerViewModel.getSelectedDate().observe(getViewLifecycleOwner(), date -> updateDate(date));

        viewHolder.actionLabel.setOnClickListener(v -> {
            DateTimePickerFragment.Companion.newInstance(new TimeAndTagsListener() {
                @Override
                public void onDateChanged(Date date) {

                }

                @Override
                public void onTagsChanged(List<String> tags) {

                }
            }).show(getChildFragmentManager(), DATE_TAG);
        });
    }

    private void updateDateView() {
        String dateText = DateTimeFormatter.format(selectedDate);
        if (timeViewHolder != null && timeViewHolder.actionLabel != null) {
            timeViewHolder.actionLabel.setText(dateText);
        }
    }

    /**
     * Null lists are ignored; otherwise the tags go straight to the child TagsFragment, which must
     * exist by then.
     */
    public void updateSelectedTags(List<String> selectedTags) {
        if (selectedTags == null) return;
        tagFragment.updateSelectedTags(selectedTags);
    }

    /**
     * Called by the view model observer and by outside code; it only refreshes the label and does
     * not notify the listener.
     */
    public void updateDate(Date date) {
        selectedDate = date;
        updateDateView();
    }


    public static TimeAndTagsFragment newInstance() {
        return new TimeAndTagsFragment();
    }

}
