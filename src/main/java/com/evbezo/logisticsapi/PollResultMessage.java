/*
 * Holds one message from a poll reply and builds the app's Message from it; a separate static
 * method decodes a job request from a feed item's JSON text. createMessage copies the id and
 * recipient, uses the alert text in place of the content for alarm messages, passes the stamp
 * through Utilities.UtcToGermany and treats Status "1" as read.
 */
package com.evbezo.logisticsapi;

import com.evbezo.model.Alert;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PollResultMessage {
    public static final int TYPE_TRUCK_INFO = 4;
    public static final int TYPE_ALARM = 3;
    public Number AccountID_Recipient;
    public Number AccountID_Sender;
    public String Content;
    public Number ID;
    public String Status;
    public String TimeStamp;
    /**
     * Type is 1 until set; 3 marks an alarm and 4 truck info.
     */
    public int Type = 1;

    public Message createMessage() {
        Message message = new Message();
        message.setId(this.ID.intValue());

        if (Type == TYPE_ALARM) {
            Alert alert = Alert.fromMessage(this);
            message.setContent(alert.getMessage());
        }
        else {
            message.setContent(this.Content);
        }

        // This is the pattern MessageDateComparator parses, so messages built here sort by time to
        // the minute.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");
        final DateTime messageTime = Utilities.UtcToGermany(this.TimeStamp);
        message.setTimeStamp(fmt.print(messageTime));

        // Status, ID and AccountID_Recipient must be non-null here; any Status other than "1"
        // marks the message unread.
        message.setRead(this.Status.equals("1"));
        message.setRecipient(this.AccountID_Recipient.intValue());

        return message;
    }

    public static JobRequest createJobRequest(com.evbezo.model.Feed f) {
        JobRequest request = null;

        // Only job request feeds carry a job request
        if (f.getType() != com.evbezo.model.Feed.TYPE_JOB_REQUEST) {
            return request;
        }

        Gson gson = new Gson();

        try {
            request = gson.fromJson(f.getMessage(), JobRequest.class);
        } catch (Exception ex) {
            return request;
        }

        // An empty message parses to no request
        if (request == null) {
            return request;
        }

        // A destination equal to the location, ignoring case, is cleared; e.g. location "Hamburg"
        // with destination "hamburg" leaves the destination "".
        if (request.getLocation() != null && request.getLocation().equalsIgnoreCase(request.getDestination())) {
            request.setDestination("");
        }

        // The feed's time is turned into a DateTime from its epoch milliseconds, in the default
        // time zone.
        final DateTime messageTime = new DateTime(f.getTimeStamp().getTime());
        request.setTimeStamp(messageTime);

        return request;
    }

    public Number getAccountID_Recipient() {
        return AccountID_Recipient;
    }

    public void setAccountID_Recipient(Number accountID_Recipient) {
        this.AccountID_Recipient = accountID_Recipient;
    }

    public Number getAccountID_Sender() {
        return AccountID_Sender;
    }

    public void setAccountID_Sender(Number accountID_Sender) {
        this.AccountID_Sender = accountID_Sender;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public Number getID() {
        return ID;
    }

    public void setID(Number iD) {
        this.ID = iD;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.TimeStamp = timeStamp;
    }

}
