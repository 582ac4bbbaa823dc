package com.evbezo.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.evbezo.model.Feed;
import com.evbezo.model.Stop;
import com.evbezo.ontkernel.BaseActivity;
import com.evbezo.ontkernel.FeedBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The feed screen. It keeps the feed items the polls brought and the driver wrote, newest first,
 * and answers the activity's questions about each poll's feed.
 */
public class FeedsFragment extends ListFragment implements Feed.NewFeedListener {
    private final List<Feed> mFeeds = new ArrayList<Feed>();
    private final Set<Integer> mHandedJobRequests = new HashSet<Integer>();
    /**
     * The last message or alarm for the driver handed to the activity, so that the same one is not
     * alerted twice.
     */
    private Feed mLastCustomFeed;
    private FeedBaseAdapter mAdapter;
    private Location mLocation;

    public FeedsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new FeedBaseAdapter(getActivity(), mFeeds, (BaseActivity) getActivity());
        setListAdapter(mAdapter);
        refresh();
    }

    /**
     * Merges a poll's feed into the kept items: a known item is updated, a new one added. Job
     * requests are left to the order dialog, notes get their stop, and archived items are dropped.
     */
    public void updateFeeds(List<Feed> feeds, Location location, List<Stop> stops) {
        for (Feed feed : feeds) {
            if (feed.getType() == Feed.TYPE_JOB_REQUEST) {
                continue;
            }
            Feed known = null;
            for (Feed kept : mFeeds) {
                if (feed.isSame(kept)) {
                    known = kept;
                    break;
                }
            }
            if (known != null) {
                known.update(feed);
            } else {
                mFeeds.add(feed);
            }
        }
        for (Iterator<Feed> it = mFeeds.iterator(); it.hasNext(); ) {
            Feed kept = it.next();
            if (kept.getType() == Feed.TYPE_NOTE && stops != null) {
                for (Stop stop : stops) {
                    if (String.valueOf(stop.getID()).equals(kept.getRefID())) {
                        kept.setStop(stop);
                    }
                }
            }
            kept.updateStatus(location);
            if (kept.isArchived()) {
                it.remove();
            }
        }
        mLocation = location;
        refresh();
    }

    public boolean hasUnreadMessagesForMe(List<Feed> feeds) {
        for (Feed feed : feeds) {
            if (feed.isMessage() && feed.isToMe() && feed.getStatus() == 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNewAlerts(List<Feed> feeds) {
        for (Feed feed : feeds) {
            if (feed.getType() == Feed.TYPE_ALARM && feed.getStatus() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newest unread message or alarm for the driver in the feed, or null when there is none or
     * it was handed out before.
     */
    public Feed getLatestMessageForMe(List<Feed> feeds) {
        Feed latest = null;
        for (Feed feed : feeds) {
            if (isForMe(feed) && feed.getStatus() == 0 && (latest == null || feed.compareTo(latest) < 0)) {
                latest = feed;
            }
        }
        if (latest == null || (mLastCustomFeed != null && latest.isSame(mLastCustomFeed))) {
            return null;
        }
        mLastCustomFeed = latest;
        return latest;
    }

    /**
     * The job requests in the feed not handed out before; each is handed out once.
     */
    public List<Feed> getJobRequests(List<Feed> feeds) {
        List<Feed> requests = new ArrayList<Feed>();
        for (Feed feed : feeds) {
            if (feed.getType() == Feed.TYPE_JOB_REQUEST && mHandedJobRequests.add(feed.getID())) {
                requests.add(feed);
            }
        }
        return requests;
    }

    /**
     * True while a message or alarm for the driver is unread.
     */
    public boolean isRedIcon() {
        for (Feed feed : mFeeds) {
            if (isForMe(feed) && feed.getStatus() == 0) {
                return true;
            }
        }
        return false;
    }

    public void resetLastCustomFeed() {
        mLastCustomFeed = null;
    }

    @Override
    public void onNewFeedInserted(Feed newFeed) {
        mFeeds.add(newFeed);
        refresh();
    }

    private static boolean isForMe(Feed feed) {
        return feed.getType() == Feed.TYPE_ALARM || (feed.isMessage() && feed.isToMe());
    }

    private void refresh() {
        Collections.sort(mFeeds);
        if (mAdapter != null) {
            mAdapter.setFeeds(mFeeds);
            mAdapter.setLocation(mLocation);
            mAdapter.notifyDataSetChanged();
        }
    }
}
