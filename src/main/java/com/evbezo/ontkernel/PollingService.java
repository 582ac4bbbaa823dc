package com.evbezo.ontkernel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evbezo.background_workers.RouteToStopListener;
import com.evbezo.logisticsapi.LogisticsAPI5;
import com.evbezo.logisticsapi.SubmitDriverDataResult;
import com.evbezo.logisticsapi.Utilities;
import com.evbezo.model.LoginResult;
import com.evbezo.model.PollResult;
import com.evbezo.model.Stop;
import com.evbezo.model.StopSortOrderComparator;
import com.evbezo.model.Tour;
import com.evbezo.ontkernel.stat.PhoneStatsAlarmReceiver;
import com.evbezo.ontkernel.tour_db.ONT_DataSource;
import com.evbezo.utils.Constants;
import com.evbezo.utils.FormatUtils;
import com.evbezo.utils.GeoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Abstract foreground service that tracks location, polls the server, uploads queued driver data
 * and forwards results to clients registered through its Messenger. Subclasses only supply the
 * intent the notification opens.
 */
public abstract class PollingService extends Service implements RouteToStopListener {
  final static public String tag = PollingService.class.getSimpleName();
  /** Keeps track of all current registered clients. */
  static ArrayList<Messenger> sClients = new ArrayList<Messenger>();
  // List Messages to be used by Messenger and Handler
  /** Command to the service to register a client, receiving callbacks
   * from the service.  The Message's replyTo field must be a Messenger of
   * the client where callbacks should be sent.
   */
  public static final int MSG_REGISTER_CLIENT = 1;
  /**
   * Command to the service to unregister a client, or stop receiving callbacks
   * from the service.  The Message's replyTo field must be a Messenger of
   * the client as previously given with MSG_REGISTER_CLIENT.
   */
  public static final int MSG_UNREGISTER_CLIENT = 2;
  /**
   * Sent to the registered clients when there is a new poll result.
   */
  public static final int MSG_NEW_POLL_RESULT = 3;
  public static final int MSG_START_POLLING = 4;
  public static final int MSG_STOP_POLLING = 5;
  public static final int MSG_SUBMIT_REQUESTS = 6;
  public static final int MSG_RESEND_FEED = 7;
  public static final int MSG_ROUTES_FINISHED = 8;
  public static final int MSG_UPDATE_DATA = 9;
  public static final int MSG_LOCATION_CHANGED = 10;
  public static final int MSG_UPDATE_DATA_FROM_GCM = 11;
  public static final int MSG_MOVE_APP_TO_FOREGROUND = 12;
  /**
   * 0 is idle, 1 is new feed and 2 is tour loaded. It picks both the icon set and the text in
   * getNotification.
   */
  protected static int sStatus = 0; // To show the right notification
  private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
  private static final BlockingQueue<Runnable> mSubmitDriverDataQueue = new LinkedBlockingQueue<Runnable>();
  private static final BlockingQueue<Runnable> mPollingQueue = new LinkedBlockingQueue<Runnable>();
  /**
   * Both pools have a fixed size equal to the core count and an unbounded queue, so extra tasks
   * wait rather than being rejected.
   */
  private static final ThreadPoolExecutor mSubmitDriverDataThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, Constants.KEEP_ALIVE_TIME, Constants.KEEP_ALIVE_TIME_UNIT, mSubmitDriverDataQueue);
  private static final ThreadPoolExecutor mPollingThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, Constants.KEEP_ALIVE_TIME, Constants.KEEP_ALIVE_TIME_UNIT, mPollingQueue);
  private static final int NOTIFICATION_ID = 1234;
  protected final boolean mShouldUpdateTour = true;
  /**
   * Others
   */
  protected ONT_DataSource mTDS;
  private int mNotificationId = 0;
  private boolean mResendFeed = false;
  /**
   * GPS tracking
   */
  private boolean mFastTracking = true;
  private List<Location> mLastNPolls = new ArrayList<Location>();
  private Tour mTour = null;
  private List<CachedLocation> mCachedLocations = new ArrayList<CachedLocation>();
  private LocationManager mLocationManager;
  private Location mCurrentLocation;
  private long mLastPollingTime = 0;
  private LocationListener mLocationListener = new LocationListener() {
    public void onLocationChanged(Location newLocation) {
      try {
        if (mCurrentLocation != null) {
          // dt is in seconds. Location times are in milliseconds.
          double dt = (newLocation.getTime() - mCurrentLocation.getTime()) / 1000.0;
          // Drop fixes with accuracy worse than 1000, and drop non-GPS fixes that arrive within
          // 180 s of a GPS fix, so a coarse network fix cannot replace a recent GPS one.
          if ((newLocation.getAccuracy() > Constants.LOCATION_ACCURACY) ||
              ((!LocationManager.GPS_PROVIDER.equalsIgnoreCase(newLocation.getProvider())) &&
                  LocationManager.GPS_PROVIDER.equalsIgnoreCase(mCurrentLocation.getProvider()) &&
                  (dt < Constants.MAX_GPS_LOCATION_AGE))) {
            return;
          }
          // Mistake check
          if (dt != 0 && dt < (60 * 3)) {
            double distance = Utilities
                .getDistanceBetweenLocations(mCurrentLocation, newLocation);
            // 360 km/h
            if (distance / dt > 100) {
              return;
            }
          }
        }
        if (newLocation != null) {
          long currentTimeStamp = System.currentTimeMillis();
          // Defaults are 30 m / 10 s for GPS and 120 m / 30 s for network. In slow tracking the
          // displacement becomes 90 m for either provider, but the time limit stays.
          float minDisplacementM = 30;
          long minTimePassedMilis = 10000L;
          if (LocationManager.NETWORK_PROVIDER.equalsIgnoreCase(newLocation.getProvider())) {
            minDisplacementM = 120;
            minTimePassedMilis = 30000L;
          }
          // Every fix that passes the filters is added here, even one that does not trigger a
          // poll. amIRestingCheck prunes the list.
          mLastNPolls.add(newLocation);
          amIRestingCheck();
          minDisplacementM = (mFastTracking) ? minDisplacementM : 90;
          // The first fix is always accepted. Later fixes need both the displacement and the time
          // gap.
          if (mCurrentLocation == null || (newLocation.distanceTo(mCurrentLocation) > minDisplacementM &&
              (currentTimeStamp - mLastPollingTime) > minTimePassedMilis)) {
            mCurrentLocation = newLocation;
            mLastPollingTime = currentTimeStamp;
            mPollingThreadPool.execute(new PollingRunnable());
            notifyNewLocation(newLocation);
          }
        }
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
  private PhoneStatsAlarmReceiver mAlarmReceiver = new PhoneStatsAlarmReceiver();
  /**
   * Handler of incoming messages from clients.
   */
  final Handler mHandler = new IncomingHandler();

  /**
   * Target we publish for clients to send messages to IncomingHandler.
   */
  final Messenger mMessenger = new Messenger(mHandler);

  public PollingService() {
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mTDS = ONT_DataSource.getInstance(this);
    mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    try {
      requestLocationUpdate(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A failure in location setup is swallowed above, so the service still goes foreground.
    startForeground(NOTIFICATION_ID, getNotification(true));
  }

  private void requestLocationUpdate(boolean useFastTrackingFrequency) {
    long minTimeMillis = Constants.LOCATION_UPDATE_MILLIS_SLOW;
    if (useFastTrackingFrequency) {
      // 180000 ms / 6 = 30000 ms in fast mode, and 3 minutes otherwise.
      minTimeMillis = minTimeMillis / 6;
    }
    try {
      if (mLocationManager != null) {
        // Remove first so the listener is not registered twice with the old interval.
        mLocationManager.removeUpdates(mLocationListener);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillis, 30, mLocationListener);
    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMillis, 30, mLocationListener);
  }

  private Notification getNotification(boolean hasConnection) {
    int smallIconResourceId = R.drawable.app_icon;
    if (sStatus == 0) {
      smallIconResourceId = mNotificationId == 0 ? R.drawable.app_icon : R.drawable.app_icon_1;
    } else {
      smallIconResourceId = mNotificationId == 0 ? R.drawable.icon_new : R.drawable.icon_new_1;
    }
    String text = getString(R.string.noti_service_text);
    switch (sStatus) {
      case 0:
        text = getString(R.string.noti_service_text);
        break;
      case 1:
        text = getString(R.string.noti_service_msg);
        break;
      case 2:
        text = getString(R.string.noti_service_tour);
        break;
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setSmallIcon(hasConnection ? smallIconResourceId : R.drawable.app_icon_no_internet)
        .setContentTitle(getString(R.string.noti_service_title) + (mFastTracking ? "..." : "."))
        .setContentText(hasConnection ? text : getString(R.string.noti_no_connection)).setOngoing(true).setWhen(System.currentTimeMillis());
    // Alternates 0 and 1 on each build, so consecutive notifications switch between the two icons
    // of a set.
    mNotificationId = (mNotificationId + 1) % 2;
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, provideResumeAppIntent(), 0);
    builder.setContentIntent(contentIntent);
    return builder.build();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The action must be the string "11", the decimal form of MSG_UPDATE_DATA_FROM_GCM. With
    // START_STICKY a restart can deliver a null intent, hence the null check.
    if (intent != null && intent.getAction() != null && intent.getAction().equals("" + MSG_UPDATE_DATA_FROM_GCM)) {
      try {
        mMessenger.send(Message.obtain(null, MSG_UPDATE_DATA_FROM_GCM, 0, 0));
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mMessenger.getBinder();
  }

  public abstract Intent provideResumeAppIntent();

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mLocationManager != null) {
      mLocationManager.removeUpdates(mLocationListener);
    }
    // No polls or stats alarms outlive the service; a client that binds again starts them.
    mHandler.removeMessages(MSG_START_POLLING);
    mAlarmReceiver.cancelAlarm(getApplicationContext());
    stopSelf();
  }

  /**
   * Check if there is new data and download
   */
  private void runPolling() {
    boolean hasInternetConnection = true;
    LoginResult loginResult = mTDS.getLoginResult();
    int tourID = mTDS.getTourId();
    if (loginResult != null) {
      LogisticsAPI5 logisticsAPI5 = new LogisticsAPI5();
      // Snapshot the flag before the call. It is cleared only after the poll request has been
      // made.
      boolean resendFeed = mResendFeed;
      PollResult result;
      CachedLocation cacheLoc = null;
      if (mCurrentLocation != null) {
        cacheLoc = new CachedLocation();
        cacheLoc.lat = mCurrentLocation.getLatitude();
        cacheLoc.lng = mCurrentLocation.getLongitude();
        cacheLoc.time = System.currentTimeMillis();
        result = logisticsAPI5.Poll(loginResult.getAccountID(), loginResult.getAccountGuid(), cacheLoc.lat, cacheLoc.lng, tourID, resendFeed);
      } else {
        // Without a fix, 0,0 is sent as the position.
        result = logisticsAPI5.Poll(loginResult.getAccountID(), loginResult.getAccountGuid(), 0, 0, tourID, resendFeed);
      }
      if (resendFeed) {
        mResendFeed = false;
      }
      if (result != null) {
        if (result.getTours() != null && result.getTours().size() > 0) {
          // Take the first trip only
          mTour = result.getTours().get(0);
          // Ordering the stops according to their order!!
          Collections.sort(mTour.getStops(), new StopSortOrderComparator());
          // Mark the first and last stop when they have no tasks
          if (mTour.getStops().size() > 0) {
            Stop firstStop = mTour.getStops().get(0);
            if (!firstStop.hasTasks()) {
              firstStop.setFirstLastStop(true);
            }
            Stop lastStop = mTour.getStops().get(mTour.getStops().size() - 1);
            if (!lastStop.hasTasks()) {
              lastStop.setFirstLastStop(true);
            }
          }
          // Notify Tour
          notifyNewPollResult(result);
          // Create directions
          mTour.startDirectionsToStops(this);
          // Routes are saved later, in onRouteTaskFinished, once startDirectionsToStops completes.
          mTDS.updateTour(mTour, mShouldUpdateTour);
          // For notification
          sStatus = 2;
        } else {
          // No tours
          notifyNewPollResult(result);
        }
        if (result.getFeed() != null && result.getFeed().size() > 0) {
          mResendFeed = false;
          // Set after the tour branch, so a new feed takes precedence over status 2.
          sStatus = 1;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, getNotification(true));
        if (mCachedLocations != null && mCachedLocations.size() > 0) {
          submitCachedLocations(loginResult);
        }
      } else {
        // Internet connection issues
        hasInternetConnection = false;
        // Only a poll that carried a position leaves a cached location.
        if (cacheLoc != null) {
          synchronized (this) {
            mCachedLocations.add(cacheLoc);
          }
        }
        try {
          NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
          notificationManager.notify(NOTIFICATION_ID, getNotification(false));
          Message newMsg = Message.obtain();
          newMsg.what = MSG_START_POLLING;
          // Retry in 30 s. The delayed MSG_START_POLLING also re-arms the 3-minute cycle.
          mHandler.sendMessageDelayed(newMsg, Constants.POLL_RETRY_AFTER_FAIL);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // This stays true when there is no login result, so queued requests are still submitted.
    if (hasInternetConnection) {
      // Also submit activity changes
      submitDriverDataRequests();
    }
  }

  // Synchronized with the poll that adds a location, so none is added mid-upload and cleared unsent.
  private synchronized void submitCachedLocations(LoginResult loginResult) {
    LogisticsAPI5 logisticsAPI5 = new LogisticsAPI5();
    DriverDataRequest ddr = new DriverDataRequest();
    ddr.accountGUID = loginResult.getAccountGuid();
    ddr.accountId = loginResult.getAccountID();
    ddr.type = 186;
    StringBuilder sb = new StringBuilder();
    // Builds {"CachedLocations":[...]} from CachedLocation.toString, comma-separated.
    sb.append("{\"CachedLocations\":[");
    for (int i = 0; i < mCachedLocations.size(); i++) {
      sb.append(mCachedLocations.get(i));
      if (i < mCachedLocations.size() - 1) {
        sb.append(",");
      }
    }
    sb.append("]}");
    ddr.content = sb.toString();
    SubmitDriverDataResult activityChangeResult = logisticsAPI5.SubmitDriverData(ddr);
    // A result of 0 or less counts as accepted. Otherwise the cache is kept and sent again after
    // the next successful poll.
    if (activityChangeResult != null && activityChangeResult.getResult() <= 0) {
      mCachedLocations.clear();
    }
  }

  /**
   * Notify the activity that we have new data so that it can update the list of jobs
   */
  private void notifyNewPollResult(PollResult result) {
    for (int i = sClients.size() - 1; i >= 0; i--) {
      try {
        Message msg = Message.obtain(null, MSG_NEW_POLL_RESULT, 0, 0);
        msg.obj = result;
        sClients.get(i).send(msg);
      } catch (RemoteException e) {
        // The client is dead.  Remove it from the list;
        // we are going through the list from back to front
        // so this is safe to do inside the loop.
        sClients.remove(i);
      }
    }
  }

  /**
   * Notify the activity/main fragment that we have new location
   */
  private void notifyNewLocation(Location location) {
    for (int i = sClients.size() - 1; i >= 0; i--) {
      try {
        Message msg = Message.obtain(null, MSG_LOCATION_CHANGED, 0, 0);
        msg.obj = location;
        sClients.get(i).send(msg);
      } catch (RemoteException e) {
        // The client is dead.  Remove it from the list;
        // we are going through the list from back to front
        // so this is safe to do inside the loop.
        sClients.remove(i);
      }
    }
  }

  /**
   * Upload activities
   */
  private synchronized void submitDriverDataRequests() {
    LogisticsAPI5 logisticsAPI5 = new LogisticsAPI5();
    List<DriverDataRequest> requests = mTDS.getDriverDataRequests();
    for (int i = 0; i < requests.size(); i++) {
      try {
        DriverDataRequest ddr = requests.get(i);
        if (ddr.accountGUID != null && !ddr.accountGUID.isEmpty()) {
          SubmitDriverDataResult result = logisticsAPI5.SubmitDriverData(ddr);
          if (result != null && result.getResult() <= 0) {

            // These two types schedule a poll 2 s after they are accepted.
            if (ddr.type == DriverDataRequest.SELECT_VEHICLE || ddr.type == DriverDataRequest.CHANGE_TOUR) {
              Message newMsg = Message.obtain();
              newMsg.what = MSG_START_POLLING;
              mHandler.sendMessageDelayed(newMsg, 2000L);
            }
            mTDS.removeDDR(ddr.getDbID());
          }
        } else {
          // Records without an account GUID are discarded so they are not retried forever.
          mTDS.removeDDR(ddr.getDbID());
          Log.w("Polling Service SDD", "Account GUID is null or empty in the DB");
        }
      } catch (Exception e) {
        // A failing record stays in the DB and the loop continues with the next one.
        Log.w("PollingService: submitDriverDataRequests failed. ", e.getMessage());
      }
    }
  }

  /**
   * Called when directions finish. It reads the mTour set in runPolling.
   */
  @Override
  public void onRouteTaskFinished() {
    notifyRoutesFinished();
    // Save all routes to ONT_DB
    for (Stop currentStop : mTour.getStops()) {
      mTDS.updateStopRoutes(currentStop);
    }
  }

  /**
   * Notify the activity that routes are calculated so that it can update map pins
   */
  private void notifyRoutesFinished() {
    for (int i = sClients.size() - 1; i >= 0; i--) {
      try {
        Message msg = Message.obtain(null, MSG_ROUTES_FINISHED, 0, 0);
        sClients.get(i).send(msg);
      } catch (RemoteException e) {
        // The client is dead.  Remove it from the list;
        // we are going through the list from back to front
        // so this is safe to do inside the loop.
        sClients.remove(i);
      }
    }
  }

  /**
   * Make sure we get accurate GPS coordinates. Increase the frequency of updates if the driver is moving.
   * Lower if they are not moving to reduce the battery drain.
   */
  private void amIRestingCheck() {
    try {
      // No accepted fix for 15 minutes switches to slow tracking.
      if (mCurrentLocation != null && (System.currentTimeMillis() - mCurrentLocation.getTime()) > Constants.LOCATION_NOT_CHANGED_GOSLOW_MILIS && mFastTracking) {
        mFastTracking = false;
        // Update tracking frequency
        requestLocationUpdate(false);
      } else if (mLastNPolls != null && mLastNPolls.size() >= 2) {
        // Keep only fixes from the last 15 minutes.
        List<Location> lastNPollsNew = new ArrayList<Location>();
        for (Location location : mLastNPolls) {
          if ((System.currentTimeMillis() - location.getTime()) < Constants.LOCATION_NOT_CHANGED_GOSLOW_MILIS) {
            lastNPollsNew.add(location);
          }
        }
        mLastNPolls = lastNPollsNew;
        if (mLastNPolls != null && mLastNPolls.size() >= 2) {
          if (mFastTracking) {
            // Get the time when I should reset the list
            // Get timestamps
            long timeStamp1 = mLastNPolls.get(0).getTime();
            long timeStamp2 = mLastNPolls.get(mLastNPolls.size() - 1).getTime();
            // In fast mode, decide only once the kept fixes span at least 7.5 minutes.
            if ((timeStamp2 - timeStamp1) < (1000 * 60 * 7.5)) {
              return;
            }
          }
          // The sentinels lie outside any valid latitude or longitude, so the first fix sets all
          // four bounds.
          double maxLat = -99999, minLat = 99999, maxLng = -99999, minLng = 99999;
          for (Location location : mLastNPolls) {
            if (location.getLatitude() > maxLat) {
              maxLat = location.getLatitude();
            }
            if (location.getLatitude() < minLat) {
              minLat = location.getLatitude();
            }
            if (location.getLongitude() > maxLng) {
              maxLng = location.getLongitude();
            }
            if (location.getLongitude() < minLng) {
              minLng = location.getLongitude();
            }
          }
          // Diagonal of the bounding box of recent fixes. Below 150 counts as resting.
          int distance = (int) GeoHelper.EuclideanDistance(maxLat, minLng, minLat, maxLng);
          boolean resting = false;
          if (distance < Constants.LOCATION_NOT_CHANGED_GOSLOW_METERS) {
            resting = true;
          }
          if (resting && mFastTracking) {
            mFastTracking = false;
            // Update tracking frequency
            requestLocationUpdate(false);
          } else if (!resting && !mFastTracking) {
            mFastTracking = true;
            // Update tracking frequency
            requestLocationUpdate(true);
          }
        }
      }
    } catch (Exception e) {
      Log.w("PollingService: amIResting failed. ", e.getMessage());
    }
  }

  /**
   * Move the app from the background to the foreground
   */
  private void moveAppToForeground() {
    String packageName = getPackageName();
    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  private class SubmitDriverDataRunnable implements Runnable {

    @Override
    public void run() {
      // Background priority keeps network work from competing with the UI thread.
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      submitDriverDataRequests();
    }
  }

  private class PollingRunnable implements Runnable {
    public boolean isMoveAppToForeground;

    public PollingRunnable() {
      isMoveAppToForeground = false;
    }

    public PollingRunnable(boolean value) {
      isMoveAppToForeground = value;
    }

    @Override
    public void run() {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      if (isMoveAppToForeground) {
        // Posted to mHandler so moveAppToForeground runs on the handler's thread, not the pool
        // thread.
        mHandler.obtainMessage(PollingService.MSG_MOVE_APP_TO_FOREGROUND).sendToTarget();
      }
      runPolling();
    }
  }

  // Handler of incoming messages from clients.
  class IncomingHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_REGISTER_CLIENT:
          // No duplicate check is made, so a client registered twice gets each message twice.
          sClients.add(msg.replyTo);
          break;
        case MSG_UNREGISTER_CLIENT:
          sClients.remove(msg.replyTo);
          break;
        case MSG_NEW_POLL_RESULT:
          for (int i = sClients.size() - 1; i >= 0; i--) {
            try {
              sClients.get(i).send(Message.obtain(null, MSG_NEW_POLL_RESULT, 0, 0));
            } catch (RemoteException e) {
              // The client is dead.  Remove it from the list;
              // we are going through the list from back to front
              // so this is safe to do inside the loop.
              sClients.remove(i);
            }
          }
          break;
        case MSG_START_POLLING:
          mAlarmReceiver.setAlarm(getApplicationContext());
          // Set automatic polling on again
          // Remove any previous messages from queue
          removeMessages(MSG_START_POLLING);
          Message newMsg = obtainMessage();
          try {
            amIRestingCheck();
            mPollingThreadPool.execute(new PollingRunnable());
            newMsg.what = msg.what;
          } catch (Exception e) {
          }
          this.sendMessageDelayed(newMsg, Constants.IF_NO_LOCATION_POLLING_MILLIS);
          break;
        case MSG_STOP_POLLING:
          // Stop the polling service alarm
          mAlarmReceiver.cancelAlarm(getApplicationContext());
          // Remove any pending polling requests
          removeMessages(MSG_START_POLLING);
          break;
        case MSG_SUBMIT_REQUESTS:
          mSubmitDriverDataThreadPool.execute(new SubmitDriverDataRunnable());
          break;
        case MSG_RESEND_FEED:
          // Falls through on purpose, so a resend request also triggers a poll.
          mResendFeed = true;
        case MSG_UPDATE_DATA:
          mPollingThreadPool.execute(new PollingRunnable());
          break;
        case MSG_UPDATE_DATA_FROM_GCM:
          mPollingThreadPool.execute(new PollingRunnable(true));
          break;
        case MSG_MOVE_APP_TO_FOREGROUND:
          moveAppToForeground();
          break;
        default:
          super.handleMessage(msg);
      }
    }
  }

  /**
   * Serialized as a JSON object, with Lat and Lng written as strings.
   */
  public class CachedLocation {
    public double lat;
    public double lng;
    public long time;

    @Override
    public String toString() {
      return "{\"TimeDate\":\"" + FormatUtils.formatDate(time) +
          "\", \"Lat\":\"" + lat + "\", \"Lng\":\"" + lng + "\"}";
    }
  }
}
