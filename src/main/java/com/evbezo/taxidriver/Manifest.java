/*
 * Holds permission name strings as constants inside a nested permission class.
 */
package com.evbezo.taxidriver;

public final class Manifest
{
	public static final class permission
	{
		public static final String MAPS_RECEIVE="com.evbezo.taxidriver.permission.MAPS_RECEIVE";
		public static final String C2D_MESSAGE="com.evbezo.ontkernel.permission.C2D_MESSAGE";
	}
}
