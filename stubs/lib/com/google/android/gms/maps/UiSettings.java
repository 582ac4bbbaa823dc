// Stand-in for the Google Maps renderer (com.google.android.gms.maps.UiSettings).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mZoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
