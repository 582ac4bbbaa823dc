/*
 * Lifecycle callbacks a module gets from its hosting activity; onCreate also receives the saved
 * state and the activity.
 */
package com.evbezo.modules.base;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityModule {
    public void onCreate(Bundle extras, Activity ctx);
    public void onStart();
    public void onPause();
    public void onStop();
    public void onDestroy();
    public void onResume();
}
