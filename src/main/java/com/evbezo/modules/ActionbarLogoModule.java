/*
 * Puts the organisation logo at the end of the activity's action bar as a custom view. The
 * activity is captured in onCreate and used again on every onResume. There the logo address is
 * taken from the first profile of the login result stored in the tour database. Picasso then loads
 * it into a single ImageView that is created on first use and reused afterwards.
 */
package com.evbezo.modules;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbezo.model.LoginResult;
import com.evbezo.modules.base.ActivityModule;
import com.evbezo.ontkernel.tour_db.ONT_DataSource;
import com.squareup.picasso.Picasso;

/**
 * Shows the logo of the logged-in driver's organisation at the end of the action bar.
 */
public class ActionbarLogoModule implements ActivityModule {
    private Activity mActivity;
    private ImageView mLogoView;

    public ActionbarLogoModule() {
    }

    @Override
    public void onCreate(Bundle extras, Activity ctx) {
        // Must run before onResume, which reads mActivity through reloadImage.
        mActivity = ctx;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
        reloadImage();
    }

    /**
     * Loads the logo of the stored login result; without one the action bar shows none.
     */
    public void reloadImage() {
        ActionBar actionBar = mActivity.getActionBar();
        LoginResult login = ONT_DataSource.getInstance(mActivity).getLoginResult();
        // Only the first profile counts. A missing login result or an empty profile list gives no
        // logo.
        String logo = login != null && !login.getProfiles().isEmpty() ? login.getProfiles().get(0).getLogo() : null;
        if (logo == null || logo.length() == 0) {
            // Hiding the custom view, rather than removing it, lets a later reload show the same
            // ImageView again.
            actionBar.setDisplayShowCustomEnabled(false);
            return;
        }
        if (mLogoView == null) {
            mLogoView = new ImageView(mActivity);
            // Wrap width, full height and END | CENTER_VERTICAL gravity place the logo at the end
            // of the bar, centred vertically.
            actionBar.setCustomView(mLogoView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        actionBar.setDisplayShowCustomEnabled(true);
        Picasso.with(mActivity).load(logo).into(mLogoView);
    }
}
