/*
 * Holds the messages and tours returned by a poll, as public fields with accessors. setMessages
 * keeps the list it is given and sorts it in place, so the caller's list is reordered and a null
 * list throws; code that fills the field directly, as Gson does, skips this sort.
 */
package com.evbezo.logisticsapi;

import java.util.ArrayList;
import java.util.Collections;

public class PollResult {
    public ArrayList<PollResultMessage> Messages;
    public ArrayList<PollResultTour> Tours;

    public ArrayList<PollResultMessage> getMessages() {
        return Messages;
    }

    public void setMessages(ArrayList<PollResultMessage> messages) {
        this.Messages = messages;
        // Keep messages sorted by type
        Collections.sort(this.Messages, new MessageTypeComparator());
    }

    public ArrayList<PollResultTour> getTours() {
        return Tours;
    }

    public void setTours(ArrayList<PollResultTour> tours) {
        this.Tours = tours;
    }
    
}
