// A stand-in for ChatKit (com.stfalcon.chatkit), which is not served: the members the app uses.
package com.stfalcon.chatkit.commons.models;

/** A message with content besides its text. */
public interface MessageContentType extends IMessage {

    /** A message that carries an image; a null url means it has none. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
