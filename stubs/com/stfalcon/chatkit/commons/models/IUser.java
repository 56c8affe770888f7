// A stand-in for ChatKit (com.stfalcon.chatkit), which is not served: the members the app uses.
package com.stfalcon.chatkit.commons.models;

/** The author of chat messages. */
public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
