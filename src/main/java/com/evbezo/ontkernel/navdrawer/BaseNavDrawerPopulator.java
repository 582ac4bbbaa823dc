/*
 * Builds the fixed list of nav drawer entries. Each entry pairs a title string, an icon drawable,
 * an item code from the constants below and a one-element sort key taken from sortNums, and every
 * call returns a new list.
 */
package com.evbezo.ontkernel.navdrawer;

import com.evbezo.ontkernel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements {@link NavDrawerPopulator} with the base nav drawer items
 */
public class BaseNavDrawerPopulator implements NavDrawerPopulator {

    /**
     * Item codes stored in each NavDrawerItem's code field. They are separate from the sort keys,
     * so the drawer order does not follow these numbers.
     */
    public static final int MAP = 1;
    public static final int SHIPMENTS = 2;
    public static final int FEED = 3;
    public static final int CHANGE_VEHICLE = 4;
    public static final int MAP_SETTINGS = 5;
    public static final int WORKHOURS = 6;
    public static final int DRIVER_CALENDAR = 7;
    public static final int LOGOUT = 9;
    public static final int ABOUT = 10;

    /**
     * sortNums[k] holds the single key k + 1. Items keep a reference to the chosen inner array
     * rather than a copy, so a change made through an item's sort number is seen here too.
     */
    private int[][] sortNums = {{1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}};

    @Override public List<NavDrawerItem> populateItems() {

        List<NavDrawerItem> items = new ArrayList<NavDrawerItem>();

        items.add(new NavDrawerItem(R.string.map, R.drawable.map, MAP, sortNums[0]));
        items.add(new NavDrawerItem(R.string.shipments, R.drawable.shipments, SHIPMENTS, sortNums[1]));
        items.add(new NavDrawerItem(R.string.feed, R.drawable.news, FEED, sortNums[2]));
        // Index 3 gives key {4}, and the next item jumps to index 6, key {7}. After sorting, the
        // order is therefore the same as the insertion order: keys 1, 2, 3, 4, 7, 8, 9, 10.
        items.add(new NavDrawerItem(R.string.workinghours, R.drawable.clock, WORKHOURS, sortNums[3]));
        items.add(new NavDrawerItem(R.string.change_vehicle, R.drawable.change_vehicle, CHANGE_VEHICLE, sortNums[6]));
        items.add(new NavDrawerItem(R.string.map_settings, R.drawable.map_settings, MAP_SETTINGS, sortNums[7]));
        items.add(new NavDrawerItem(R.string.logout, R.drawable.logout, LOGOUT, sortNums[8]));
        items.add(new NavDrawerItem(R.string.about, R.drawable.info, ABOUT, sortNums[9]));

        return items;
    }
}
