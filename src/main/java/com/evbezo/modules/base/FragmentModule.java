package com.evbezo.modules.base;

/**
 * Marker interface for modules dependent on Fragments.
 */
public interface FragmentModule {
}
