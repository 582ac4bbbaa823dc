/*
 * Orders stops by ascending getSortOrder, so a stop with no sort order sorts as zero.
 */
package com.evbezo.model;

import java.util.Comparator;

public class StopSortOrderComparator implements Comparator<Stop> {

    @Override
    public int compare(Stop lhs, Stop rhs) {
        return lhs.getSortOrder() < rhs.getSortOrder() ? -1 : (lhs.getSortOrder() > rhs.getSortOrder()) ? 1 : 0;
    }

}
