// Stand-in for the Google Maps renderer (com.google.android.gms.maps.UiSettings).
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
