/*
 * Shows the map download fragment in the mainContent container of the content layout, with a menu
 * whose close action finishes the activity.
 */
package com.evbezo.ontkernel;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.evbezo.fragment.MapDownloadFragment;

public class MapSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);

        // After a recreation the fragment manager restores the fragment itself, so the fragment is
        // added only on first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.mainContent, new MapDownloadFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_settings, menu);
        return true;
    }

    public boolean onCloseClick(MenuItem item) {
        finish();
        return true;
    }

}
