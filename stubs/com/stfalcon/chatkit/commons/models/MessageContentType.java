/*
 * Stand-in for chatkit, which no registry here serves: kinds of message content beside text.
 */
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {
    /**
     * A message shown as a picture when getImageUrl() is not null.
     */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
