/*
 * Top-level Directions reply read by Gson: route list plus status string.
 */
package com.evbezo.googleapi;

import java.util.ArrayList;

public class DirectionResult {
	public ArrayList<DirectionRoute> routes;
	public String status;
}
