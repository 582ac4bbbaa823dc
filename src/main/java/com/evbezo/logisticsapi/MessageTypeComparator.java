package com.evbezo.logisticsapi;

import java.util.Comparator;

/**
 * Orders poll result messages by ascending type.
 */
public class MessageTypeComparator implements Comparator<PollResultMessage> {
    @Override
    public int compare(PollResultMessage lhs, PollResultMessage rhs) {
        return lhs.Type < rhs.Type ? -1 : (lhs.Type > rhs.Type ? 1 : 0);
    }
}
