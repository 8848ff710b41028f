package com.dorromex.consumerauth.async;

import android.os.AsyncTask;
import android.os.ResultReceiver;

import com.dorromex.consumerauth.ConsumerController;
import com.dorromex.dependency.ObjectGraphRepository;
import com.dorromex.utility.Parameter;

import java.util.Map;

import javax.inject.Inject;

/**
 * Controls the asynchronous execution of login, registration and logout
 */
public class AsyncConsumerController extends AsyncTask<Integer, Void, Void> {

    /**
     * Designates login processing
     */
    public static final int MODE_LOGIN = 1;

    /**
     * Designates registration processing
     */
    public static final int MODE_REGISTER = 2;

    /**
     * Designates logout processing
     */
    public static final int MODE_LOGOUT = 3;

    /**
     * Processor instance
     */
    @Inject
    ConsumerController mProcessor;

    /**
     * Receiver to handle results of processing
     */
    private ResultReceiver mListener;

    /**
     * Registration parameters
     */
    private Map<String, String> mParameters;

    /**
     * Instantiate the {@code AsyncConsumerController}
     *
     * @param parameters the parameters to consume in registration
     * @param listener   the listener/receiver to receive processing results
     */
    public AsyncConsumerController(Map<String, String> parameters, ResultReceiver listener) {
        // Both values are required for every mode, even logout, which never reads the parameter
        // map.
        Parameter.isNotNull(parameters, "Parameter map must not be null");
        Parameter.isNotNull(listener, "ResultReceiver must not be null");

        this.mParameters = parameters;
        this.mListener = listener;

        // The processor is filled from the object graph, not passed in. The graph id is used as it
        // stands.
        if (mProcessor == null) {
            // Injects the processor from the object graph registered under this id
            ObjectGraphRepository.getInstance().get(9930).inject(this);
        }
    }

    @Override
    protected Void doInBackground(Integer... mode) {
        // Exactly one mode is expected. A null array, no mode, or several modes do nothing, and
        // the listener then receives no result.
        if (mode != null && mode.length == 1) {

            int modeValue = mode[0];
            // Login and registration both consume the parameter map; logout only needs the
            // listener.
            switch (modeValue) {
                case MODE_LOGIN:
                    mProcessor.login(mParameters, mListener);
                    break;
                case MODE_REGISTER:
                    mProcessor.register(mParameters, mListener);
                    break;

                case MODE_LOGOUT:
                    mProcessor.logout(mListener);
                    break;

                default:
                    // default is a fall through - no processing done
                    break;
            }
        }

        // Results reach the caller through the listener only, so the task itself returns nothing.
        return null;
    }
}
