/*
 * Syncs beacon networks by fetching them through the requester. On success it replaces the whole
 * stored set through the DAO, deleting every row and then inserting the fetched list. On failure
 * the stored networks are left untouched.
 */
package com.dorromex.trigger.ble.sync;

import android.content.Context;
import android.util.Log;

import com.dorromex.tappointauth.sync.ISyncProcessor;
import com.dorromex.trigger.ble.BleTriggerDependencyFactory;
import com.dorromex.trigger.ble.model.dao.interfaces.BeaconNetworkDao;

import javax.inject.Inject;

public class BeaconNetworkSyncProcessorImpl implements ISyncProcessor {

	private static final String TAG = BeaconNetworkSyncProcessorImpl.class.getSimpleName();

	public static final String SYNC_TYPE = "beacon_network";

	@Inject BeaconNetworkSyncRequester mRequester;
	@Inject Context mContext;

	@Override
	public void synchronise(String tag) {

		Log.d(TAG, "Syncing " + SYNC_TYPE);

		BeaconNetworkSyncResultContainer container = mRequester.syncBeaconNetwork();

		if(container.isSuccessful()) {

			BeaconNetworkDao dao = getBeaconNetworkDao();
			// Deleting before inserting makes local storage match the server list exactly, so
			// networks dropped on the server disappear locally.
			dao.deleteAll();
			dao.insert(container.getBeaconNetworks());
		}
	}

	/**
	 * Protected so a subclass can supply another DAO; each call builds a new factory.
	 */
	protected BeaconNetworkDao getBeaconNetworkDao() {

		return new BleTriggerDependencyFactory().getBeaconNetworkDao(mContext);
	}

	@Override
	public String getSyncType() {

		return SYNC_TYPE;
	}
}
