/*
 * Shows a modal accept-or-decline dialog. The choice goes to the host activity together with the
 * identifier the dialog was given, so the host can tell which prompt answered.
 */
package com.evlemex.festyvent.view.individualViews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evlemex.festyvent.R;

/**
 * Asks the user to accept the terms; the answer goes to the host activity with the
 * "identifier" argument it was shown with.
 */
public class TermsAcceptDialog extends DialogFragment {

    public interface TermsAcceptDialogListener {
        void onFinish(Boolean accepted, String identifier);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back or an outside tap cannot close it without a button answer.
        setCancelable(false);
        // Arguments must be set before the dialog is shown; if the identifier key is absent,
        // getString gives null.
        final String identifier = getArguments().getString("identifier");
        // The host activity must implement this listener, or the cast throws ClassCastException.
        final TermsAcceptDialogListener listener = (TermsAcceptDialogListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.terms_dialog_title)
                .setMessage(R.string.terms_dialog_text)
                .setPositiveButton(R.string.terms_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinish(true, identifier);
                    }
                })
                .setNegativeButton(R.string.terms_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinish(false, identifier);
                    }
                })
                .create();
    }
}
