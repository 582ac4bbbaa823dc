package com.evbezo.logisticsapi;

import java.util.Comparator;

/**
 * Compare stops based on their reference time.
 *
 */
public class StopPickupTimeComparator implements Comparator<Stop> {

	@Override
    public int compare(Stop lhs, Stop rhs) {
		// Stops without a reference time sort after timed ones. Two untimed stops order by id.
		// Timed stops order by time.
		int result = -1;
		
				if (lhs.getRefTime() == null) {
					if (rhs.getRefTime() == null) {

							if (lhs.getId() < rhs.getId()) {
								result = -1;
							} else if (lhs.getId() == rhs.getId()) {
								result = 0;
							} else {
								result = 1;
							}


					} else {
						result = 1;
					}

				} else if (rhs.getRefTime() == null) {
					result = -1;
				} else {

					boolean isBefore = lhs.getRefTime().isBefore(rhs.getRefTime());
					boolean isAfter = lhs.getRefTime().isAfter(rhs.getRefTime());

					if (isBefore) {
						result = -1;
					} else if (isAfter) {
						result = 1;
					} else {
						result = 0;
					}
				}

		
		return result;
	}



}
