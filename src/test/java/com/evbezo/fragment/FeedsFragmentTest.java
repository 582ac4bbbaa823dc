/*
 * Checks how the feeds fragment merges polled feed items into its list, hands out the newest
 * unread message and the job requests, tells about alerts, and picks its icon colour, plus how a
 * feed item reports its age as a distance. Each test builds Feed objects with the feed helper,
 * which dates them some minutes before now, and passes them through the one fragment field. The
 * merged list is read back from the fragment's mFeeds field by reflection.
 */
package com.evbezo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.evbezo.model.Feed;
import com.evbezo.model.Stop;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedsFragmentTest {
    /**
     * JUnit makes a new instance of the class for each test method, so each test starts with a
     * fresh fragment and whatever it remembers between calls starts empty.
     */
    private final FeedsFragment mFragment = new FeedsFragment();

    @Test
    public void mergeUpdatesKnownItemsKeepsOrderAndDropsArchivedAndJobRequests() {
        // The item is five minutes old with status 0; the echo below differs in id, status and the
        // case of its message, yet the assertions expect it to be merged into this object.
        Feed mine = feed(0, 2, "Bin unterwegs", 5);
        mFragment.onNewFeedInserted(mine);
        Stop stop = new Stop();
        stop.setID(4);
        stop.setName("Kunsthaus");
        // The note's ref id "4" matches the stop's id, which the last assertion expects to produce
        // a title with that stop's name.
        Feed note = feed(12, Feed.TYPE_NOTE, "Tür klemmt", 1);
        note.setRefID("4");
        Feed echo = feed(11, 2, "bin unterwegs", 5);
        echo.setStatus(1);
        // Only the note is kept as a new entry: the echo is merged into mine, and the truck info
        // and job request items are not kept.
        mFragment.updateFeeds(Arrays.asList(echo, note, feed(13, Feed.TYPE_TRUCK_INFO, "info", 0),
                feed(14, Feed.TYPE_JOB_REQUEST, "{}", 0)), null, Collections.singletonList(stop));

        List<Feed> kept = kept();
        // The one-minute-old note comes ahead of the five-minute-old item.
        assertEquals(2, kept.size());
        assertSame(note, kept.get(0));
        assertSame(mine, kept.get(1));
        // The merge writes the echo's id and status into the existing object rather than adding
        // the echo as a second entry.
        assertEquals(11, mine.getID());
        assertEquals(1, mine.getStatus());
        assertEquals("Note Kunsthaus", note.getTitle(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void latestMessageForMeIsHandedOutOnceUntilReset() {
        Feed older = feed(21, 1, "erste", 10);
        Feed alarm = feed(22, Feed.TYPE_ALARM, "Unfall A1", 2);
        Feed read = feed(23, 3, "gelesen", 1);
        read.setStatus(1);
        List<Feed> poll = Arrays.asList(older, alarm, read, feed(24, 2, "an Zentrale", 0));
        assertTrue(mFragment.hasUnreadMessagesForMe(poll));
        assertTrue(mFragment.hasNewAlerts(poll));
        assertFalse(mFragment.hasNewAlerts(Collections.singletonList(older)));
        // The alarm is picked because it is the newest unread item for me: the type-2 item is
        // younger at 0 minutes but is not chosen, and older is ten minutes old.
        assertSame(alarm, mFragment.getLatestMessageForMe(poll));
        // The same poll gives null on a second call, so the fragment remembers what it handed out
        // until resetLastCustomFeed.
        assertNull(mFragment.getLatestMessageForMe(poll));
        mFragment.resetLastCustomFeed();
        assertSame(alarm, mFragment.getLatestMessageForMe(poll));
        // An item with status 1 is not handed out, even right after the reset.
        assertNull(mFragment.getLatestMessageForMe(Collections.singletonList(read)));
    }

    @Test
    public void jobRequestsAreHandedOutOnce() {
        List<Feed> poll = Arrays.asList(feed(31, Feed.TYPE_JOB_REQUEST, "{}", 0), feed(32, 1, "hallo", 0));
        // The first call returns the job request with id 31 and leaves out the plain message; the
        // second call on the same list gets an empty list, not null.
        assertEquals(31, mFragment.getJobRequests(poll).get(0).getID());
        assertTrue(mFragment.getJobRequests(poll).isEmpty());
    }

    @Test
    public void redIconWhileAMessageOrAlarmForMeIsUnread() {
        Feed alarm = feed(41, Feed.TYPE_ALARM, "Glatteis", 0);
        // Both list arguments after the feeds are null here, since no note needs a stop name.
        mFragment.updateFeeds(Arrays.asList(feed(42, 2, "an Zentrale", 0), alarm), null, null);
        assertTrue(mFragment.isRedIcon());
        // isRedIcon reads the status of the kept Feed object itself, so marking it read changes
        // the answer without another update.
        alarm.setStatus(1);
        assertFalse(mFragment.isRedIcon());
    }

    @Test
    public void ageOfAPlacedItemIsItsDistanceInMetres() {
        Feed placed = feed(51, 1, "hier", 0);
        placed.setLat(47.38);
        placed.setLng(8.54);
        // With time display off, getFormattedAge gives the distance to the given location: 0.01
        // degrees of latitude is about 1111 metres, shown as 1km 111m.
        placed.setTimeShow(false);
        Location here = new Location("gps");
        here.setLatitude(47.37);
        here.setLongitude(8.54);
        assertEquals("1km 111m ago", placed.getFormattedAge(RuntimeEnvironment.getApplication(), here));
    }

    @SuppressWarnings("unchecked")
    private List<Feed> kept() {
        try {
            // A missing field or refused access turns into an AssertionError, failing the test.
            java.lang.reflect.Field f = FeedsFragment.class.getDeclaredField("mFeeds");
            f.setAccessible(true);
            return (List<Feed>) f.get(mFragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Feed feed(int id, int type, String message, int minutesAgo) {
        Feed feed = new Feed();
        feed.setID(id);
        feed.setType(type);
        feed.setMessage(message);
        feed.setTitle("");
        feed.setStatus(0);
        // minutesAgo is multiplied by a long, so the product is computed as a long; 5 minutes
        // gives 300000 ms before now.
        feed.setTimeStamp(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        return feed;
    }
}
