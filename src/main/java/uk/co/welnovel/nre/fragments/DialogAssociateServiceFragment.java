/*
 * Dialog that lists the calling points of an associated service, with an optional line of text and
 * a close button. The two-argument constructor stores its values in the fragment arguments.
 * onCreate reads them back and sets a frameless style, and onCreateView fills the list and the
 * text from those fields.
 */
package uk.co.welnovel.nre.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import uk.co.welnovel.nre.data.ServiceAssociateDetailsArrayListAdapter;
import uk.co.welnovel.nre.data.ServiceDetails;
import uk.co.dravovo.google.R;

public class DialogAssociateServiceFragment extends DialogFragment {

    private ServiceDetails serviceAssociateDetails;
    private String infoText;

    /**
     * Used when the system recreates the dialog. onCreate reads getArguments() without a null
     * check, so the dialog must already carry arguments.
     */
    public DialogAssociateServiceFragment() {
    }

    /**
     * The values travel in the arguments, so a dialog that the system recreates through the empty
     * constructor shows them again.
     */
    public DialogAssociateServiceFragment(ServiceDetails serviceAssociateDetails, String infoText) {
        Bundle args = new Bundle();
        args.putSerializable("serviceAssociateDetails", serviceAssociateDetails);
        args.putString("infoText", infoText);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.serviceAssociateDetails = (ServiceDetails) getArguments().getSerializable("serviceAssociateDetails");
        this.infoText = getArguments().getString("infoText");
        // Frameless style themed with the app's dialog style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NreDialog);

        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_associate_service, container, false);
        ListView serviceDetailsList = (ListView) v.findViewById(R.id.serviceAssociateDetailsList);
        // An adapter is attached only when there are calling points; in every other case the list
        // gets a null adapter and shows nothing.
        if (serviceAssociateDetails != null && serviceAssociateDetails.getCallingPoints() != null && !serviceAssociateDetails.getCallingPoints().isEmpty()) {
            ServiceAssociateDetailsArrayListAdapter serviceDetailsArrayAdapter = new ServiceAssociateDetailsArrayListAdapter(getActivity(), 0, serviceAssociateDetails);
            serviceDetailsList.setAdapter(serviceDetailsArrayAdapter);
        } else {
            serviceDetailsList.setAdapter(null);
        }

        // A null info text leaves the text view as the layout defines it.
        if (infoText != null) {
            TextView associateText = (TextView) v.findViewById(R.id.trains_association_text);
            associateText.setText(infoText);
        }

        Button buttonOk = (Button) v.findViewById(R.id.close_association_dialog);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog and also fires its cancel listener, unlike a plain
                // dismiss.
                getDialog().cancel();
            }
        });
        return v;
    }

}
