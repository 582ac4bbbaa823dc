package com.evbezo.ontkernel.navdrawer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the nav drawer items in their sort order. Items are looked up by their code, and changes to
 * an item (icon, title, visibility) show the next time the drawer list is built.
 */
public class NavigationDrawerHelper {
    private static List<NavDrawerItem> sItems = new ArrayList<NavDrawerItem>();

    public static void populate(NavDrawerPopulator populator) {
        List<NavDrawerItem> items = populator.populateItems();
        Collections.sort(items);
        sItems = items;
    }

    public static List<NavDrawerItem> getItems() {
        return sItems;
    }

    /**
     * Returns null for a code no item has.
     */
    public static NavDrawerItem getNavDrawerItem(int code) {
        for (NavDrawerItem item : sItems) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
