// Stand-in for the Google Maps renderer (com.google.android.gms.maps.MapView): a plain view.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }
}
