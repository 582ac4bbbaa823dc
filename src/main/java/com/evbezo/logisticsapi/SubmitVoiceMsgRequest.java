/*
 * Holds the account GUID, recipient, file name and title for a voice message upload and exposes
 * them as form parameters.
 */
package com.evbezo.logisticsapi;

import java.util.HashMap;
import java.util.Map;

public class SubmitVoiceMsgRequest {

	private String mAccountId;
	private String mFileName;
	private String mRecipientName;
	private String mTitleMsg;

	public SubmitVoiceMsgRequest(String accountGUID, String recipientName, String fileName, String title) {
		this.mAccountId = accountGUID;
		this.mFileName = fileName;
		this.mRecipientName = recipientName;
		this.mTitleMsg = title;
	}

	public Map<String, String> getRequest() {
		// Builds a new map on each call; values are copied as given, so a null field becomes a
		// null value in the map.
		Map<String, String> request = new HashMap<String, String>();
		request.put("accountGUID", mAccountId);
		request.put("recipientName", mRecipientName);
		request.put("fileName", mFileName);
		request.put("title", mTitleMsg);
		return request;
	}

	public String getFileName() {
		return this.mFileName;
	}
}
