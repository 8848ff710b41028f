/*
 * Builds an alert telling the user that a pinned train has completed its journey, or that the
 * board's trains have departed or arrived. setPinTrainDialog and setBoard are called before the
 * dialog is shown. The pin flag takes precedence; otherwise the board's type chooses the departed
 * or arrived text. The Refresh and Swap direction buttons look up the LiveTrainsFragment tagged
 * "rootFragment" and call it.
 */
package uk.co.welnovel.nre.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import uk.co.welnovel.nre.data.Board;
import uk.co.dravovo.google.R;

public class DialogTrainsDepartedFragment extends DialogFragment {

    private Board board;
    /**
     * Chooses the pinned-train message; it is false unless setPinTrainDialog sets it.
     */
    private boolean pinTrainDialog = false;


    public void setPinTrainDialog(boolean param) {
        pinTrainDialog = param;
    }

    public void setBoard(Board board) {
        this.board = board;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The pin flag is checked first. With no pin flag and no board, no dialog is built.
        if (pinTrainDialog) {
        	return createDialogPinTrain();
        } else if(board != null){
        	return createDialogForLDB();
        }
        return null;
    }

	private Dialog createDialogPinTrain() {
		String message = getString(R.string.dialog_train_completed);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A single OK button that only closes the dialog.
        builder.setTitle("")
               .setMessage(message)
               .setNeutralButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

        return builder.create();
	}
	
	private Dialog createDialogForLDB(){
		String message;
		String title;
        // Every board type other than DEPARTING gets the arrived title and message.
        if (board.getBoardType() == Board.BoardType.DEPARTING) {
            message = getString(R.string.dialog_trains_departed);
            title = "Trains departed";
        } else {
            message = getString(R.string.dialog_trains_arrived);
            title = "Trains arrived";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Expects a LiveTrainsFragment registered under the "rootFragment" tag;
                        // the cast and the call are made without a check.
                        LiveTrainsFragment fragment = (LiveTrainsFragment) getFragmentManager().findFragmentByTag("rootFragment");
                        fragment.onDialogRefreshButtonClick();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Swap direction is offered only when the board has a distant station, since only then is
        // there a direction to swap.
        if (board.getStationDistant() != null) {
            builder.setNeutralButton("Swap direction", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    LiveTrainsFragment fragment = (LiveTrainsFragment) getFragmentManager().findFragmentByTag("rootFragment");
                    fragment.onDialogSwapDirectionButtonClick();
                }
            });
        }

        return builder.create();
		
	}
	

	
}
