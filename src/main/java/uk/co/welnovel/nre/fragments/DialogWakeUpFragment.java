package uk.co.welnovel.nre.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.fragment.app.DialogFragment;

import uk.co.welnovel.nre.NREApp;
import uk.co.dravovo.google.R;

/**
 * The ringing wake-up alarm. Its only button stops the sound and the vibration, and lets the
 * device sleep and lock again (WakeUpAlarmReceiver woke it and dismissed the keyguard).
 */
public class DialogWakeUpFragment extends DialogFragment {

	private MediaPlayer player;
	private Vibrator vibrator;

	/**
	 * For a dialog that the system recreates: onStop of the screen that rang has already stopped
	 * the sound and the vibration, and the button still lets the device sleep and lock.
	 */
	public DialogWakeUpFragment() {
	}

	public DialogWakeUpFragment(MediaPlayer player, Vibrator vibrator) {
		this.player = player;
		this.vibrator = vibrator;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Not cancellable, so back cannot close the dialog and leave the alarm ringing.
		setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.wake_up_dialog_title)
				.setMessage(R.string.wake_up_dialog_message)
				.setPositiveButton(R.string.wake_up_dialog_stop, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						stopAlarm();
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	private void stopAlarm() {
		// The player is null or not playing when the sound could not be prepared.
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		PowerManager.WakeLock wakeLock = NREApp.getWakeLock();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		NREApp.getKeyguardLock().reenableKeyguard();
	}
}
