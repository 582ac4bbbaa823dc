/*
 * Top-level geocoding reply read by Gson: result list, status and error text.
 */
package com.evbezo.googleapi;

import java.util.List;

public class AddressFromLocationResult {
    public List<AddressResult> results;
    public String status;
    public String error_message;
}
