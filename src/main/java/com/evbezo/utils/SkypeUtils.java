/*
 * Opens a URI in the Skype Android client, or sends the user to the store listing for it when the
 * package is missing. isSkypeClientInstalled asks PackageManager for the package and treats
 * NameNotFoundException as not installed. initiateSkypeUri runs that check first and then starts
 * the client's main activity explicitly.
 */
package com.evbezo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class SkypeUtils {

	static public void initiateSkypeUri(Context myContext,
			String mySkypeUri) {

		// Make sure the Skype for Android client is installed.
		if (!isSkypeClientInstalled(myContext)) {
			goToMarket(myContext);
			return;
		}

		Uri skypeUri = Uri.parse(mySkypeUri);

		Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);

		// The explicit component sends the intent to that client only, instead of letting the
		// system choose a handler for the URI.
		myIntent.setComponent(new ComponentName("com.skype.raider",
				"com.skype.raider.Main"));

		// NEW_TASK is required when starting an activity from a Context that is not an Activity,
		// such as the application context.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		myContext.startActivity(myIntent);

		return;
	}

	// Install the Skype client.
	static public void goToMarket(Context myContext) {
		Uri marketUri = Uri.parse("market://details?id=com.skype.raider");
		Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(myIntent);
		return;
	}
	
	static public boolean isSkypeClientInstalled(Context myContext) {

		PackageManager myPackageMgr = myContext.getPackageManager();
		try {
			myPackageMgr.getPackageInfo("com.skype.raider",
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {

			return (false);
		}
		return (true);
	}

}
