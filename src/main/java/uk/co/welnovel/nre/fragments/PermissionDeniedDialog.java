package uk.co.welnovel.nre.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import uk.co.welnovel.nre.GlobalConstants;
import uk.co.welnovel.nre.util.permissions.PermissionCode;
import uk.co.welnovel.nre.util.permissions.PermissionManager;
import uk.co.dravovo.google.R;

/**
 * Helper dialog for notifying the user, that the permission necessary for a
 * given feature is denied.
 *
 */
public class PermissionDeniedDialog extends DialogFragment {

    /**
     * Will interact with the positive button of this AlertDialog, which shows
     * the Android application settings.
     */
    private final DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
        // Opens this app's details page in the system settings, where the user can grant the
        // denied permission.
        public void onClick(DialogInterface dialog, int which) {
            startActivity(getApplicationDetailsSettingsIntent());
        }
    };

    /**
     * Will interact with negative button of this AlertDialog, which only
     * dismisses this dialog.
     */
    private final DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The message text comes from the string resource held by the PermissionCode passed in the
        // arguments.
        String permission = getString(getPermissionCode().getMessage());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("This feature requires permission to use " + permission)
                .setTitle(R.string.reviewAppPermissions)
                .setPositiveButton("Show app settings", positiveButtonListener)
                .setNegativeButton(R.string.cancel, negativeButtonListener);
        return builder.create();
    }

    private PermissionCode getPermissionCode() {
        Bundle arguments = getArguments();
        // The fragment must be created with a "permission" argument; getArguments() is null when
        // no arguments were set.
        String permission = arguments.getString("permission");
        return PermissionManager.getPermissionByStringValue(permission);
    }

    /**
     * Creates a new Intent, which opens the Android Application Details
     * Settings.
     */
    public static final Intent getApplicationDetailsSettingsIntent() {
        // The "package" URI with this app's package name selects which app's details page opens.
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                "package", GlobalConstants.getPackageName(), null));
        // Needed because starting an activity from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
