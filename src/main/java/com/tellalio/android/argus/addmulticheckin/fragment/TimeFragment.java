/*
 * Shows a time row and a tags row for a check-in, and reports edits through a
 * TimeAndTagsFragment.TimeAndTagsListener. Tapping the time row opens a date dialog, then a
 * 24-hour time dialog, and each step rewrites selectedDate and notifies the listener. The tags row
 * opens AddTagsDialogFragment, which calls back through updateSelectedTags, getType and
 * getSubtype. initialize uses tagsViewHolder, so it must be called after onViewCreated.
 */
package com.tellalio.android.argus.addmulticheckin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder;
import com.tellalio.android.argus.check_ins.details.sections.TagPresenter;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory;
import com.tellalio.android.argus.utils.datetime.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFragment extends Fragment implements AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment {


    private String type;
    private String subtype;
    private RowViewHolder tagsViewHolder;
    private RowViewHolder timeViewHolder;
    private Date selectedDate = new Date();
    private ArrayList<TagElement> tagList;
    private ArrayList<String> selectedTags;
    private TagPresenter tagPresenter;
    private TimeAndTagsFragment.TimeAndTagsListener listener = TimeAndTagsFragment.TimeAndTagsListener.NULL;

    private static final int DIALOG_FRAGMENT = 1;
    private static final String DATE_TAG = "date";
    private static final String TIME_TAG = "time";

    public TimeFragment() {
        // Required empty public constructor
    }


    /**
     * The address is kept as the subtype that is returned to the tags dialog. The tag list comes
     * from the factory by type. The click handler passes the current selectedTags, which stays
     * null until the first selection.
     */
    public void initialize(String type, String address, TimeAndTagsFragment.TimeAndTagsListener listener) {
        this.type = type;
        this.subtype = address;
        this.listener = listener;
        tagList = TagListFactory.getInstance().getTagsByType(this.type);
        int ovalAndIconColor = ContextCompat.getColor(getActivity(), R.color.white);
        int tagTextColor = ContextCompat.getColor(getActivity(), R.color.white);
        tagPresenter = new TagPresenter(getActivity());
        tagPresenter.setTagTextColor(tagTextColor);
        tagPresenter.setTagOvalAndIconColor(ovalAndIconColor);
        // Touches tagsViewHolder, which setupTagsView creates in onViewCreated, so calling
        // initialize earlier throws a NullPointerException.
        tagsViewHolder.actionLabel.setOnClickListener(view -> {
            AddTagsDialogFragment.newInstance(selectedTags, tagList, R.string.common_select_tags)
                    .show(getChildFragmentManager(), AddTagsDialogFragment.class.getSimpleName());
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTimeView(view);
        setupTagsView(view);
    }

    private void setupTagsView(View view) {
        View tagsView = view.findViewById(R.id.tags_view);
        tagsViewHolder = new RowViewHolder(tagsView);
        tagsViewHolder.itemName.setText(R.string.common_tags);
        tagsViewHolder.itemValue.setVisibility(View.GONE);
        tagsViewHolder.actionLabel.setVisibility(View.VISIBLE);
        tagsViewHolder.actionLabel.setText(R.string.common_dots);
    }

    private void setupTimeView(View view) {
        View timeView = view.findViewById(R.id.time_view);
        timeViewHolder = new RowViewHolder(timeView);
        timeViewHolder.itemName.setText(R.string.common_time);
        timeViewHolder.itemValue.setVisibility(View.GONE);
        timeViewHolder.actionLabel.setVisibility(View.VISIBLE);
        timeViewHolder.actionLabel.setText(R.string.common_just_now);
        setupDatePicker(timeViewHolder);
    }

    private void setupDatePicker(RowViewHolder viewHolder) {
        viewHolder.actionLabel.setOnClickListener(v -> {

            // Seeds the dialog with the current selection instead of today, so reopening starts
            // from the last chosen date.
            Calendar now = Calendar.getInstance();
            now.setTime(selectedDate);
            // On confirm, the listener is told about the new date before the time dialog opens, so
            // a full pick yields two onDateChanged calls.
            android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(requireContext(), (view1, year, monthOfYear, dayOfMonth) -> {
                adjustCurrentDate(year, monthOfYear, dayOfMonth);
                listener.onDateChanged(selectedDate);
                showTimePicker();
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
        });
    }

    /**
     * Replaces only year, month and day and keeps the time of day; for example, 5 March 10:30 with
     * 12 April picked becomes 12 April 10:30. Calendar and DatePickerDialog both count months from
     * zero, so the month passes through unchanged.
     */
    private void adjustCurrentDate(int year, int month, int day) {
        Calendar current = Calendar.getInstance();
        current.setTime(selectedDate);
        current.set(Calendar.YEAR, year);
        current.set(Calendar.MONTH, month);
        current.set(Calendar.DAY_OF_MONTH, day);
        selectedDate = current.getTime();
        updateDateView();
    }

    private void updateDateView() {
        String dateText = DateTimeFormatter.format(selectedDate);
        timeViewHolder.actionLabel.setText(dateText);
    }

    private void showTimePicker() {
        Calendar now = Calendar.getInstance();
        now.setTime(selectedDate);
        // The final true makes the dialog use 24-hour format; seconds and milliseconds of
        // selectedDate are left as they were.
        android.app.TimePickerDialog timePickerDialog = new android.app.TimePickerDialog(requireContext(), (timePicker, hourOfDay, minute) -> {
            adjustTime(hourOfDay, minute);
            listener.onDateChanged(selectedDate);
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Continuing the example, picking 14:05 turns 12 April 10:30 into 12 April 14:05 and refreshes
     * the label.
     */
    private void adjustTime(int hourOfDay, int minute) {
        Calendar current = Calendar.getInstance();
        current.setTime(selectedDate);
        current.set(Calendar.HOUR_OF_DAY, hourOfDay);
        current.set(Calendar.MINUTE, minute);
        selectedDate = current.getTime();
        updateDateView();
    }

    @Override
    public void updateSelectedTags(List<String> selectedTags) {
        if(selectedTags == null) return;
        listener.onTagsChanged(selectedTags);
        this.selectedTags = new ArrayList(selectedTags);
        renderSelectedTags();
    }

    /**
     * An empty selection shows the "add" label, and any other selection is rendered as text by
     * TagListFactory.
     */
    private void renderSelectedTags() {
        if(selectedTags.isEmpty()) {
            tagsViewHolder.actionLabel.setText(R.string.common_add);
            return;
        }
        tagsViewHolder.actionLabel.setText(TagListFactory.renderTags(selectedTags));
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public String getSubtype() {
        return this.subtype;
    }

    /**
     * Sets the date from outside without notifying the listener; timeViewHolder must already
     * exist, so this needs onViewCreated to have run.
     */
    public void updateDate(Date date) {
        this.selectedDate = date;
        updateDateView();
    }

}
