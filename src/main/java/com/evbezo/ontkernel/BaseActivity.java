/*
 * Base screen of the driver app: it builds the map, navigation drawer, menus and dialogs, takes
 * the driver through login and vehicle selection, and exchanges Messenger messages with a bound
 * PollingService that delivers tour, feed and location updates. Setup in onCreate runs only when
 * Google Play Services need no update, and onResume restarts the activity once they are available.
 * The first resume runs loginCheck, which either asks for login or restores the stored tour and
 * login result and starts polling. Poll results arrive through PollingHandler and
 * handlePollResult, which update mTour, the feeds fragment, alert dialogs and icons. mLoginResult,
 * mTour, mCurrentLocation and mService are shared by all of these paths, and logout erases the
 * stored tour and login data and stops polling.
 */
package com.evbezo.ontkernel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evbezo.background_workers.RouteToStopListener;
import com.evbezo.fragment.FeedsFragment;
import com.evbezo.fragment.LoginFragment;
import com.evbezo.fragment.MessageFragment;
import com.evbezo.fragment.NoteFragment;
import com.evbezo.fragment.SelectVehicleFragment;
import com.evbezo.fragment.ShipmentListFragment;
import com.evbezo.fragment.VoiceMessageFragment;
import com.evbezo.fragment.WorkhoursDialog;
import com.evbezo.logisticsapi.LogisticsAPI5;
import com.evbezo.logisticsapi.SubmitVoiceMsgRequest;
import com.evbezo.logisticsapi.Utilities;
import com.evbezo.map.MapFactory;
import com.evbezo.map.UpdateCamera;
import com.evbezo.map.adapter.IMapAdapter;
import com.evbezo.map.marker.MarkerBuilder;
import com.evbezo.model.Feed;
import com.evbezo.model.LoginResult;
import com.evbezo.model.Poi;
import com.evbezo.model.PollResult;
import com.evbezo.model.Shipment;
import com.evbezo.model.Tour;
import com.evbezo.modules.ActionbarLogoModule;
import com.evbezo.modules.base.ActivityModule;
import com.evbezo.modules.base.ModulesFragmentActivity;
import com.evbezo.ontkernel.navdrawer.BaseNavDrawerPopulator;
import com.evbezo.ontkernel.navdrawer.NavigationDrawerHelper;
import com.evbezo.ontkernel.tour_db.ONT_DataSource;
import com.evbezo.utils.Constants;
import com.evbezo.utils.FormatUtils;
import com.evbezo.utils.SkypeUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.tileprovider.IRegisterReceiver;

/**
 * Subclasses must supply doBindService and onShipmentsItemClick, and may override the empty hooks
 * onTourUpdate, onLocationChanged, onJobRequestReceived and onRouteTaskFinished; onCreate
 * registers this activity with the data source as its RouteToStopListener.
 */
public abstract class BaseActivity extends ModulesFragmentActivity implements RouteToStopListener, IRegisterReceiver {
    public static final String DEBUG_TAG = "BaseActivity";
    /**
     * Measured in seconds: the location listener compares it with a time difference that it
     * divides from milliseconds by 1000.
     */
    public static final int MAX_GPS_LOCATION_AGE = 120;
    /**
     * Compared with Location.getAccuracy(); any new location reporting a value above 1000 is
     * discarded by the listener.
     */
    public final static int LOCATION_ACCURACY = 1000;
    /**
     * Both tags are used to look up an already shown dialog fragment, so repeated calls do not
     * stack a second copy.
     */
    public static final String LOGIN_DIALOG_FRAGMENT_TAG = "login";
    public static final String SELECT_VEHICLE_DIALOG_FRAGMENT_TAG = "select_vehicle";
    /**
     * Request codes matched in onActivityResult to tell the map settings screen from the Play
     * Services error dialog.
     */
    private static final int REQUEST_CODE_MAP_SETTINGS = 555;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 551;
    /**
     * Static, so the flag is shared by every instance in the process; it is set and cleared on
     * AsyncTask background threads and gates both hub registration and unregistration.
     */
    protected static boolean isRegisteredHub = false;
    protected String mLicensePlate = "";
    /**
     * doUnbindService unregisters and unbinds only while this is true, and then resets it to
     * false.
     */
    protected boolean mIsBound;
    protected com.evbezo.logisticsapi.Message mAlertMessage;
    protected int mNewMessageSoundId;
    protected int mAlertSoundId;
    /**
     * Makes loginCheck run only once per activity instance, on its first resume that finds Play
     * Services usable.
     */
    protected boolean loginLogicExecuted = false;
    /**
     * Persistent store obtained in onCreate; it holds the tour, the login result, user details and
     * the queue of pending driver data requests.
     */
    protected ONT_DataSource mTDS;
    protected List<Poi> mPois;
    /**
     * Formats the last login time as day.month.year hours:minutes:seconds before it is written to
     * preferences.
     */
    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
    protected ProgressDialog mProgressDialog;
    /**
     * Cleared to 0 on logout together with the tour and the message list.
     */
    protected int mLastMessageId;
    private AlertDialog mPhoneDialog;
    /**
     * Filled from the login result's settings; the phone dialog reads the dispatcher number from
     * it.
     */
    public AppSettings mSettings = new AppSettings();
    private LocationManager mLocationManager;
    /**
     * Returned by getMessages and cleared on logout.
     */
    protected List<com.evbezo.logisticsapi.Message> mLumosMessages;
    /**
     * An ID of 0 is treated as "no tour yet": handlePollResult uses it to detect the first
     * downloaded tour, and onTourChanged dismisses the progress dialog only for a non-zero ID.
     */
    protected Tour mTour;
    protected SoundPool mSoundPool;
    /**
     * Written by onStart, the location listener and the service's location messages;
     * submitDriverDataRequest sends 0,0 when it is null and the locate-me item does nothing with
     * it null.
     */
    protected android.location.Location mCurrentLocation;
    private MenuItem mMessagesMenuItem;
    protected MenuItem mPhoneMenuItem;
    /**
     * Set in onCreate from the screen size class; on large screens the map menu items are never
     * hidden.
     */
    protected boolean mScreenLarge = true;
    static final float DESIRED_ACCURACY = 5.0f;
    private ActionbarLogoModule mActionbarModule;
    private BroadcastReceiver mPowerStatusReceiver;
    /**
     * True when onCreate found Play Services unusable; onStart, onResume and onCreateOptionsMenu
     * check it before using objects that only the full setup creates.
     */
    protected boolean mInstallUpdates = false;
    /**
     * Becomes true after a resume with usable Play Services, so only an instance that already ran
     * normally shows the "needs to close" prompt when Play Services later become unusable.
     */
    private boolean mFirstInstance = false;
    /**
     * Window brightness saved when night mode turns on and restored when it turns off.
     */
    protected float mBrightnessLevel = 1.0f;
    protected BitmapDrawable mActionBarBackground;
    protected boolean mNightMode = false;
    protected LoginResult mLoginResult;
    /**
     * Set when the login or vehicle dialog is shown, even when showing failed, and cleared in
     * onLogin.
     */
    private boolean isLoginDialogVisible;
    protected FeedsFragment mFeedsFragment;
    protected ShipmentListFragment mShipmentsFragment;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private MapFactory mMapFactory;

    /**
     * Toggled by each tap on the locate-me item; only taps made while it is true move the camera.
     */
    protected boolean mLocateMe = true;

    /**
     * Called from handlePollResult only when the new tour asks for a driver acknowledgement;
     * isSameTour is true when the new and previous tour names match ignoring case.
     */
    protected void onTourUpdate(boolean isSameTour, Tour updatedTour) {
    }

    /**
     * Returns null until setUpMapIfNeeded runs inside initializeComponents.
     */
    protected IMapAdapter getMap() {
        return mMap;
    }

    /**
     * The feeds and shipments fragments are created here, once per instance, and the same objects
     * are later placed into the expander container by onNavMenuItemClicked.
     */
    public BaseActivity() {
        mFeedsFragment = new FeedsFragment();
        mLumosMessages = new ArrayList<com.evbezo.logisticsapi.Message>();
        mTour = new Tour();
        mLoginResult = new LoginResult();
        mShipmentsFragment = new ShipmentListFragment();
    }

    /**
     * Null until the service connects and again after it disconnects; most senders check it first,
     * while submitDriverDataRequest relies on its catch-all block.
     */
    protected Messenger mService = null;
    /**
     * Reply channel handed to the service; its handler is created without a looper argument, so
     * messages are handled on the thread that constructs the activity.
     */
    protected final Messenger mMessenger = new Messenger(new PollingHandler());

    /**
     * On connection the client registers first, with replyTo set, so the service knows where to
     * send results, and then polling is started.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                // Registration must reach the service before polling starts, otherwise the first
                // poll results would have no recipient.
                Message msg = Message.obtain(null, PollingService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
                try {
                    // Starting polling here covers the case where loginCheck ran before the
                    // service was connected and skipped its own start message.
                    mService.send(Message.obtain(null, PollingService.MSG_START_POLLING, 0, 0));
                } catch (RemoteException e) {
                    Log.w("BaseActivity loginCheck()", "Start polling message failed.");
                }
            } catch (RemoteException e) {
            }
        }

        // Clearing mService makes later sends skip or fail quietly instead of using a dead binder.
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };
    /**
     * Both objects are created in initNotificationsHubs during onCreate and used by the hub
     * registration tasks.
     */
    private GoogleCloudMessaging gcm;
    private NotificationHub hub;

    /**
     * Runs again after every invalidateOptionsMenu call, which is how visibility changes from
     * changeMapMenuItemsVisibility take effect.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ont_menu, menu);
        getMenuInflater().inflate(R.menu.feed, menu);

        mMessagesMenuItem = menu.findItem(R.id.menu_messages);
        mMessagesMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onNavMenuItemClicked(BaseNavDrawerPopulator.FEED);
                return true;
            }
        });

        mPhoneMenuItem = menu.findItem(R.id.menu_phone);
        // The locate-me and night mode items follow mMapMenuItemsVisible, which is false only on
        // small screens while the expander is open.
        menu.findItem(R.id.menu_locate_me).setVisible(mMapMenuItemsVisible);
        menu.findItem(R.id.menu_locate_me).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // With mLocateMe true the camera zooms to the current location at level 15 over
                // 1000 ms and the flag turns false; the next tap only sets it true again, so the
                // camera moves on every second tap.
                if (mLocateMe) {
                    if (mCurrentLocation != null) {
                        LatLng ll = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                        getMap().animateCamera(UpdateCamera.newZoom().point(ll).zoom(15)
                                .duration(1000));
                    }
                    mLocateMe = false;
                } else {

                    mLocateMe = true;
                }
                return true;
            }
        });

        menu.findItem(R.id.menu_night_mode).setVisible(mMapMenuItemsVisible);

        MenuItem hideCompletedMenuItem = menu.findItem(R.id.menu_recent_stops);
        // The check mark is restored from default preferences, false when the key is absent, so it
        // matches what onOptionsItemSelected last stored.
        hideCompletedMenuItem.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.ONTIME_PREF_HIDE_COMPLETED_STOPS, false));

        // In install-updates mode the drawer and fragments were never set up, so icon updates are
        // skipped.
        if (!mInstallUpdates) {
            updateAppIcon();
            updateMessagesIcons();
        }

        return true;
    }

    /**
     * The custom title hides the warning and close views and shows the white logo as its
     * background.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater()
                .inflate(R.layout.about_dialog, null);
        View titleView = this.getLayoutInflater().inflate(R.layout.alert_dialog_title, null);
        builder.setView(view)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                ).setCustomTitle(titleView);
        titleView.findViewById(R.id.warning).setVisibility(View.GONE);
        titleView.findViewById(R.id.close).setVisibility(View.GONE);

        titleView.findViewById(R.id.img_background).setVisibility(View.VISIBLE);
        ((ImageView) titleView.findViewById(R.id.img_background)).setImageResource(R.drawable.logo_white);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(this.getPackageName(), 0);
            String appName = pm.getApplicationLabel(
                    pInfo.applicationInfo).toString();
            // The staging suffix is added only when the fixed API address string contains the word
            // staging; otherwise it is empty, giving for example "AppLabel Gen. 2.3 Build 45".
            String s = "http://api.dispatch.example/Api5".contains("staging") ? " staging" : "";
            nameView.setText(appName + " Gen. " + pInfo.versionName + " Build " + pInfo.versionCode + s);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView currentUser = (TextView) view.findViewById(R.id.login);

        SharedPreferences appSettings = getSharedPreferences(Constants.ONTIME_PREF_FILE, MODE_PRIVATE);
        // Shows the user name stored in the app preference file, or an empty name when none is
        // stored.
        currentUser.setText(String.format(Locale.US, getString(R.string.current_user), appSettings.getString(Constants.ONTIME_PREF_USER, "")));
        builder.create()
                .show();

    }

    /**
     * Note, text and voice items open dialog fragments bound to the feeds fragment; the
     * hide-completed item is a persisted toggle; anything else goes first to the drawer toggle
     * (the home icon) and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.menu_note) {
            NoteFragment frag = NoteFragment.newInstance("0", this.mFeedsFragment);
            frag.show(getSupportFragmentManager(), "newNote");
            handled = true;
        } else if (item.getItemId() == R.id.menu_text_message) {
            MessageFragment frag = MessageFragment.newInstance(this.mFeedsFragment);
            frag.show(getSupportFragmentManager(), "newMessage");
            handled = true;
        } else if (item.getItemId() == R.id.menu_voice_record) {
            VoiceMessageFragment frag = VoiceMessageFragment.newInstance(this.mFeedsFragment);
            frag.show(getSupportFragmentManager(), "newVoiceMessage");
            handled = true;
        } else if (item.getItemId() == R.id.menu_recent_stops) {
            handled = true;

            // Checkable options menu items are not toggled by the framework, so the check state is
            // flipped here by hand.
            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(Constants.ONTIME_PREF_HIDE_COMPLETED_STOPS, item.isChecked());
            // commit writes synchronously, so a subscriber that reads the preference after the
            // event sees the new value.
            editor.commit();

            // Subscribers get the new hide-completed state directly in the event.
            EventBus.getDefault().post(new StopsVisibilityChangedEvent(item.isChecked()));
        } else if (mDrawerToggle.onOptionsItemSelected(item)) {
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * A successful return from map settings restarts the activity so onCreate builds the map again
     * through a new MapFactory.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MAP_SETTINGS && resultCode == Activity.RESULT_OK){
            restartActivity();
        } else if (requestCode == REQUEST_GOOGLE_PLAY_SERVICES) {
            Log.w(DEBUG_TAG, "onActivityResult:REQUEST_GOOGLE_PLAY_SERVICES,resultCode=" + resultCode + ",data=" + data);
            // A cancelled Play Services dialog leaves the app in install-updates mode and only
            // shows a toast.
            if (Activity.RESULT_CANCELED == resultCode) {
                Toast.makeText(this, "Can not get/update Google Play Services. Sorry, try later.", Toast.LENGTH_LONG).show();
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The whole setup below runs only when Play Services need no update. onStart and onResume
        // check mInstallUpdates before touching the objects created here, and onResume starts the
        // activity again once they are up to date.
        mInstallUpdates = checkGooglePlayServicesUpdateNeeded();
        if (!mInstallUpdates) {
            mMapFactory = new MapFactory(this);

            registerBatteryChanged();
            // Large and extra-large screens are locked to sensor landscape; every other size class
            // is locked to portrait.
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    mScreenLarge = true;
                    break;
                default:
                    mScreenLarge = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Layout inflation comes before drawer and component setup, because both look up views
            // of this activity and the map adapter is created from the same factory.
            mMapFactory.inflateMapLayout(this);

            initializeDrawerNavigation(savedInstanceState);

            initializeComponents();


            // After recreation the wait dialog is shown again; loginCheck, onTourChanged with a
            // tour, a matching poll result or a new message later dismisses it.
            if (savedInstanceState != null) {
                mProgressDialog.show();
            }

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            try {
                // Up to 10 simultaneous streams on the ring stream; if creation or loading throws,
                // mSoundPool or the sound ids stay unset and playSound swallows the resulting
                // exception.
                mSoundPool = new SoundPool(10, AudioManager.STREAM_RING, 0);
                mNewMessageSoundId = mSoundPool.load(this, R.raw.newmessage, 1);
                mAlertSoundId = mSoundPool.load(this, R.raw.alarm, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The data source is a shared instance; registering this activity as route listener
            // routes route-task completion to onRouteTaskFinished.
            mTDS = ONT_DataSource.getInstance(this);
            mTDS.setRouteListener(this);

            // Forces the overflow menu button by clearing the framework's permanent-menu-key flag
            // through reflection; any failure is only printed.
            getOverflowMenu();
            // The notification objects must exist before onLogin tries to register, and binding
            // the service comes last so all state used by the connection callback is ready.
            initNotificationsHubs();
            doBindService();
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current plug state
     * at once. onDestroy unregisters the receiver only if it was registered.
     */
    private void registerBatteryChanged() {
        mPowerStatusReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // EXTRA_PLUGGED is 0 on battery, which lets the screen sleep; AC, USB, any other
                // plug type and a missing extra (-1) all keep it on.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                    setScreenAlwaysOn();
                } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    setScreenAlwaysOn();
                } else if (plugged == 0) {
                    setScreenSleep();
                } else {
                    setScreenAlwaysOn();
                }
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mPowerStatusReceiver, filter);
    }

    private void setScreenAlwaysOn() {
        // Besides keeping the screen on, the window also dismisses the keyguard and turns the
        // screen on while plugged in.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    }

    private void setScreenSleep() {
        // Only KEEP_SCREEN_ON is cleared; the keyguard and turn-on flags added earlier stay set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Shows the login dialog unless one with the same tag already exists; an IllegalStateException
     * from showing after the state was saved is only logged.
     */
    public void showLoginDialog() {
        LoginFragment existingDialog = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_FRAGMENT_TAG);
        if (existingDialog == null) {
            LoginFragment newDialog = new LoginFragment();
            try {
                newDialog.show(getSupportFragmentManager(), LOGIN_DIALOG_FRAGMENT_TAG);
            } catch (java.lang.IllegalStateException ex) {
                Log.e("BaseActivity", "showLoginDialog error:" + ex.getMessage());
            }
        }

        isLoginDialogVisible = true;
    }

    private void showSelectVehicleDialog() {
        showSelectVehicleDialog(null);
    }

    /**
     * A null argument keeps the current mLoginResult, which is what the drawer's change-vehicle
     * entry passes.
     */
    protected void showSelectVehicleDialog(LoginResult aLoginResult) {
        if (aLoginResult != null) {
            mLoginResult = aLoginResult;
        }
        SelectVehicleFragment existingDialog = (SelectVehicleFragment) getSupportFragmentManager().findFragmentByTag(SELECT_VEHICLE_DIALOG_FRAGMENT_TAG);
        if (existingDialog == null) {
            SelectVehicleFragment newDialog = new SelectVehicleFragment();
            try {
                newDialog.show(getSupportFragmentManager(), SELECT_VEHICLE_DIALOG_FRAGMENT_TAG);
            } catch (java.lang.IllegalStateException ex) {
                Log.e("BaseActivity", "showSelectVehicleDialog error:" + ex.getMessage());
            }
        }
        isLoginDialogVisible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mInstallUpdates) {
            Location networkLastLoc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkLastLoc != null) {
                mCurrentLocation = networkLastLoc;
            }
            Location gpsLastLoc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gpsLastLoc != null) {
                mCurrentLocation = gpsLastLoc;
            }

            if (mCurrentLocation != null) {
                onLocationChanged();
            }
        }

    }

    /**
     * An empty or missing account GUID means nobody is logged in and only the login dialog is
     * shown; otherwise the stored tour and login data are restored and polling is started.
     */
    private void loginCheck() {
        SharedPreferences appSettings = getSharedPreferences(Constants.ONTIME_PREF_FILE, 0);
        String accountGUID = appSettings.getString(Constants.ONTIME_USER_GUID, "");
        if (accountGUID == null || accountGUID.isEmpty()) {
            showLoginDialog();
        } else {
            // The stored tour replaces the in-memory one before onTourChanged pushes its shipments
            // to the list.
            mTour = mTDS.getTour();
            onTourChanged();

            LoginResult loginResult = mTDS.getLoginResult();
            if (loginResult != null) {
                mLoginResult = loginResult;
                mSettings.setSettings(loginResult.getSettings());
                mPois = loginResult.getPois();
                onLogin();

                // Asks the service to send the feed again so the restored session shows its
                // messages; without a connected service nothing is sent.
                resendFeed();
            } else {
                mLoginResult = new LoginResult();
            }
            // With no stored login result mPois keeps its previous value, so markers are drawn
            // only from whatever list is already held.
            refreshPOIs();
            // Dismissed here because a logged-in user does not need to wait for the vehicle
            // selection.
            mProgressDialog.dismiss();
            if (mService != null) {
                try {
                    mService.send(Message.obtain(null, PollingService.MSG_START_POLLING, 0, 0));
                } catch (RemoteException e) {
                    Log.w("BaseActivity loginCheck()", "Start polling message failed.");
                }
            }
        }
    }

    /**
     * Sends MSG_RESEND_FEED only when the service is connected; a RemoteException is logged and
     * ignored.
     */
    private void resendFeed() {
        if (mService != null) {
            try {
                mService.send(Message.obtain(null, PollingService.MSG_RESEND_FEED, 0, 0));
            } catch (RemoteException e) {
                Log.w("PollingModule resetMessageId()", "Resetting message id failed.");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mInstallUpdates = checkGooglePlayServicesUpdateNeeded();
        // Play Services were updated after onCreate skipped the setup, so the activity starts
        // again to make it.
        if (!mInstallUpdates && mMapFactory == null) {
            restartActivity();
            return;
        }
        // A modal, non-cancelable prompt whose only button finishes the activity; a fresh instance
        // in install-updates mode shows only the Play Services dialog instead.
        if (mInstallUpdates && mFirstInstance) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("OnTime needs to close. Please restart the application.");
            builder.setCancelable(false);
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseActivity.this.finish();
                }
            });
            builder.create().show();
        }
        if (!mInstallUpdates) {
            mFirstInstance = true;
            // The GPS prompt is shown on every resume while the GPS provider is off.
            if (mLocationManager != null && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            }



            // Guarded by the flag so returning from other screens does not run the login logic
            // again.
            if (!loginLogicExecuted) {
                loginLogicExecuted = true;

                loginCheck();
            }


            if (!mInstallUpdates) {
                updateWorkhoursButton();

            }
        }
    }

    /**
     * Cleans up the location updates, the service binding and the battery receiver; the receiver
     * is null when onCreate skipped setup, hence the check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        doUnbindService();
        // registerReceiver was only called during full setup, and unregistering an unknown
        // receiver throws.
        if (mPowerStatusReceiver != null) {
            unregisterReceiver(mPowerStatusReceiver);
        }
    }

    /**
     * Keeps a reference to the action bar module so login and work-hour changes can reload its
     * image.
     */
    @Override
    protected Collection<ActivityModule> provideModules() {
        Collection<ActivityModule> modules = super.provideModules();
        mActionbarModule = new ActionbarLogoModule();
        modules.add(mActionbarModule);
        return modules;
    }

    /**
     * Creates the wait dialog and the map adapter, then moves the camera to fixed coordinates at
     * zoom 9 as a start view before any location is known.
     */
    private void initializeComponents() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getString(R.string.wait));
        mProgressDialog.setMessage(getString(R.string.vehiclewait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        // A button with a null listener still closes the dialog, which is the only way out since
        // it is not cancelable.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.close),
                (DialogInterface.OnClickListener) null);

        setUpMapIfNeeded();
        // setUpMapIfNeeded must run first, because getMap returns null until the adapter exists.
        getMap().animateCamera(UpdateCamera.newZoom().point(new LatLng(47.3898, 8.515))
                .zoom(9)
                .duration(1000));
        getMap().setZoomControlsEnabled(true);
    }

    /**
     * The reflected field is private framework state; on platforms where it is absent
     * getDeclaredField throws and the catch only prints the trace.
     */
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes opens the system location settings; No finishes the activity.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_need_gps).setCancelable(true)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                finish();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored; only a hint is shown.
        Toast.makeText(this, R.string.back_pressed, Toast.LENGTH_LONG).show();
    }

    // Binds the polling service; implemented by subclasses
    protected abstract void doBindService();

    /**
     * Hook run after mCurrentLocation changes from onStart, the listener or the service.
     */
    protected void onLocationChanged() {
    }

    /**
     * Plays the message and alert sounds, shows one blocking dialog when anything new arrived, and
     * always refreshes the app and message icons.
     */
    protected void onLumosMessagesChanged(boolean isThereNewMessageForMe, boolean isThereNewAlert, final Feed latestMessage) {
        if (isThereNewMessageForMe) {
            playSound(mNewMessageSoundId);
        }
        if (isThereNewAlert) {
            playSound(mAlertSoundId);
        }
        if (isThereNewMessageForMe || isThereNewAlert) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (latestMessage != null) {

                final DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null reference ID becomes 0, so acknowledging a message with refID
                        // "123" sends submitDriverDataRequest(123, 51, "") and marks the message
                        // with status 1.
                        int refId = Integer.parseInt(latestMessage.getRefID() != null ? latestMessage.getRefID() : "0");
                        submitDriverDataRequest(refId, 51, "");
                        latestMessage.setStatus(1);

                    }
                };
                showAlertDialog(latestMessage.getMessage(), latestMessage.getTitle(this), onOkClickListener);
            } else {
                final DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNavMenuItemClicked(BaseNavDrawerPopulator.FEED);
                    }
                };
                // Without a concrete message the generic notice is shown, and OK opens the feed
                // view.
                showAlertDialog(R.string.noti_service_msg, onOkClickListener);
            }
        }
        // Runs even when nothing is new, so read-state changes from a poll still update the icons.
        updateAppIcon();
        updateMessagesIcons();
    }

    /**
     * Called from handlePollResult only with a non-empty list of job request feeds.
     */
    protected void onJobRequestReceived(List<Feed> jobRequestFeed) {
    }

    /**
     * A tour with a non-zero ID ends the wait dialog; the shipment list is refreshed in every
     * case, including with no tour.
     */
    protected void onTourChanged() {
        if (mTour.getID() != 0) {
            mProgressDialog.dismiss();
        }
        mShipmentsFragment.updateShipmentsList(mTour.getShipments());
    }

    /**
     * Returns an empty string when the package info cannot be read.
     */
    public String getAppVersion() {
        PackageManager pm = this.getPackageManager();
        String appVersion = "";
        try {
            PackageInfo pInfo = pm.getPackageInfo(this.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Logs out without reopening login, finishes, asks the service to stop polling and then kills
     * the process, so nothing after killProcess runs.
     */
    public void onExitClick(DialogInterface dialog) {
        dialog.dismiss();
        // onLogout queues the logout request and removes the stored GUID, so the next start shows
        // the login dialog.
        onLogout(false);
        finish();
        try {
            if (mService != null) {
                mService.send(Message.obtain(null, PollingService.MSG_STOP_POLLING, 0, 0));
            }
        } catch (RemoteException e) {
            Log.w(DEBUG_TAG, "onExitClick() Stop polling message failed.");
        }
        // Ends the whole process, including any service running in it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Stores the login result, GUID and login time, applies settings and POIs, and then moves on
     * to vehicle selection; onLogin itself runs only after the vehicle dialog finishes.
     */
    public void onLoginDialogFinished(LoginResult loginResult) {
        mTDS.putLoginResult(loginResult);
        mLoginResult = loginResult;
        SharedPreferences appSettings = getSharedPreferences(Constants.ONTIME_PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putString(Constants.ONTIME_USER_GUID, mLoginResult.getAccountGuid());
        // Saves the current time as text with the formatter declared above.
        editor.putString(Constants.ONTIME_LAST_LOGIN, fmt.print(DateTime.now()));
        editor.commit();
        mSettings.setSettings(loginResult.getSettings());
        mPois = loginResult.getPois();

        refreshPOIs();

        mActionbarModule.reloadImage();
        // Passing the result also sets mLoginResult, which was already set above.
        showSelectVehicleDialog(loginResult);
    }

    public LoginResult getLoginResult() {
        return mLoginResult;
    }

    public FeedsFragment getFeedsFragment() {
        return mFeedsFragment;
    }

    /**
     * Clears the dialog flag, refreshes the work-hours entry and registers for push notifications
     * with the account GUID as the tag.
     */
    protected void onLogin() {
        isLoginDialogVisible = false;
        updateWorkhoursButton();

        registerWithNotificationHubs(mLoginResult.getAccountGuid());
    }

    /**
     * Queues a logout request, forgets the stored GUID and, if the user was logged in, stops
     * polling and wipes the tour, login data, messages and map; hub unregistration runs in every
     * case.
     */
    protected void onLogout(boolean reLogin) {
        if (mFeedsFragment != null) {
            mFeedsFragment.resetLastCustomFeed();
        }
        final int iconRes = (mLoginResult.getLastWorkhourStatus().intValue() != 1) ? R.drawable.clock_red : R.drawable.clock;
        NavigationDrawerHelper.getNavDrawerItem(BaseNavDrawerPopulator.WORKHOURS).setIcon(iconRes);
        // Queued while mLoginResult still carries the GUID, because submitDriverDataRequest drops
        // requests without one.
        submitDriverDataRequest(-1, 130, "logout");
        SharedPreferences appSettings = getSharedPreferences(Constants.ONTIME_PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = appSettings.edit();
        editor.remove(Constants.ONTIME_USER_GUID);
        editor.commit();
        // The wipe runs only for a logged-in result; otherwise only the preference and hub state
        // change.
        if (mLoginResult.isLoggedIn()) {
            try {
                if (mService != null) {
                    mService.send(Message.obtain(null, PollingService.MSG_STOP_POLLING, 0, 0));
                }
            } catch (RemoteException e) {
                Log.w("BaseActivity onLogout()", "Stop polling message failed.");
            }
            mLastMessageId = 0;
            mTour = new Tour();

            try {
                mTDS.eraseTourDB();
                mTDS.eraseLoginInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mLumosMessages != null) {
                mLumosMessages.clear();
            }
            // Clearing the map also removes the POI markers that refreshPOIs added.
            getMap().clear();
            if (reLogin) {
                showLoginDialog();
            }
        }

        // Runs only when the shared flag shows a registration, and then on a background thread.
        unRegisterWithNotificationHubs();
    }


    /**
     * Builds one driver data request with account, position, reference, type, content and time,
     * stores it in the persistent queue and asks the service to send the queue; requests are
     * dropped when the login result has no GUID.
     */
    public void submitDriverDataRequest(int refId, int type, String content) {
        if (mLoginResult.getAccountGuid() == null || mLoginResult.getAccountGuid().isEmpty())
            return;

        DriverDataRequest oneRequest = new DriverDataRequest();
        oneRequest.accountId = mLoginResult.getAccountID();
        oneRequest.accountGUID = mLoginResult.getAccountGuid();
        // Without a known location the request carries 0,0 as its coordinates.
        if (mCurrentLocation == null) {
            oneRequest.lat = 0;
            oneRequest.lng = 0;
        } else {
            oneRequest.lat = mCurrentLocation.getLatitude();
            oneRequest.lng = mCurrentLocation.getLongitude();
        }
        oneRequest.refId = refId;
        oneRequest.type = type;
        oneRequest.content = content;

        oneRequest.timeStamp = FormatUtils.formatDate(System.currentTimeMillis());

        try {
            // The request is stored before the service is told, so a missing service or a
            // RemoteException leaves it in the queue, which onLoginButtonClick checks before
            // logout.
            mTDS.pushDriverDataRequest(oneRequest);
            mService.send(Message.obtain(null, PollingService.MSG_SUBMIT_REQUESTS, 0, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter once; later calls keep the existing one.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = mMapFactory.createAdapter(this);
        }
    }

    /**
     * A logged-in user with queued, unsent requests must confirm logout first; with an empty queue
     * logout happens at once, and a logged-out user gets the login dialog; the method always
     * returns true.
     */
    public boolean onLoginButtonClick() {
        if (mLoginResult.isLoggedIn()) {
            if (mTDS.getDriverDataRequests().size() != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.dialog_messages_not_send)
                        .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onLogout(true);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                onLogout(true);
            }
        } else {
            showLoginDialog();
        }
        return true;
    }


    /**
     * Shows the expander container and, on small screens, hides the map-only menu items; nothing
     * happens when the container has no fragment.
     */
    protected void expandExpander() {
        Fragment expandFragment = getSupportFragmentManager().findFragmentById(R.id.expander_fragment);
        if (expandFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(expandFragment);
            ft.commit();
            changeMapMenuItemsVisibility(false);
        }
    }

    /**
     * Read by onCreateOptionsMenu; changed only through changeMapMenuItemsVisibility.
     */
    private boolean mMapMenuItemsVisible = true;

    protected void collapseExpander() {
        Fragment expandFragment = getSupportFragmentManager().findFragmentById(R.id.expander_fragment);
        if (expandFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(expandFragment);
            ft.commit();
            changeMapMenuItemsVisibility(true);
        }
    }

    /**
     * Walks the view tree and sets the enabled state of every leaf view; ViewGroups themselves are
     * not changed except spinners.
     */
    public void disableEnableControls(boolean enable, View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // A ListView and all its rows are skipped entirely.
            if (vg instanceof ListView) return; // ListViews are left untouched
            for (int i = 0; i < vg.getChildCount(); i++) {
                disableEnableControls(enable, vg.getChildAt(i));
            }
            // A spinner is a ViewGroup, so it is enabled or disabled here after its children.
            if (vg instanceof Spinner) {
                vg.setEnabled(enable);
            }
        } else {
            v.setEnabled(enable);
        }
    }

    /**
     * The dialog is built once and kept in mPhoneDialog, so later calls only show it again.
     */
    public void onPhoneButtonClick(MenuItem menuItem) {
        if (mPhoneDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View phoneDialogView = this.getLayoutInflater()
                    .inflate(R.layout.phone_dialog, null);
            builder.setView(phoneDialogView)
                    .setCancelable(false);
            View titleView = this.getLayoutInflater().inflate(R.layout.alert_dialog_title, null);
            builder.setCustomTitle(titleView);
            mPhoneDialog = builder.create();
            ((TextView) titleView.findViewById(R.id.title)).setText(R.string.phonetitle);
            titleView.findViewById(R.id.warning).setVisibility(View.GONE);
            titleView.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhoneDialog.dismiss();
                }
            });

            phoneDialogView.findViewById(R.id.phonedispatcher).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // Devices without telephony use a Skype URI with the dispatcher number and the
                    // call action.
                    if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        SkypeUtils.initiateSkypeUri(BaseActivity.this, "skype:" + mSettings.getDispatcherPhoneNumber() + "?call");
                    } else {
                        // Do phone call
                        // audio mode
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setSpeakerphoneOn(true);

                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // starts the call there.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + mSettings.getDispatcherPhoneNumber()));
                        v.getContext().startActivity(callIntent);
                    }


                }
            });
            phoneDialogView.findViewById(R.id.phonedial).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // The second button offers free dialling: a Skype URI with a fixed country
                    // prefix, or the dialer with no number.
                    if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        SkypeUtils.initiateSkypeUri(BaseActivity.this, "skype:+41?call");
                    } else {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setSpeakerphoneOn(true);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // A null URI opens the dialer empty.
                        callIntent.setData(null);
                        v.getContext().startActivity(callIntent);
                    }
                }
            });
        }
        mPhoneDialog.show();
    }

    /**
     * The dialog gets the current tour ID, 0 when no tour is loaded, and the current login result.
     */
    public void onWorkhoursButtonClick(MenuItem menuItem) {
        WorkhoursDialog frag = WorkhoursDialog.newInstance(mTour.getID(), mLoginResult);
        frag.show(getSupportFragmentManager(), "Workhours");
    }

    /**
     * Refreshes the work-hours entry and the logo, then stores the current mLoginResult as user
     * details.
     */
    public void updateWorkhours(LoginResult loginResult) {
        updateWorkhoursButton();
        mActionbarModule.reloadImage();
        mTDS.putUserDetails(mLoginResult);
    }

    /**
     * Status 1 (working) gets the normal clock, any other status the red one; for example status 2
     * shows the red clock and the pause title.
     */
    private void updateWorkhoursButton() {

        final int iconRes = (mLoginResult.getLastWorkhourStatus().intValue() != 1) ? R.drawable.clock_red : R.drawable.clock;

        NavigationDrawerHelper.getNavDrawerItem(BaseNavDrawerPopulator.WORKHOURS).setIcon(iconRes);
        updateAppIcon();

        // Titles: 0 stopped, 1 working, 2 pause, any other value stopped.
        switch (mLoginResult.getLastWorkhourStatus()) {
            case 0:
                NavigationDrawerHelper.getNavDrawerItem(BaseNavDrawerPopulator.WORKHOURS).setTitle(R.string.menu_stopped);
                break;
            case 1:
                NavigationDrawerHelper.getNavDrawerItem(BaseNavDrawerPopulator.WORKHOURS).setTitle(R.string.menu_working);
                break;
            case 2:
                NavigationDrawerHelper.getNavDrawerItem(BaseNavDrawerPopulator.WORKHOURS).setTitle(R.string.menu_pause);
                break;
            default:
                NavigationDrawerHelper.getNavDrawerItem(BaseNavDrawerPopulator.WORKHOURS).setTitle(R.string.menu_stopped);
        }


        // The drawer list is rebuilt so the new icon and title become visible.
        updateNavDrawer();
    }

    /**
     * The app icon turns red when the driver is not working or the feeds fragment reports
     * something needing attention.
     */
    private void updateAppIcon() {
        boolean redIcon = mLoginResult.getLastWorkhourStatus().intValue() != 1 || mFeedsFragment.isRedIcon();
        // Only runs on API level 15 and above.
        if (Build.VERSION.SDK_INT > 14) {
            getActionBar().setIcon(redIcon ? R.drawable.app_icon_red : R.drawable.app_icon);

        }
    }

    /**
     * The menu item may not exist yet before the options menu is created; the drawer entry is
     * always updated and the list rebuilt.
     */
    private void updateMessagesIcons() {
        if (mMessagesMenuItem != null)
            mMessagesMenuItem.setIcon(mFeedsFragment.isRedIcon() ? R.drawable.menu_news_red : R.drawable.menu_news);
        NavigationDrawerHelper.getNavDrawerItem(BaseNavDrawerPopulator.FEED).setIcon(mFeedsFragment.isRedIcon() ? R.drawable.news_red : R.drawable.news);
        updateNavDrawer();
    }

    /**
     * Night mode saves the window brightness and sets it to 0.1; day mode restores the saved
     * value, which may be -1 meaning the system default.
     */
    public boolean onNightMode(MenuItem menuItem) {
        if (mNightMode) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = mBrightnessLevel;
            getWindow().setAttributes(lp);
            mNightMode = false;
            menuItem.setTitle(R.string.night_mode);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Saved before overriding so day mode can put back exactly what was set.
            mBrightnessLevel = lp.screenBrightness;
            lp.screenBrightness = 0.1f;
            getWindow().setAttributes(lp);
            mNightMode = true;
            menuItem.setTitle(R.string.day_mode);
        }
        return true;

    }

    /**
     * Delegates to playSound(int), which plays at full volume.
     */
    protected void playSound(int soundId, float minVolume) {
        try {
            playSound(soundId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays once at volume 1 on both channels, priority 1, no loop and normal rate; an unset pool
     * only prints the exception.
     */
    protected void playSound(int soundId) {
        try {
            mSoundPool.play(soundId, 1, 1, 1, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // onLocationChanged can be overriden by extending class(es) if
    // further processing is needed upon receiving a new location

    private LocationListener mLocationListener = new LocationListener() {
        // The first location is always accepted; later ones pass the accuracy, provider and speed
        // checks below before replacing mCurrentLocation.
        public void onLocationChanged(android.location.Location location) {
            try {
                if (mCurrentLocation != null) {
                    // Fixes worse than LOCATION_ACCURACY are dropped, as are non-GPS fixes
                    // arriving less than MAX_GPS_LOCATION_AGE seconds after a GPS fix

                    double deltaT = (location.getTime() - mCurrentLocation.getTime()) / 1000.0;
                    // For example, a network location 30 s after a GPS one is dropped, while one
                    // 130 s later is accepted.
                    if (location.getAccuracy() > LOCATION_ACCURACY ||
                            (!"gps".equalsIgnoreCase(location.getProvider()) &&
                                    "gps".equalsIgnoreCase(mCurrentLocation.getProvider()) && deltaT < MAX_GPS_LOCATION_AGE)) {

                        return;
                    }
                    // A zero time difference skips the speed check to avoid dividing by zero; an
                    // older location gives a negative difference, so its speed is negative and
                    // passes.
                    if (deltaT != 0 && deltaT < MAX_GPS_LOCATION_AGE) {
                        // Figure out if this new location is more than 100 units/sec away from the
                        // last location. 100 is a sanity check to see if the location provider sent a
                        // strangely inaccurate point
                        double v = Utilities.getDistanceBetweenLocations(mCurrentLocation, location);
                        // For example, 1500 units moved in 10 s gives 150 per second, which is
                        // above 100 and the new location is dropped.
                        double relativeDisplacement = v / deltaT;
                        if (relativeDisplacement > 100) {

                            return;
                        }
                    }
                }

                // The accepted location becomes current and the activity hook runs, so subclasses
                // see only filtered positions from this listener.
                mCurrentLocation = location;
                BaseActivity.this.onLocationChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };


    /**
     * Adds one marker per POI, anchored at its left edge and vertical middle, with "street,
     * postcode city" as description; earlier markers are not removed, only onLogout clears the
     * map.
     */
    protected void refreshPOIs() {
        if (mPois != null && mPois.size() > 0) {
            for (Poi poi : mPois) {
                getMap().addMarker(new MarkerBuilder()
                                .position(poi.getLat(), poi.getLng())
                                .title(poi.getName())
                                .icon(getPoiIcon(poi.getType()))
                                .anchor(0.0f, 0.5f)
                                .description(String.format("%s, %s %s", poi.getStreetAddress(), poi.getPostCode(), poi.getCity()))
                );
            }
        }
    }

    /**
     * Maps POI types 1 to 23 to icons; several types share one icon (depot, parking, customs), and
     * type 1 and any unknown type get the generic icon.
     */
    private int getPoiIcon(int type) {
        switch (type) {
            case 1:
                return R.drawable.poi;
            case 2:
                return R.drawable.poi_garage;
            case 3:
                return R.drawable.poi_depot;
            case 4:
                return R.drawable.poi_home;
            case 5:
                return R.drawable.poi_customer;
            case 6:
                return R.drawable.poi_taxi;
            case 7:
                return R.drawable.poi_gas;
            case 8:
                return R.drawable.poi_train;
            case 9:
                return R.drawable.poi_depot;
            case 10:
                return R.drawable.poi_recreation;
            case 11:
                return R.drawable.poi_meeting;
            case 12:
                return R.drawable.poi_parking;
            case 13:
                return R.drawable.poi_parking;
            case 14:
                return R.drawable.poi_wash;
            case 15:
                return R.drawable.poi_construction;
            case 16:
                return R.drawable.poi_first_aid;
            case 17:
                return R.drawable.poi_police;
            case 18:
                return R.drawable.poi_customs;
            case 19:
                return R.drawable.poi_depot;
            case 20:
                return R.drawable.poi_customs;
            case 21:
                return R.drawable.poi_restaurant;
            case 22:
                return R.drawable.poi_cafe;
            case 23:
                return R.drawable.poi_scale;
            default:
                return R.drawable.poi;
        }
    }

    /**
     * Empty; reached both as the route listener callback and through MSG_ROUTES_FINISHED.
     */
    @Override
    public void onRouteTaskFinished() {
    }


    /**
     * Only the first tour of a poll result is used; a changed ID replaces mTour, a first tour also
     * queues a TOUR_DOWNLOADED request, and the feed part is processed in every case.
     */
    private void handlePollResult(PollResult pollResult) {
        boolean firstTour = false;


        // The tours list is used without a null check, so a result without one throws and is
        // logged by PollingHandler.
        List<Tour> tours = pollResult.getTours();
        if (tours.size() > 0) {
            Tour tour = tours.get(0);
            // Example: mTour ID 0 and polled ID 42 means a first tour and a request with content
            // "auto"; mTour 42 and polled 43 swaps the tour without a request.
            if (mTour.getID() != tour.getID()) {
                if (mTour.getID() == 0) firstTour = true;
                if (firstTour) {
                    submitDriverDataRequest(tour.getID(), DriverDataRequest.TOUR_DOWNLOADED, "auto");
                }
                Tour previousTour = mTour;
                mTour = tour;
                if (mTour.mustShowDriverAcknowlegdement()) {
                    // The previous tour is kept only to compare names for the acknowledgement
                    // hook.
                    onTourUpdate(mTour.getName().equalsIgnoreCase(previousTour.getName()), mTour);
                }
                onTourChanged();

                // 1. new tour when one already exists
                // 2. new first tour
                // 3. existing first tour - all already handled
            } else { // We have this tour so dismiss the dialog
                // Same tour as before, so the wait dialog can close without further changes.
                mProgressDialog.dismiss();
            }
        } else if (mTour.getID() == 0) { // An account without tours still needs the tour change handling
            onTourChanged();
        }

        // The latest message for this driver is taken before updateFeeds runs; the unread and
        // alert checks below run after it.
        Feed newMessageOrAlarm = mFeedsFragment.getLatestMessageForMe(pollResult.getFeed());

        mFeedsFragment.updateFeeds(pollResult.getFeed(), mCurrentLocation, mTour.getStops());

        onLumosMessagesChanged(mFeedsFragment.hasUnreadMessagesForMe(pollResult.getFeed()), mFeedsFragment.hasNewAlerts(pollResult.getFeed()), newMessageOrAlarm);


        // Job request feeds go to the hook only when the list is non-null and non-empty.
        List<Feed> newJobRequests = mFeedsFragment.getJobRequests(pollResult.getFeed());
        if (newJobRequests != null && newJobRequests.size() > 0) {
            onJobRequestReceived(newJobRequests);
        }
    }

    /**
     * Starts a new instance of the runtime class, so a subclass restarts as itself rather than as
     * this base class.
     */
    private void restartActivity() {
        finish();
        Intent restartActivity = new Intent(this, getClass());
        startActivity(restartActivity);
    }

    /**
     * Dispatches service messages on the activity's thread: poll results, route completion and
     * location changes; other codes go to Handler's default.
     */
    class PollingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PollingService.MSG_NEW_POLL_RESULT:
                    try {
                        PollResult result = (PollResult) msg.obj;
                        handlePollResult(result);
                    } catch (Exception ex) {
                        // Any exception while handling a poll result is logged, and later results
                        // are still handled.
                        Log.w("BaseActivity. Error handling PollResult", (ex.getMessage() != null) ? ex.getMessage() : "No message");
                    }
                    break;
                case PollingService.MSG_ROUTES_FINISHED:
                    BaseActivity.this.onRouteTaskFinished();
                    break;

                case PollingService.MSG_LOCATION_CHANGED:
                    // Locations from the service replace the current one directly, without the
                    // listener's accuracy and speed filtering.
                    mCurrentLocation = (Location) msg.obj;
                    BaseActivity.this.onLocationChanged();
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    void doUnbindService() {
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister
            if (mService != null) {
                try {
                    // Unregistering before unbinding stops the service from sending results to
                    // this activity's messenger.
                    Message msg = Message.obtain(null, PollingService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Detach our existing connection.
            unbindService(mConnection);
            // Reset only after unbinding, so a repeated call does nothing.
            mIsBound = false;
        }
    }

    /**
     * All alert overloads build a non-cancelable dialog with one OK button; a null listener just
     * closes it.
     */
    public void showAlertDialog(int strResId) {
        showAlertDialog(getResources().getString(strResId));
    }

    public void showAlertDialog(String message) {
        showAlertDialog(message, null);
    }

    /**
     * The listener runs on OK after the dialog closes; onLumosMessagesChanged passes acknowledge
     * or open-feed actions here.
     */
    public void showAlertDialog(String message,
                                DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onClickListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void showAlertDialog(String message, String title,
                                DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, onClickListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void showAlertDialog(int resId,
                                DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onClickListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void showAlertDialog(int resId, int titleResId,
                                DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resId)
                .setCancelable(false)
                .setTitle(titleResId)
                .setPositiveButton(android.R.string.ok, onClickListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Completes the login started in onLoginDialogFinished: onLogin registers notifications, the
     * feed marker is reset and the service is asked to refresh data.
     */
    public void onVehicleSelectDialogFinished(com.evbezo.model.LoginResult loginResult) {
        mLoginResult = loginResult;
        // mLoginResult must be set before onLogin, which reads its GUID and work-hour status.
        onLogin();
        if (mFeedsFragment != null) {
            mFeedsFragment.resetLastCustomFeed();
        }
        try {
            // Without the service yet, its connection starts the polling instead.
            if (mService != null) {
                mService.send(Message.obtain(null, PollingService.MSG_UPDATE_DATA, 0, 0));
            }
        } catch (RemoteException e) {
            Log.w("BaseActivity onVehicleSelectDialogFinished()", "onVehicleSelectDialogFinished failed");
        }
    }

    protected boolean isLoginDialogVisible() {
        return isLoginDialogVisible;
    }

    public String getLicensePlate() {
        return mLicensePlate;
    }

    public abstract void onShipmentsItemClick(Shipment shipment, boolean startRouting);

    public List<com.evbezo.logisticsapi.Message> getMessages() {
        return mLumosMessages;
    }

    /**
     * slide menu item click listener
     */
    private class SlideMenuClickListener implements AdapterView.OnItemClickListener {
        /**
         * Drawer taps run the same code path as menu and startup navigation.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // display view for selected nav drawer item
            int code = (int) mDrawerList.getAdapter().getItemId(position);
            // The adapter's item ID is the navigation code, not the row position.
            onNavMenuItemClicked(code);

            // update selected item, then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            mDrawerLayout.closeDrawer(mDrawerList);
        }


    }

    /**
     * Fills the shared navigation helper, attaches its adapter and click listener, and wires the
     * drawer toggle to the action bar.
     */
    protected void initializeDrawerNavigation(Bundle savedInstanceState) {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.baseview);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // The helper's items are global; updateNavDrawer and the icon updates read them later
        // through getNavDrawerItem.
        NavigationDrawerHelper.populate(new BaseNavDrawerPopulator());

        NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(), NavigationDrawerHelper.getItems());
        mDrawerList.setAdapter(adapter);

        // Listview item click listener
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        // Opening the drawer rebuilds its list so icons and titles are current.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.menu, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }


            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                onNavDrawerOpened();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The up affordance lets the action bar home icon act as the drawer toggle;
        // setHomeButtonEnabled is only called on API level 14 and above.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= 14) {
            getActionBar().setHomeButtonEnabled(true);
        }

        // Only the first creation opens navigation code 0; after recreation the restored fragments
        // are kept.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            onNavMenuItemClicked(0);
        }
    }

    /**
     * Map and feed codes also set the window title; codes that open dialogs or activities leave
     * fragment null and reach the error log below.
     */
    protected void onNavMenuItemClicked(int code) {

        // update the main content by replacing fragments
        Fragment fragment = null;

        // Only the shipments and feed codes put a fragment into the expander. The other codes open dialogs or
        // activities and leave fragment null.
        if (code == BaseNavDrawerPopulator.MAP) {
            // map
            collapseExpander();
            setTitle(NavigationDrawerHelper.getNavDrawerItem(code).getTitle());
        } else if (code == BaseNavDrawerPopulator.FEED) {
            // messages
            fragment = mFeedsFragment;
            expandExpander();
            setTitle(NavigationDrawerHelper.getNavDrawerItem(code).getTitle());
        } else if (code == BaseNavDrawerPopulator.CHANGE_VEHICLE) {
            // Select vehicle
            showSelectVehicleDialog();

        } else if (code == BaseNavDrawerPopulator.MAP_SETTINGS) {
            // Maps settings
            Intent mapSettingsIntent = new Intent(this, MapSettingsActivity.class);
            // The result returns to onActivityResult, which restarts this activity when the
            // settings were confirmed.
            mapSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivityForResult(mapSettingsIntent, REQUEST_CODE_MAP_SETTINGS);
        } else if (code == BaseNavDrawerPopulator.WORKHOURS) {
            // Current status
            onWorkhoursButtonClick(null);
        } else if (code == BaseNavDrawerPopulator.LOGOUT) {
            // Login
            onLoginButtonClick();
        }else if (code == BaseNavDrawerPopulator.SHIPMENTS) {
            // Route
            fragment = mShipmentsFragment;
            expandExpander();
            setTitle(NavigationDrawerHelper.getNavDrawerItem(code).getTitle());
        }


        // Checked separately from the chain above, so the about dialog is opened for the about
        // code in any case.
        if (code == BaseNavDrawerPopulator.ABOUT) {
            showAboutDialog();

        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The same fragment instance created in the constructor is put into the expander each
            // time.
            fragmentManager.beginTransaction().replace(R.id.expander_fragment, fragment).commit();
        } else {
            Log.e("BaseActivity", "Error in creating fragment");
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The toggle is null when onCreate skipped setup, so both callbacks check it.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * A new adapter is built every time, so the list shows the current state of the helper's
     * items.
     */
    protected void updateNavDrawer() {
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(), NavigationDrawerHelper.getItems());
        mDrawerList.setAdapter(adapter);
    }

    protected void onNavDrawerOpened() {
        updateNavDrawer();
    }

    /**
     * Stores the new visibility and invalidates the menu so onCreateOptionsMenu applies it.
     */
    private void changeMapMenuItemsVisibility(boolean visible) {

        if (!mScreenLarge) {  // Map menu items always stay visible on large screens
            mMapMenuItemsVisible = visible;
        } else {
            mMapMenuItemsVisible = true;
        }
        // Rebuilds the options menu, which reads mMapMenuItemsVisible for the locate-me and night
        // mode items.
        this.invalidateOptionsMenu();

    }




    public void setLicensePlate(String licensePlate) {
        this.mLicensePlate = licensePlate;
    }

    private IMapAdapter mMap;
    /**
     * Registers GCMHandler as the receiver of push notifications and creates the GCM client and
     * the notification hub used by the registration tasks.
     */
    private void initNotificationsHubs(){
        NotificationsManager.handleNotifications(this, "YOUR_GCM_SENDER_ID",
                com.evbezo.ontkernel.GCMHandler.class);
        gcm = GoogleCloudMessaging.getInstance(this);
        hub = new NotificationHub("YOUR_NOTIFICATION_HUB_NAME",
                Constants.NOTIFICATION_HUB_CONNECTION_STRING, this);
    }

    /**
     * Registers at most once while the shared flag is false; a failure is logged and leaves the
     * flag false, so the next onLogin tries again.
     */
    private void registerWithNotificationHubs(final String userGuid)
    {
        if (!isRegisteredHub)
            new AsyncTask()
            {
                @Override
                protected Object doInBackground(Object... params) {
                    try {

                        // The GCM registration ID is obtained first because the hub registration
                        // needs it, with the user GUID as the tag.
                        String regid = gcm.register("YOUR_GCM_SENDER_ID");
                        hub.register(regid, userGuid);
                        isRegisteredHub = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("BaseActivity", "registerWithNotificationHubs: error while register:" + e.getMessage());
                    }
                    return null;
                }
            }.execute(null, null, null);
    }

    /**
     * Unregisters GCM and the hub on a background thread; the flag is cleared only when both calls
     * succeed.
     */
    private void unRegisterWithNotificationHubs()
    {
        if (isRegisteredHub)
            new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    gcm.unregister();
                    hub.unregister();
                    isRegisteredHub = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("BaseActivity", "unRegisterWithNotificationHubs: error while unregister:" + e.getMessage());
                }
                return null;
            }
        }.execute(null, null, null);
    }

    public Location getCurrentLocation()
    {
        return mCurrentLocation;
    }

    /**
     * Returns true whenever Play Services are not fully available; a user-recoverable status also
     * shows the platform error dialog, while any other status only returns true.
     */
    boolean checkGooglePlayServicesUpdateNeeded() {
        boolean updateNeeded = false;

        int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);


        // Called from both onCreate and onResume, so the dialog can appear on each of them while
        // the problem remains.
        if (connectionStatusCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
                Log.w(DEBUG_TAG, "checkGooglePlayServicesAvailable, connectionStatusCode=" + connectionStatusCode);
                showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            }
            updateNeeded = true;
        }
        return updateNeeded;
    }

    /**
     * The dialog's result arrives in onActivityResult with the Play Services request code;
     * cancelling finishes the activity, and without a dialog only a toast is shown.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(int errorCode) {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, REQUEST_GOOGLE_PLAY_SERVICES);
        if (dialog == null) {
            Log.e(DEBUG_TAG, "couldn't get GooglePlayServicesUtil.getErrorDialog");
            Toast.makeText(this, "Incompatible version of Google Play Services", Toast.LENGTH_LONG).show();

        } else {
            // Not cancelable by back or outside taps, so the cancel listener runs only when the
            // dialog itself cancels.
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    BaseActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sends the voice message on a background thread with the current account GUID; the API call's
     * result is not used.
     */
    public void submitVoiceMsg(final String voiceMsgPath, final String recipientName, final String title){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // A new API client is created for each submission inside the background task.
                LogisticsAPI5 api = new LogisticsAPI5();
                SubmitVoiceMsgRequest request = new SubmitVoiceMsgRequest(getLoginResult()
                        .getAccountGuid(),recipientName,voiceMsgPath,title);
                api.submitVoiceMsg(request);
                return null;
            }
        };

        task.execute();

    }
}
