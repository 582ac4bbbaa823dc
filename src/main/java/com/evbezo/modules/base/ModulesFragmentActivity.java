/*
 * Base activity that forwards each of its lifecycle callbacks to a list of ActivityModule objects,
 * in list order and after the framework's own super call. Subclasses supply the modules by
 * overriding provideModules, which is read once in onCreate.
 */
package com.evbezo.modules.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ModulesFragmentActivity extends FragmentActivity {
    private List<ActivityModule> mModules;

    public ModulesFragmentActivity() {
        mModules = new ArrayList<ActivityModule>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // provideModules is called once per activity instance, after super.onCreate, so a subclass
        // can rely on the base initialisation having run. Each module then gets the saved state
        // and this activity.
        mModules.addAll(provideModules());

        for (ActivityModule module : mModules) {
            module.onCreate(savedInstanceState, this);
        }
    }

    /**
     * Override in an activity in order to provide its modules.
     * @return list of modules
     */
    protected Collection<ActivityModule> provideModules() {
        return new ArrayList<ActivityModule>();
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityModule module : mModules) {
            module.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityModule module : mModules) {
            module.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityModule module : mModules) {
            module.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityModule module : mModules) {
            module.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityModule module : mModules) {
            module.onDestroy();
        }
    }
}
