/*
 * Polling service for the taxi app: its resume intent reopens TaxiDriverActivity with CLEAR_TOP
 * and SINGLE_TOP flags, and building that intent also resets the inherited sStatus to 0.
 */
package com.evbezo.taxidriver;

import android.content.Intent;

import com.evbezo.ontkernel.PollingService;

public class TaxiPollingService extends PollingService {

    protected final boolean mShouldUpdateTour = false;

    public TaxiPollingService() {
        super();
    }

    @Override
    public Intent provideResumeAppIntent() {
        Intent resultIntent = new Intent(this, TaxiDriverActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        sStatus = 0;
        return resultIntent;
    }
}
