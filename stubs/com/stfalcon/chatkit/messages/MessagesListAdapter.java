// A stand-in for ChatKit (com.stfalcon.chatkit), which is not served: the members the app uses.
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the messages, newest first (position 0 is shown at the bottom). Messages of the sender id
 * use the outgoing layout and holder, the others the incoming ones.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder<MESSAGE>> {

    private static final int VIEW_TYPE_INCOMING = 1;
    private static final int VIEW_TYPE_OUTCOMING = 2;

    protected final List<MESSAGE> items = new ArrayList<>();
    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private RecyclerView recyclerView;

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> listener) {
        onMessageClickListener = listener;
    }

    public int getMessagesCount() {
        return items.size();
    }

    /** Adds a new message at the bottom, scrolling to it when asked. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Adds older messages above the others. The list is taken newest first unless reverse says it
     * is oldest first.
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> ordered = new ArrayList<>(messages);
        if (reverse) {
            java.util.Collections.reverse(ordered);
        }
        int start = items.size();
        items.addAll(ordered);
        notifyItemRangeInserted(start, ordered.size());
    }

    /** Replaces the message with the same id, or adds it at the bottom. */
    public void upsert(MESSAGE message) {
        int position = getMessagePositionById(message.getId());
        if (position >= 0) {
            items.set(position, message);
            notifyItemChanged(position);
        } else {
            addToStart(message, false);
        }
    }

    protected int getMessagePositionById(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE message = items.get(position);
        boolean outgoing = message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
        return outgoing ? VIEW_TYPE_OUTCOMING : VIEW_TYPE_INCOMING;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public MessageHolders.BaseMessageViewHolder<MESSAGE> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        boolean outgoing = viewType == VIEW_TYPE_OUTCOMING;
        int layout = outgoing ? holders.outcomingTextLayout : holders.incomingTextLayout;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        MessageHolders.BaseMessageViewHolder<MESSAGE> holder =
                (MessageHolders.BaseMessageViewHolder<MESSAGE>) holders.create(outgoing, view);
        holder.imageLoader = imageLoader;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolders.BaseMessageViewHolder<MESSAGE> holder, int position) {
        MESSAGE message = items.get(position);
        holder.onBind(message);
        holder.itemView.setOnClickListener(v -> {
            if (onMessageClickListener != null) {
                onMessageClickListener.onMessageClick(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
