/*
 * Orders stops by ascending sort order, returning 0 for equal values so a stable sort keeps their
 * existing order.
 */
package com.evbezo.logisticsapi;

import java.util.Comparator;

/**
 * Compare stop based on sortorder in array.
 *
 */
public class StopSortOrderComparator implements Comparator<Stop> {

	@Override
    public int compare(Stop lhs, Stop rhs) {
		int result = 0;
		
		if (lhs.getSortOrder() < rhs.getSortOrder()) {
			result = -1;
		} else if (lhs.getSortOrder() > rhs.getSortOrder()) {
			result = 1;
		}
		
		return result;
	}
}
