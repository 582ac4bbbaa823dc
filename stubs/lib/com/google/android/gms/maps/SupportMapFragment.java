// Stand-in for the Google Maps renderer (com.google.android.gms.maps.SupportMapFragment): shows a plain view and
// hands out the map that keeps what is drawn on it.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(getActivity());
        view.setBackgroundColor(Color.rgb(200, 230, 201));
        return view;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
