/*
 * Runs the taxi driver's main map screen: it keeps the driver's own marker current, reacts to job
 * requests from the polling service, and shows orders, fares and shipment routes. Incoming feeds
 * from onJobRequestReceived are queued in mOrders by showOrderDialog and become OrderFragment
 * dialogs only when showOrder runs during onResume, after which the queue is cleared. Selecting a
 * shipment clears the map, redraws the taxi marker, adds numbered pickup and drop-off pins and
 * starts a DirectionsAsyncTask whose onDirectionsFinished callback draws the route. The TaxiState
 * held in mState, together with the login result's last workhour status, decides the action bar
 * logo and the street pickup button.
 */
package com.evbezo.taxidriver;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbezo.fragment.MessageFragment;
import com.evbezo.googleapi.DirectionResult;
import com.evbezo.googleapi.GoogleAPI2;
import com.evbezo.googleapi.LocationResult;
import com.evbezo.googleapi.async.DirectionsAsyncTask;
import com.evbezo.map.UpdateCamera;
import com.evbezo.map.marker.IMarker;
import com.evbezo.map.marker.IMarkerListener;
import com.evbezo.map.marker.MarkerBuilder;
import com.evbezo.map.polyline.IPolyline;
import com.evbezo.map.polyline.PolylineBuilder;
import com.evbezo.model.Feed;
import com.evbezo.model.LoginResult;
import com.evbezo.model.Shipment;
import com.evbezo.ontkernel.BaseActivity;
import com.evbezo.ontkernel.DriverDataRequest;
import com.evbezo.ontkernel.navdrawer.BaseNavDrawerPopulator;
import com.evbezo.ontkernel.navdrawer.NavigationDrawerHelper;
import com.evbezo.taxidriver.fragment.FareFragment;
import com.evbezo.taxidriver.fragment.OrderFragment;
import com.evbezo.taxidriver.fragment.PickupFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaxiDriverActivity extends BaseActivity implements DirectionsAsyncTask.DirectionsListener {

    /**
     * Driver states; FREE is the start value and the one restored by job cancellation and by
     * logout, and each value selects a different logo in updateTaxiStatusIcon.
     */
    public enum TaxiState {
        FREE, ON_APPROACH, WITH_CLIENT
    }

    private IMarker mLocationMarker;
    private IMarker mPickupMarker;
    private IMarker mDropoffMarker;
    private IPolyline mRoute;
    private ProgressDialog mLoadingProgress;
    /**
     * Feeds waiting to be displayed; filled by showOrderDialog and emptied in onResume right after
     * showOrder has walked them.
     */
    private final List<Feed> mOrders = new ArrayList<>();

    private static final int TAXI_INCOMING_ORDER_NOTIFICATION = 911;
    /**
     * Stays -1 when no SoundPool existed in onCreate; onJobRequestReceived checks this sentinel
     * before playing.
     */
    private int mNewJobSoundId = -1;

    /**
     * Action set on the intent that showOrderDialog uses to start this activity again.
     */
    private static final String SHOW_ORDER = "showOrder";

    private MarkerClickListener mMarkerClickListener;

    /**
     * Current trip state; change it through setState so the action bar logo follows.
     */
    protected TaxiState mState = TaxiState.FREE;

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while updates are being installed, the same guard onCreate uses, in which case
        // component setup never ran either.
        if (!mInstallUpdates) {
            if(getMap()!=null) {
                // Zooms to level 15 over one second, on the current fix or on getLocation's
                // fallback point when there is none.
                getMap().animateCamera(UpdateCamera.newZoom().point(getLocation()).zoom(15).duration(1000L));
            }
            eraseActionBarTitle();
            // On every start the tour's ID is reset to 0 before the tour is written back through
            // mTDS.
            if(mTour!=null) {
                mTour.setID(0);
                mTDS.updateTour(mTour, false);
            }
        }
    }

    /**
     * Converts the latest fix to a LatLng; before any fix arrives it returns a fixed fallback
     * coordinate, so callers never get null.
     */
    private LatLng getLocation() {
        return mCurrentLocation != null ? new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()) : new LatLng(47.374376, 8.521952);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void eraseActionBarTitle() {
        // Blanks the title text; the status is carried by the logo that updateTaxiStatusIcon sets.
        getActionBar().setTitle("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With updates pending nothing here runs, so mMarkerClickListener, mLoadingProgress and
        // the job sound id are left unset.
        if (!mInstallUpdates) {
            initializeComponents();

            if(mSoundPool!=null) {
                // Loaded with priority 1; the id is kept for playSound in onJobRequestReceived.
                mNewJobSoundId = mSoundPool.load(this, R.raw.ring, 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns every queued feed into an order dialog; feeds queued while the activity was not in
        // front wait here until it resumes.
        showOrder();
        // Cleared after showing so that a later resume does not show the same orders again.
        mOrders.clear();
    }

    /**
     * One instance reused for every shipment; onShipmentsItemClick, onTourChanged and
     * onBackPressed all read or update this same object.
     */
    private FareFragment mFareFragment = new FareFragment();

    private void showFareFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Replaces whatever sits in expander_fragment and pushes a "fare" back stack entry, so
        // each call adds another entry.
        fragmentManager.beginTransaction()
                .replace(R.id.expander_fragment, mFareFragment).addToBackStack("fare").commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.taxi_driver_menu, menu);
        return true;
    }

    /**
     * Called only from onCreate; unlike onStart it does not check getMap() for null before using
     * it.
     */
    private void initializeComponents() {
        // keep the screen on and wake the device
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The built-in location dot is turned off because onLocationChanged draws its own taxi
        // marker.
        getMap().setMyLocationEnabled(false);

        // Marker taps go through MarkerClickListener, which opens the street pickup dialog only
        // for the taxi's own marker.
        mMarkerClickListener = new MarkerClickListener();
        getMap().setOnMarkerClickListener(mMarkerClickListener);

        // Move the map button with view id 2 to the top left corner
        View mapView = findViewById(R.id.map);
        if (mapView != null) {
            View compassButton = mapView.findViewById(2);
            if (compassButton != null) {
                // Keeps the button's existing size, adds a 10-pixel top and left margin, and wraps
                // it in RelativeLayout params; -1 is the value RelativeLayout treats as true for
                // these alignment rules.
                ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(compassButton.getLayoutParams());
                p.setMargins(10, 10, 0, 0);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(p);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                compassButton.setLayoutParams(layoutParams);
            }
        }

        // Running Wheel
        mLoadingProgress = new ProgressDialog(this);
        mLoadingProgress.setTitle(getString(R.string.wait));
        mLoadingProgress.setMessage(getString(R.string.vehiclewait));
        mLoadingProgress.setIndeterminate(true);
        // Not cancellable by the user, so it has to be dismissed from code.
        mLoadingProgress.setCancelable(false);

    }

    /**
     * Builds a google.navigation query from the destination and city text views and hands it to
     * whichever app resolves it.
     */
    protected void navigateToDestination() {
        String destination = ((TextView) findViewById(R.id.destination)).getText().toString();
        String destCity = ((TextView) findViewById(R.id.dest_city_postcode)).getText().toString();

        // Returns only when both fields are empty; one empty field still yields a query, e.g.
        // destination "" and city "Town" give "google.navigation:q=,Town".
        if (destination.isEmpty() && destCity.isEmpty())
            return;

        Intent intentGoogle = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + destination + "," + destCity));
        // queryIntentActivities confirms beforehand that some app accepts the URI; the try below
        // also catches a start that fails anyway and shows the same toast.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intentGoogle, PackageManager.MATCH_DEFAULT_ONLY);

        if (list.size() > 0) {
            try {
                startActivity(intentGoogle);
            } catch (Exception ex) {
                Toast.makeText(this, getString(R.string.msg_application_missing), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.msg_application_missing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as navigateToDestination but with the pickup address fields, and without the
     * empty-field check or the try around startActivity.
     */
    protected void navigateToStart() {

        String location = ((TextView) findViewById(R.id.pickup_street_address)).getText().toString();
        String postcode = ((TextView) findViewById(R.id.pickup_city_postcode)).getText().toString();

        Uri mapUri = Uri.parse("google.navigation:q=" + location + "," + postcode);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list.size() > 0) {
            startActivity(mapIntent);
        } else {
            Toast.makeText(this, getString(R.string.msg_application_missing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onStreetPickupClick passes a null shipment here, and mCurrentLocation can also be null
     * before the first fix.
     */
    public void showPickUpDialog(Shipment sp) {
        PickupFragment frag = PickupFragment.newInstance(sp, mCurrentLocation);
        frag.show(getSupportFragmentManager(), "StreetPickup");
    }

    /**
     * Accepts an optional leading minus followed by one or more ASCII digits; null, "", "-" and
     * anything containing another character return false. Example: "-42" starts at index 1, checks
     * '4' and '2' and returns true, while "4.2" stops at '.' and returns false.
     */
    public static boolean isInteger(String s) {
        boolean isValidInteger = false;
        if (s != null) {
            int len = s.length();
            char digit;
            if (len != 0) {
                int i = 0;
                if (s.charAt(0) == '-') {
                    if (len == 1) {
                        return isValidInteger;
                    }
                    i = 1;
                }
                for (; i < len; i++) {
                    digit = s.charAt(i);
                    // Characters strictly between '/' and ':' are exactly '0' through '9'.
                    if (digit > '/' && digit < ':') {

                    } else {
                        return isValidInteger;
                    }
                }
                isValidInteger = true;
            }
        }
        return isValidInteger;
    }

    private void showOrderDialog(Feed feed) {
        feed.getShipment();
        //Show a dialog; each order of a batch waits for the resume that shows it
        mOrders.add(feed);

        // Starts this same activity with the SHOW_ORDER action; the queued feed is displayed later
        // by showOrder when onResume runs.
        Intent intent = new Intent(this, TaxiDriverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setAction(SHOW_ORDER);
        startActivity(intent);
    }

    /**
     * Each fresh feed gets its own OrderFragment, all under the tag "newOrder"; an exception for
     * one feed is swallowed and the loop goes on to the next.
     */
    private void showOrder() {
        for (Feed order : mOrders) {
            try {
                Shipment ship = order.getShipment();
                //Show the fragment only if there is no more than 3 minutes delay
                Date newDate = new Date(order.getTimeStamp().getTime() + 180000l);
                // Example: a feed stamped at time T is shown until T plus 180000 ms; once the
                // current time is past that, it is skipped.
                if (newDate.before(new Date())) {
                    continue;
                }
                // The second argument is the accept/reject wait setting turned from seconds to
                // milliseconds, minus 35000 ms (10000 plus 250×100); a setting of 60 gives 60000 −
                // 35000 = 25000, and settings under 35 give a negative value.
                OrderFragment orderFragment = OrderFragment.newInstance(ship, mSettings.getWaitForAcceptReject() * 1000 - 10000 - 250 * 100);
                orderFragment.show(getSupportFragmentManager(), "newOrder");
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void updateWorkhours(LoginResult lr) {
        // The logo and pickup button are refreshed after the base class has handled the login
        // result, since both read mLoginResult.
        super.updateWorkhours(mLoginResult);
        updateTaxiStatusIcon();
        setStreetPickupButtonVisibility();
    }

    /**
     * Status 1 shows the main button, 0 and 2 hide it, and any other value leaves its visibility
     * as it was; without a btn_main in the layout nothing happens.
     */
    private void setStreetPickupButtonVisibility() {
        Button btnMain = (Button) findViewById(R.id.btn_main);
        if (btnMain != null) {
            switch (mLoginResult.getLastWorkhourStatus()) {
                case 0:
                    btnMain.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    btnMain.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    btnMain.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onLogin() {
        super.onLogin();
        // Closes the base class's progress dialog once login completes and sets the logo for the
        // new workhour status.
        mProgressDialog.dismiss();
        updateTaxiStatusIcon();
    }

    @Override
    protected void doBindService() {
        Intent i = new Intent(this, TaxiPollingService.class);
        // Starting the service before binding keeps it alive after an unbind; onLogout stops it
        // explicitly unless a relogin follows.
        startService(i);
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    @Override
    protected void onJobRequestReceived(List<Feed> feeds) {
        //Play really annoying -really annoying in a good way- sound
        if (mNewJobSoundId != -1) {
            playSound(mNewJobSoundId, 0.5f);
        }

        // An empty batch still plays the sound but queues nothing.
        if (!feeds.isEmpty()) {
            for (Feed f : feeds) {
                showOrderDialog(f);
            }
        }
    }

    private void addIncomingOrderNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_menu_taxi_grey)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.taxi_app_name))
                .setContentText(getString(R.string.incoming_order));
        Intent resultIntent = new Intent(this, TaxiDriverActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(TAXI_INCOMING_ORDER_NOTIFICATION, builder.build());
    }

    @Override
    protected void onTourChanged() {
        // Keeps the fare fragment's shipment data in step with the tour whenever the base class
        // reports a change.
        super.onTourChanged();

        //Shipments integration
        mFareFragment.updateShipment(mTour.getShipments());
    }

    private class MarkerClickListener implements IMarkerListener {

        /**
         * Returns true for every marker, which consumes the click so the map's default marker
         * behaviour never runs; tapping the pickup or drop-off pins therefore does nothing.
         */
        @Override
        public boolean onMarkerClick(IMarker marker) {
            if (marker.equals(mLocationMarker)) {
                onStreetPickupClick(null);
            }
            return true;
        }
    }

    private Bitmap getLocationIcon(String text) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.destination);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(canvas.getHeight() / 5);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setColor(Color.WHITE);
        canvas.drawText(text, (int) (bmp.getWidth() * 0.5), (float) (bmp.getHeight() * 0.32), paint);
        return bmp;
    }

    /**
     * Replaces the taxi marker instead of moving it, removing the old one first so only one stays
     * on the map; without a fix the old marker is left in place.
     */
    @Override
    protected void onLocationChanged() {
        super.onLocationChanged();

        if (mCurrentLocation != null) {

            if (mLocationMarker != null) {
                mLocationMarker.remove();
            }

            mLocationMarker = getMap().addMarker((new MarkerBuilder())
                    .position(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()))
                    .icon(R.drawable.taxi_icon));

        }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateTaxiStatusIcon() {
        // Workhour status 0 is always grey; otherwise WITH_CLIENT is red, ON_APPROACH yellow, and
        // FREE green only for status 1 and grey for other statuses. Example: status 2 while FREE
        // gives grey, status 2 while WITH_CLIENT gives red. Below API 14 the logo is left
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // ICE_CREAM_SANDWICH = 14;
            if(mLoginResult.getLastWorkhourStatus().intValue()==0)
                getActionBar().setLogo(R.drawable.ic_menu_taxi_grey);
            else
                switch (getState()) {
                    case FREE: {
                        if(mLoginResult.getLastWorkhourStatus().intValue()==1)
                            getActionBar().setLogo(R.drawable.ic_menu_taxi_green);
                        else
                            getActionBar().setLogo(R.drawable.ic_menu_taxi_grey);
                        break;
                    }
                    case WITH_CLIENT: {
                        getActionBar().setLogo(R.drawable.ic_menu_taxi_red);
                        break;
                    }
                    case ON_APPROACH: {
                        getActionBar().setLogo(R.drawable.ic_menu_taxi_yellow);
                        break;
                    }
                    default: {
                        getActionBar().setLogo(R.drawable.ic_menu_taxi_grey);
                        break;
                    }
                }
        }
    }

    public void onNoShowClick(View v) {

        // Shows a MessageFragment built from the feeds fragment and the no-show text, under the
        // tag "noShowMessage".
        MessageFragment frag = MessageFragment.newInstance(mFeedsFragment, getString(R.string.msg_no_show));
        frag.show(getSupportFragmentManager(), "noShowMessage");
    }

    public void onCancelJobClick(int shipmentId) {
        // Nothing is sent until the driver confirms in showConfirmDialog.
        showConfirmDialog(DriverDataRequest.TAXI, getResources().getString(R.string.confirm_job_cancel), shipmentId);
    }

    /**
     * Menu and marker entry point; the MenuItem is ignored and may be null, as MarkerClickListener
     * passes.
     */
    public void onStreetPickupClick(MenuItem v) {
        showPickUpDialog(null);
    }

    /**
     * On OK the steps run in this order: state back to FREE, which also recolours the logo, map
     * cleared, map view reselected, the request sent with the given type and "6|" as data, and the
     * shipment removed from the list. Cancel only closes the dialog.
     */
    private void showConfirmDialog(final int type, String message, final int shipmentId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setState(TaxiState.FREE);

                        //Clean the map
                        getMap().clear();
                        onNavMenuItemClicked(BaseNavDrawerPopulator.MAP);

                        submitDriverDataRequest(shipmentId, type, "6|");

                        mShipmentsFragment.removeShipment(shipmentId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onLogout(boolean shouldRelogin) {
        // The STOP workhour request and the UI refresh run before super.onLogout, and mState is
        // reset to FREE only at the end, so the logo refreshed here still reflects the previous
        // state.
        submitDriverDataRequest(mTour.getID(), DriverDataRequest.WORKHOUR_CHANGE, "STOP");

        updateTaxiStatusIcon();
        setStreetPickupButtonVisibility();

        super.onLogout(shouldRelogin);

        if (!shouldRelogin) {
            Intent i = new Intent(this, TaxiPollingService.class);
            stopService(i);
        }

        mState = TaxiState.FREE;
    }

    private boolean areSameLocations(LatLng latLng, LocationResult location) {
        return location != null && latLng != null && !(Math.abs(latLng.latitude - location.lat) > 0.0001) && !(Math.abs(latLng.longitude - location.lng) > 0.0001);
    }

    @Override
    public void onShipmentsItemClick(Shipment shipment, boolean notify) {
        // Runs only when the fare fragment is hidden or notify forces it, so a second tap while
        // the fare is already showing is ignored.
        if (!mFareFragment.isVisible() || notify) {
            mFareFragment.setShipment(shipment);
            showFareFragment();

            if (mPickupMarker != null)
                mPickupMarker.remove();

            if (mDropoffMarker != null)
                mDropoffMarker.remove();

            // clear removes every marker and polyline, including the taxi marker and any earlier
            // route, so onLocationChanged is called next to redraw the taxi marker.
            getMap().clear();

            onLocationChanged();

            // Pins labelled "1" and "2" are added only when both coordinates of that end are
            // known; a null shipment only redraws the taxi marker.
            if (shipment != null && shipment.getPickupLat() != null && shipment.getPickupLng() != null)
                mPickupMarker = getMap().addMarker((new MarkerBuilder()).position(new LatLng(shipment.getPickupLat(), shipment.getPickupLng())).icon(getBitmap("1")));

            if (shipment != null && shipment.getDropoffLat() != null && shipment.getDropoffLng() != null)
                mDropoffMarker = getMap().addMarker((new MarkerBuilder()).position(new LatLng(shipment.getDropoffLat(), shipment.getDropoffLng())).icon(getBitmap("2")));

            //Find the route
            if (shipment != null && shipment.getPickupLat() != null && shipment.getPickupLng() != null && shipment.getDropoffLat() != null && shipment.getDropoffLng() != null)
                new DirectionsAsyncTask(this).execute(String.format(Locale.US, "%f,%f", shipment.getPickupLat(), shipment.getPickupLng()), String.format(Locale.US, "%f,%f", shipment.getDropoffLat(), shipment.getDropoffLng()));
        }
    }

    /**
     * Copies the purple pin into a mutable ARGB_8888 bitmap so text can be drawn on it, then
     * writes the label in bold white at a fifth of the image height, e.g. 20 px on a
     * 100-pixel-high pin.
     */
    private Bitmap getBitmap(String text) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pin_purple);
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(canvas.getHeight() / 5);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setColor(Color.WHITE);
        canvas.drawText(text, (int) (bmp.getWidth() * 0.47), (float) (bmp.getWidth() * 0.67), paint);

        return bmp;

    }

    @Override
    protected void updateNavDrawer() {
        // After the base class builds the drawer, hides its map settings entry and shows the
        // shipments entry.
        super.updateNavDrawer();
        NavigationDrawerHelper.getNavDrawerItem(BaseNavDrawerPopulator.MAP_SETTINGS).setVisible(false);
        NavigationDrawerHelper.getNavDrawerItem(BaseNavDrawerPopulator.SHIPMENTS).setVisible(true);
    }

    @Override
    public void onBackPressed() {
        // Back goes fare, then shipments list, then map; the default back handling runs only from
        // any other screen.
        if (mFareFragment.isVisible()) {
            onNavMenuItemClicked(BaseNavDrawerPopulator.SHIPMENTS);
        } else if (mShipmentsFragment.isVisible() || mFeedsFragment.isVisible()) {
            onNavMenuItemClicked(BaseNavDrawerPopulator.MAP);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The database insert runs on its own thread while the in-memory tour is updated at once: each
     * tour shipment with a matching id takes the new values and the list is refreshed, without
     * waiting for the insert to finish.
     */
    public void saveShipment(final Shipment shipment) {
        new Thread() {
            public void run() {
                mTDS.insertShipment(shipment);
            }
        }.start();

        for (Shipment ship : mTour.getShipments()) {
            if (ship.getId() == shipment.getId()) {
                ship.copyFrom(shipment);
            }
        }
        mShipmentsFragment.updateShipmentsList(mTour.getShipments());
    }

    public TaxiState getState() {
        return mState;
    }

    public void setState(TaxiState newState) {
        this.mState = newState;
        updateTaxiStatusIcon();
    }

    public void goToShipments() {
        onNavMenuItemClicked(BaseNavDrawerPopulator.SHIPMENTS);
    }

    public void addShipment(Shipment shipment) {
        mShipmentsFragment.addShipment(shipment);
    }

    @Override
    public void onDirectionsFinished(DirectionResult directionResult) {
        PolylineBuilder polylineBuilder = new PolylineBuilder()
                .width(5)
                .color(Color.argb(255, 62, 48, 130));

        GoogleAPI2 gapi = new GoogleAPI2();
        if (directionResult != null
                && directionResult.routes != null
                && directionResult.routes.size() > 0
                && directionResult.routes.get(0) != null
                && directionResult.routes.get(0).overview_polyline != null
                && directionResult.routes.get(0).overview_polyline.points != null) {
            polylineBuilder.addPoints(gapi.decodePolyLine(directionResult.routes.get(0).overview_polyline.points));

            mRoute = getMap().addPolyline(polylineBuilder);
        }
    }
}
