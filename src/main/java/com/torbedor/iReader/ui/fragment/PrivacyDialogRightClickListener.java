/*
 * Handles the confirm button of the privacy dialog. A click closes the dialog. If the presenter
 * reports privacy not yet accepted, it marks privacy accepted, reapplies the fragment's theme
 * state and posts a DelayedLoginRunnable carrying this listener, so the chosen login type goes
 * ahead 200 ms later.
 */
package com.torbedor.iReader.ui.fragment;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import presenter.LoginPresenter;

public class PrivacyDialogRightClickListener implements View.OnClickListener {

    public final AlertDialog alertDialog;
    public final LoginFragment owner;
    public final LoginType type;

    public PrivacyDialogRightClickListener(LoginFragment loginFragment, AlertDialog alertDialog, LoginType type) {
        owner = loginFragment;
        this.alertDialog = alertDialog;
        this.type = type;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat clicks are still tracked, but they skip the dismissal and the login.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        FragmentPresenter bindPresenter = LoginFragment.getBindPresenter(owner);
        // When privacy is already checked, nothing is posted and only the click is tracked.
        if (!((LoginPresenter) bindPresenter).isPrivacyChecked()) {
            ((LoginPresenter) LoginFragment.getPasswordPresenter(owner)).setPrivacyChecked(true);
            owner.applyThemeState(((LoginPresenter) LoginFragment.getStatePresenter(owner)).isPrivacyChecked());
            // 延迟后继续登录
            if (owner.getHandler() != null) {
                // This step is skipped when the fragment has no handler, and the login then does
                // not resume.
                owner.getHandler().postDelayed(new DelayedLoginRunnable(PrivacyDialogRightClickListener.this), 200);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
