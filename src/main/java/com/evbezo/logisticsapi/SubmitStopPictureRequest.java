/*
 * Holds the account, stop and file name for a stop picture upload and turns them into string form
 * parameters.
 */
package com.evbezo.logisticsapi;

import java.util.HashMap;
import java.util.Map;

public class SubmitStopPictureRequest {

	private int mAccountId;
	private int mStopId;
	private String mFileName;
	
	public SubmitStopPictureRequest(int accountId, int stopId, String fileName) {
		this.mAccountId = accountId;
		this.mStopId = stopId;
		this.mFileName = fileName;
	}

	public Map<String, String> getRequest() {
		// Builds a new map on each call, with ids as decimal strings, e.g. stop 42 gives "42".
		Map<String, String> request = new HashMap<String, String>();
		request.put("accountId", Integer.toString(mAccountId));
		request.put("stopID", Integer.toString(mStopId));
		request.put("pictureName", mFileName);
		return request;
	}

	public String getFileName() {
		return this.mFileName;
	}
}
