package com.evbezo.ontkernel.navdrawer;

import java.util.List;

/**
 * Supplies the items of the nav drawer.
 */
public interface NavDrawerPopulator {
    List<NavDrawerItem> populateItems();
}
