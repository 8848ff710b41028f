package uk.co.welnovel.nre.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows an error title and message with an OK button that closes the dialog.
 */
public class DialogErrorFragment extends DialogFragment {

	public DialogErrorFragment() {
	}

	/**
	 * The title and message travel in the arguments, so a dialog that the system recreates through
	 * the empty constructor shows them again.
	 */
	public DialogErrorFragment(String title, String msg) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", msg);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("msg"))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}
}
