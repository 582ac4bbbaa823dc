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
		int now = -1;
		
				if (lhs.getRefTime() == null) {
					if (rhs.getRefTime() == null) {

							if (lhs.getId() < rhs.getId()) {
								now = -1;
							} else if (lhs.getId() == rhs.getId()) {
								now = 0;
							} else {
								now = 1;
							}


					} else {
						now = 1;
					}

				} else if (rhs.getRefTime() == null) {
					now = -1;
				} else {

					boolean ltRt = lhs.getRefTime().isBefore(rhs.getRefTime());
					boolean gtRt = lhs.getRefTime().isAfter(rhs.getRefTime());

					if (ltRt == true) {
						now = -1;
					} else if (gtRt == true) {
						now = 1;
					} else {
						now = 0;
					}
				}

		
		return now;
	}



}
