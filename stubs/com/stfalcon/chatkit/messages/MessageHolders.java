// A stand-in for ChatKit (com.stfalcon.chatkit), which is not served: the members the app uses.
package com.stfalcon.chatkit.messages;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

/**
 * Which layout and view holder class show incoming and outgoing text messages. A holder class needs
 * a public constructor taking the item view.
 */
public class MessageHolders {

    /**
     * The layouts default to 0 and must be set before inflating, where ChatKit defaults to its own
     * item layouts.
     */
    int incomingTextLayout;
    int outcomingTextLayout;
    Class<? extends BaseMessageViewHolder> incomingTextHolder = IncomingTextMessageViewHolder.class;
    Class<? extends BaseMessageViewHolder> outcomingTextHolder = OutcomingTextMessageViewHolder.class;

    public MessageHolders setIncomingTextLayout(int layout) {
        incomingTextLayout = layout;
        return this;
    }

    public MessageHolders setOutcomingTextLayout(int layout) {
        outcomingTextLayout = layout;
        return this;
    }

    public MessageHolders setIncomingTextHolder(Class<? extends BaseMessageViewHolder> holder) {
        incomingTextHolder = holder;
        return this;
    }

    public MessageHolders setOutcomingTextHolder(Class<? extends BaseMessageViewHolder> holder) {
        outcomingTextHolder = holder;
        return this;
    }

    BaseMessageViewHolder<?> create(boolean outgoing, View view) {
        Class<? extends BaseMessageViewHolder> type = outgoing ? outcomingTextHolder : incomingTextHolder;
        try {
            return type.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Holder " + type + " needs a public (View) constructor", e);
        }
    }

    /** Shows one message in its item view. */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected ImageLoader imageLoader;
        boolean isSelected;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public abstract void onBind(MESSAGE message);
    }

    /** A message of someone else. */
    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Empty, so these default holders show nothing of the message, unlike ChatKit's, which
         * fill in its text and time.
         */
        @Override
        public void onBind(MESSAGE message) {
        }
    }

    /** A message of the user. */
    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(MESSAGE message) {
        }
    }
}
