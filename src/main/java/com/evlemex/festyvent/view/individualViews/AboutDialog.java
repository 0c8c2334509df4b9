/*
 * Builds a one-button alert dialog with the app name as its title and a version line taken from
 * build constants.
 */
package com.evlemex.festyvent.view.individualViews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.evlemex.festyvent.BuildConfig;
import com.evlemex.festyvent.R;

/**
 * The app's name and version.
 */
public class AboutDialog extends DialogFragment {

    public static AboutDialog newInstance() {
        return new AboutDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The about_version string is formatted with the version name first, then the version
        // code. The OK button has no listener, so it only dismisses.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
