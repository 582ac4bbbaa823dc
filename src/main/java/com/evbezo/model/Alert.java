package com.evbezo.model;

import com.evbezo.logisticsapi.PollResultMessage;

/**
 * An alarm sent by the dispatcher as a poll message.
 */
public class Alert {
    private final String mMessage;

    private Alert(String message) {
        mMessage = message;
    }

    public static Alert fromMessage(PollResultMessage message) {
        return new Alert(message.getContent());
    }

    public String getMessage() {
        return mMessage;
    }
}
