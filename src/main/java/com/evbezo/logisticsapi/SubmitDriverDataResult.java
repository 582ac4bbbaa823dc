/*
 * Holds the reply to a driver data submission, read from JSON through Gson field names, with
 * equals, hashCode and toString built from result code, success flag and error message.
 */
package com.evbezo.logisticsapi;

import com.google.gson.annotations.SerializedName;

public class SubmitDriverDataResult {

	/**
	 * Gson maps the JSON keys "Result", "success" and "errorMessage" to these fields, so renaming
	 * a field does not change the wire format.
	 */
	@SerializedName("Result")
	private int result;

	@SerializedName("success")
	private boolean success;

	@SerializedName("errorMessage")
	private String error;

	protected boolean canEqual(Object other) {
		return other instanceof SubmitDriverDataResult;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof SubmitDriverDataResult)) return false;
		final SubmitDriverDataResult other = (SubmitDriverDataResult) o;
		// Asking the other object too keeps equals symmetric when a subclass overrides canEqual.
		if (!other.canEqual(this)) return false;
		if (this.getResult() != other.getResult()) return false;
		if (this.isSuccess() != other.isSuccess()) return false;
		final String thisError = this.getError();
		final String otherError = other.getError();
		// Two null errors count as equal, and a null error never equals a non-null one.
		if (thisError == null ? otherError != null : !thisError.equals(otherError)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		result = result * PRIME + this.getResult();
		// Each field is folded in with factor 59, success adding 79 and failure 97, so objects
		// equal under equals get equal hashes.
		result = result * PRIME + (this.isSuccess() ? 79 : 97);
		final String error = this.getError();
		result = result * PRIME + (error == null ? 0 : error.hashCode());
		return result;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	public String toString() {
		return "SubmitDriverDataResult(result=" + this.getResult() + ", success=" + this.isSuccess() + ", error=" + this.getError() + ")";
	}

	public int getResult() {
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}
}
