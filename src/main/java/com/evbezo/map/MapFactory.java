/*
 * Chooses between the Google Maps and osmdroid back ends from a stored preference and builds the
 * matching layout and IMapAdapter. Callers run inflateMapLayout first and createAdapter after, on
 * the same activity, because the adapter looks up the map fragment or the map_parent container
 * inside the layout just set. Both methods re-read the preference, so changing it between the two
 * calls pairs a layout with the other back end's adapter.
 */
package com.evbezo.map;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;

import com.evbezo.map.adapter.GoogleMapAdapter;
import com.evbezo.map.adapter.IMapAdapter;
import com.evbezo.map.adapter.OSMapAdapter;
import com.evbezo.map.provider.SmartTileProvider;
import com.evbezo.ontkernel.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

public class MapFactory {
    // Tag to use for logging purposes
    private final static String TAG = MapFactory.class.getSimpleName();
    /**
     * Values stored under MAP_TYPE_KEY; only GOOGLE is tested, so any other stored string,
     * including OSM, leads to the osmdroid path.
     */
    public interface MapType{
        public String GOOGLE = "google-map";
        public String OSM = "open-street-map";
    }
    private static final String MAP_TYPE_KEY = "map_type_sp_key";

    private Context mContext;
    public MapFactory(Context context){
        mContext = context;
    }

    public void inflateMapLayout(Activity activity){
        Log.d(TAG, " inflating map layout for : " + getPreferredMapType(mContext));
        if(MapType.GOOGLE.equals(getPreferredMapType(mContext))){
            activity.setContentView(R.layout.activity_base);
        }else{
            activity.setContentView(R.layout.activity_base_osm);
        }
    }

    public IMapAdapter createAdapter(FragmentActivity activity){
        if(MapType.GOOGLE.equals(getPreferredMapType(mContext))){
            return createGoogleAdapter(activity);
        }else{
            // The osmdroid path requires the activity to implement IRegisterReceiver; otherwise
            // this cast throws ClassCastException.
            return createOSMAdapter(activity, (IRegisterReceiver)activity);
        }
    }

    private IMapAdapter createOSMAdapter(Activity activity, IRegisterReceiver registerReceiver){
        final DefaultResourceProxyImpl resProxy = new DefaultResourceProxyImpl(activity.getApplicationContext());
        SmartTileProvider tileProvider = new SmartTileProvider(registerReceiver, activity);
        // The view is created in code with the tile size of the provider's source, unlike the
        // Google path which takes a fragment declared in the layout.
        final MapView openMapView = new org.osmdroid.views.MapView(activity, tileProvider.getTileSource().getTileSizePixels(), resProxy,  tileProvider);
        openMapView.setBuiltInZoomControls(true);
        openMapView.setUseSafeCanvas(true);
        openMapView.setMultiTouchControls(true);

        final MapController cameraController = openMapView.getController();
        cameraController.setZoom(12);//your default zoom level
        // center the camera on the default location (Latitude, Longitude)
        cameraController.animateTo(46.772137, 23.597155);
        ViewGroup mapParent = (ViewGroup) activity.findViewById(R.id.map_parent);
        // Attaching to map_parent is what puts the view on screen; it needs the osm layout from
        // inflateMapLayout to be in place.
        mapParent.addView(openMapView);
        return new OSMapAdapter(openMapView, activity);
    }

    private IMapAdapter createGoogleAdapter(FragmentActivity activity){
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap googleMap = fragment.getMap();
        return new GoogleMapAdapter(googleMap, fragment.getView());
    }

    public static String getPreferredMapType(Context context){
        // Falls back to GOOGLE when nothing has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(MAP_TYPE_KEY, MapType.GOOGLE);
    }

    public static void setPreferredMapType(String type, Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(MAP_TYPE_KEY, type).commit();
    }
}
