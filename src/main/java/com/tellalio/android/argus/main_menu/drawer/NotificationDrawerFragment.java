/*
 * Shows the social messages stored in the "GcmNotifications" preferences as a list and tells a
 * listener how many are unread. The preferences are opened in onAttach, and the list and its
 * adapter are built in onCreateView. While the fragment is resumed it watches the two message keys
 * and, on a change, refreshes both the list and the count. Closing the drawer writes a zero count
 * back to the same preferences and reports zero to the listener at once.
 */
package com.tellalio.android.argus.main_menu.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification drawer of the social tab: lists the social messages that arrived as push
 * notifications (kept in the "GcmNotifications" preferences) and reports their number to its
 * listener. Closing the drawer marks them as read.
 */
public class NotificationDrawerFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    static final String PREFERENCES_NAME = "GcmNotifications";
    static final String KEY_MESSAGES = "NewSocialMessages";
    static final String KEY_MESSAGES_COUNT = "NewSocialMessagesCount";

    /**
     * May be null, so every call on it checks first; it can be set or replaced at any time.
     */
    private NotificationDrawerListener listener;
    /**
     * Set in onAttach. onResume, onPause and refresh use it without a null check, so they rely on
     * attach having run; onNotificationDrawerClose checks it because it can be called from outside
     * before attach.
     */
    private SharedPreferences preferences;
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    public void setListener(@Nullable NotificationDrawerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_drawer, container, false);
        ListView listView = view.findViewById(R.id.notification_drawer_list);
        emptyView = view.findViewById(R.id.notification_drawer_empty);
        // The adapter starts empty and refresh fills it; with no messages the list view shows
        // emptyView instead.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes are only watched between onResume and onPause, so any write made while paused is
        // missed; calling refresh right after registering catches up on those.
        preferences.registerOnSharedPreferenceChangeListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys in the same preferences file are ignored.
        if (KEY_MESSAGES.equals(key) || KEY_MESSAGES_COUNT.equals(key)) {
            refresh();
        }
    }

    /**
     * Returns trimmed, non-blank messages. For example, the text "Hi\n\n  Bye " gives ["Hi",
     * "Bye"]. getAll is used so the stored type is inspected instead of assumed; a missing entry
     * or any other type gives an empty list.
     */
    List<String> readMessages() {
        List<String> messages = new ArrayList<>();
        // Kept either as one text with a message per line or as a set of messages.
        Object stored = preferences.getAll().get(KEY_MESSAGES);
        if (stored instanceof String) {
            for (String line : ((String) stored).split("\n")) {
                if (line.trim().length() > 0) {
                    messages.add(line.trim());
                }
            }
        } else if (stored instanceof java.util.Collection) {
            for (Object message : (java.util.Collection<?>) stored) {
                if (message != null && message.toString().trim().length() > 0) {
                    messages.add(message.toString().trim());
                }
            }
        }
        return messages;
    }

    private void refresh() {
        List<String> messages = readMessages();
        // The adapter is null before onCreateView, but the count is still reported to the
        // listener.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(messages);
        }
        Object storedCount = preferences.getAll().get(KEY_MESSAGES_COUNT);
        // A stored count wins over the list size. For example, three messages with a stored count
        // of 0 after closing give a badge of 0 while the list still shows three; with no stored
        // count the badge shows 3.
        int count = storedCount instanceof Number ? ((Number) storedCount).intValue() : messages.size();
        if (listener != null) {
            listener.setNotificationAmount(count);
        }
    }

    /**
     * The user has seen the drawer: its messages count as read, so the badge goes away. The list
     * stays until new messages replace it.
     */
    public void onNotificationDrawerClose() {
        if (preferences == null) {
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // the listener is also told 0 directly.
        preferences.edit().putInt(KEY_MESSAGES_COUNT, 0).apply();
        if (listener != null) {
            listener.setNotificationAmount(0);
        }
    }
}
