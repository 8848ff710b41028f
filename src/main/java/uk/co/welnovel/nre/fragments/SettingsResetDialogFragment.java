/*
 * Builds the confirmation dialog for a settings reset: an AlertDialog with title and message from
 * resources, an OK button that calls dialogResetOkClick on the host activity and a Cancel button
 * that only cancels the dialog. The host activity must be a SettingsActivity, because the OK
 * listener casts it.
 */
package uk.co.welnovel.nre.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import uk.co.welnovel.nre.activities.SettingsActivity;
import uk.co.dravovo.google.R;

public class SettingsResetDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog alertDialog = getAlertDialog();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", getPositiveListener());
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", getNegativeListener());
        return alertDialog;
    }

    /**
     * The builder uses the host activity as its context, so this needs the fragment to be
     * attached.
     */
    public AlertDialog getAlertDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(getSettingsActivity())
                .setTitle(R.string.reset_dialog_title)
                .setMessage(R.string.reset_dialog_message)
                .create();

        return alertDialog;
    }

    private FragmentActivity getSettingsActivity()
    {
        return getActivity();
    }

    /**
     * The cast runs only when OK is clicked, so a host of another type fails at that moment rather
     * than when the dialog is shown.
     */
    public DialogInterface.OnClickListener getPositiveListener() {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ((SettingsActivity)getSettingsActivity()).dialogResetOkClick();
            }
        };

        return listener;
    }


    public DialogInterface.OnClickListener getNegativeListener() {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // just close the dialog
                dialog.cancel();
            }
        };

        return listener;
    }
}
