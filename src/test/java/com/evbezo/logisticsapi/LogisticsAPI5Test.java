/*
 * Runs the logistics API client against the dispatch server from TestServers: login with right and
 * wrong credentials, polls that return tours and feed items, driver data submissions that change
 * later login and poll answers, and edge cases of job request parsing and stop ordering. setUp
 * obtains the server and a new client before each test. Inside a test the calls must run in order,
 * because later assertions depend on what earlier calls sent to the server.
 */
package com.evbezo.logisticsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evbezo.TestServers;
import com.evbezo.model.Feed;
import com.evbezo.model.LoginResult;
import com.evbezo.model.PollResult;
import com.evbezo.ontkernel.DriverDataRequest;

import static org.junit.Assert.assertNull;

import java.util.Date;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class LogisticsAPI5Test {
    /**
     * Kept so the logo check can compare against the server's base URL.
     */
    private DispatchServer mServer;
    private LogisticsAPI5 mApi;

    @Before
    public void setUp() throws Exception {
        mServer = TestServers.dispatch();
        mApi = new LogisticsAPI5();
    }

    @Test
    public void loginChecksTheCredentials() {
        LoginResult ok = mApi.Login("anna", "taxi", "1.0");
        assertTrue(ok.isSuccess());
        assertTrue(ok.isLoggedIn());
        assertEquals("6f1d2c3a-0101-4e5f-9a7b-000000000101", ok.getAccountGuid());
        assertEquals(2, ok.getVehicles().size());
        assertEquals("ZH 123456", ok.getVehicles().get(0).getLicensePlate());
        assertEquals("DispatcherPhone", ok.getSettings().get(0).getName());
        assertEquals(6, ok.getPois().get(0).getType());
        // Profile logo URLs come back as absolute URLs that begin with the server's base URL.
        assertTrue(ok.getProfiles().get(0).getLogo().startsWith(mServer.baseUrl()));

        LoginResult wrong = mApi.Login("anna", "wrong", "1.0");
        assertFalse(wrong.isSuccess());
        // A wrong password gives success false and the LOGIN_FAILED error value rather than an
        // exception.
        assertEquals(LoginResult.ErrorTypes.LOGIN_FAILED.getValue(), wrong.getErrorType());
    }

    @Test
    public void pollBringsTheTourAndEachFeedItemOnce() {
        LoginResult login = mApi.Login("anna", "taxi", "1.0");
        // Polling with 0 as the fourth argument returns tour 5000 with two shipments and feed item
        // 9001.
        PollResult first = mApi.Poll(login.getAccountID(), login.getAccountGuid(), 47.37, 8.54, 0, false);
        assertEquals(5000, first.getTours().get(0).getID());
        assertEquals(2, first.getTours().get(0).getShipments().size());
        assertEquals(1, first.getFeed().size());
        assertEquals(9001, first.getFeed().get(0).getID());

        // Polling again with 5000 returns neither the tour nor the feed item.
        PollResult second = mApi.Poll(login.getAccountID(), login.getAccountGuid(), 47.37, 8.54, 5000, false);
        assertTrue(second.getTours().isEmpty());
        assertTrue(second.getFeed().isEmpty());

        // With the last flag true the same call returns the feed item again.
        PollResult resent = mApi.Poll(login.getAccountID(), login.getAccountGuid(), 47.37, 8.54, 5000, true);
        assertEquals(1, resent.getFeed().size());
    }

    @Test
    public void submittedRequestsChangeWhatTheServerHandsOut() {
        LoginResult login = mApi.Login("anna", "taxi", "1.0");
        // Status starts at 0; a type 60 request with content START returns result 0, and the next
        // login reports 1.
        assertEquals(0, login.getLastWorkhourStatus().intValue());
        assertEquals(0, mApi.SubmitDriverData(request(login, 60, 5000, "START")).getResult());
        assertEquals(1, mApi.Login("anna", "taxi", "1.0").getLastWorkhourStatus().intValue());

        // After a type 30 request with ref id 12, the next poll returns tour 5001 with a different
        // vehicle, with 0, 0 as coordinates.
        mApi.SubmitDriverData(request(login, 30, 12, ""));
        PollResult poll = mApi.Poll(login.getAccountID(), login.getAccountGuid(), 0, 0, 5000, false);
        assertEquals(5001, poll.getTours().get(0).getID());
        assertEquals("ZH 654321", poll.getTours().get(0).getVehicle().getLicensePlate());

        DriverDataRequest stranger = request(login, 60, 0, "STOP");
        // With a GUID the server does not know, the result is above 0.
        stranger.accountGUID = "unknown";
        assertTrue(mApi.SubmitDriverData(stranger).getResult() > 0);
    }

    @Test
    public void partialJobRequestsAndUntimedStopsAreHandled() {
        Feed empty = new Feed();
        empty.setType(Feed.TYPE_JOB_REQUEST);
        // A job request feed with no message gives null; with "{}" it gives a request whose
        // location is null.
        assertNull(PollResultMessage.createJobRequest(empty));
        Feed noPickup = new Feed();
        noPickup.setType(Feed.TYPE_JOB_REQUEST);
        noPickup.setMessage("{}");
        noPickup.setTimeStamp(new Date());
        assertNull(PollResultMessage.createJobRequest(noPickup).getLocation());

        Stop timed = new Stop();
        timed.setRefTime(DateTime.now().plusHours(1));
        Stop untimed = new Stop();
        StopPickupTimeComparator order = new StopPickupTimeComparator();
        // A stop with a ref time sorts before one without, in both argument orders, so the
        // comparator gives opposite signs.
        assertEquals(-1, order.compare(timed, untimed));
        assertEquals(1, order.compare(untimed, timed));
    }

    /**
     * Copies the login's account id and GUID so the server matches the request to that account.
     */
    private static DriverDataRequest request(LoginResult login, int type, int refId, String content) {
        DriverDataRequest r = new DriverDataRequest();
        r.accountId = login.getAccountID();
        r.accountGUID = login.getAccountGuid();
        r.type = type;
        r.refId = refId;
        r.content = content;
        return r;
    }
}
