/*
 * Holds one dispatcher message as a mutable bean with a getter and setter for each of its five
 * fields. Nothing here checks or parses the time stamp text.
 */
package com.evbezo.logisticsapi;

/**
 * A dispatcher message. The time stamp is text in "dd.MM.yyyy HH:mm".
 */
public class Message {
    private int mId;
    private String mContent;
    private String mTimeStamp;
    /**
     * False until setRead is called, as a boolean field starts out false.
     */
    private boolean mRead;
    private int mRecipient;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    public int getRecipient() {
        return mRecipient;
    }

    public void setRecipient(int recipient) {
        mRecipient = recipient;
    }
}
