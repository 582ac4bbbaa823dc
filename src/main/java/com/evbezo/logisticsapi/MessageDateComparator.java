/*
 * Orders messages chronologically by parsing both timestamps as "dd.MM.yyyy HH:mm" on every
 * comparison, so stamps in the same minute compare equal and an unparseable stamp throws
 * IllegalArgumentException.
 */
package com.evbezo.logisticsapi;

import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MessageDateComparator implements Comparator<Message> {

    @Override
    public int compare(Message lhs, Message rhs) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");
        DateTime lhsTime = DateTime.parse(lhs.getTimeStamp(), fmt);
        DateTime rhsTime = DateTime.parse(rhs.getTimeStamp(), fmt);

        return lhsTime.isBefore(rhsTime) ? -1 : (lhsTime.isAfter(rhsTime) ? 1 : 0);
    }
}
