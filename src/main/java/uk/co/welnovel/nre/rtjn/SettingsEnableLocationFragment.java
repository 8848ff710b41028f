/*
 * Dialog asking the user to change location settings, whose positive button opens this app's
 * system details screen, where its permissions can be changed. onCreateDialog builds the titled
 * alert first, then attaches both buttons with listeners from getPositiveListener and
 * getNegativeListener; the negative button only cancels the dialog.
 */
package uk.co.welnovel.nre.rtjn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import uk.co.dravovo.google.R;

public class SettingsEnableLocationFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Buttons are added after create() because setButton acts on the built AlertDialog rather
        // than on the builder.
        AlertDialog dialog = this.getAlertDialog();
        dialog.setButton(Dialog.BUTTON_POSITIVE, "Change Location Settings", this.getPositiveListener());
        dialog.setButton(Dialog.BUTTON_NEGATIVE, "Ignore", this.getNegativeListener());
        return dialog;
    }

    public AlertDialog getAlertDialog()
    {
        return new AlertDialog.Builder(this.getSettingsActivity())
                .setTitle(R.string.reset_dialog_title)
                    .setMessage(R.string.allow_location_meassage)
                    .create();
    }

    private FragmentActivity getSettingsActivity()
    {
        return getActivity();
    }

    public DialogInterface.OnClickListener getPositiveListener()
    {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The fragment may be detached by the time the button is pressed, leaving no
                // activity to start from, so nothing happens then.
                final Context context = getActivity();

                if (context == null) {
                    return;
                }

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI selects this app's details page; NEW_TASK lets it start in its
                // own task, and the other two flags keep it out of history and recents.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            };
        };
    }

    public DialogInterface.OnClickListener getNegativeListener()
    {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            };
        };
    }
}
