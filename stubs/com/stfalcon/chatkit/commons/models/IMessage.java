// A stand-in for ChatKit (com.stfalcon.chatkit), which is not served: the members the app uses.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/** One chat message. */
public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
