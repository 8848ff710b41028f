package com.dorromex.trigger.ble;

import android.util.Log;

import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.dao.interfaces.BleTriggerDao;
import com.dorromex.utility.Parameter;

import java.util.List;

/**
 * A thin layer over BleTriggerDao that turns DAO ids and counts into booleans and log lines.
 */
public class BleTriggerController {

    private static final String TAG = BleTriggerController.class.getSimpleName();

    private BleTriggerDao mBleTriggerDao;

    public BleTriggerController(BleTriggerDao bleTriggerDao) {
        Parameter.isNotNull(bleTriggerDao, "Parameter bleTriggerDao must not be null.");
        mBleTriggerDao = bleTriggerDao;
    }

    /**
     * Registers the provided BleTriggers into the database. If the triggers are already in the
     * database the registration is aborted.
     * @param triggers List of BleTriggers to register.
     * @return True if the triggers are registered, false otherwise.
     */
    public boolean registerTriggers(List<AbstractBleTrigger> triggers) {
        Parameter.isNotNull(triggers, "List of triggers must not be null");

        boolean isRegistered;
        // Only a positive id counts as registered. Zero or a negative id is logged as "already in
        // the database", whatever the DAO's actual reason was.
        long id = mBleTriggerDao.insertTriggers(triggers);
        if (id > 0) {
            Log.d(TAG, "Triggers successfully inserted into database");
            isRegistered = true;
        } else {
            Log.d(TAG, "Triggers already in the database, aborting operation.");
            isRegistered = false;
        }

        return isRegistered;
    }

    /**
     * Updates or inserts the provided BleTriggers into the database.
     *
     * @param triggers List of BleTriggers to update or insert.
     * @return True if the triggers are successfully updated/inserted, false otherwise.
     */
    public boolean updateTriggers(List<AbstractBleTrigger> triggers) {
        Parameter.isNotNull(triggers, "List of triggers must not be null");

        // Passes the DAO's result back unchanged, with no logging.
        return mBleTriggerDao.updateTriggers(triggers);
    }

    /**
     * Unregisters the provided BleTrigger from the database.
     * @param trigger BleTrigger to unregister.
     */
    public void unregisterTrigger(AbstractBleTrigger trigger) {
        Parameter.isNotNull(trigger, "BleTrigger must not be null");

        // The outcome is only logged, so callers cannot tell whether a row was removed.
        if (mBleTriggerDao.deleteTrigger(trigger.getServerId()) > 0) {
            Log.d(TAG, "Trigger successfully removed from the database");
        } else {
            Log.d(TAG, "Unregistration of the Trigger failed");
        }
    }

    /**
     * A null trigger fails with NullPointerException at getServerId, since this method does no
     * parameter check.
     */
    public boolean isNewTrigger(AbstractBleTrigger trigger) {
        return mBleTriggerDao.isNewTrigger(trigger.getServerId());
    }
}
