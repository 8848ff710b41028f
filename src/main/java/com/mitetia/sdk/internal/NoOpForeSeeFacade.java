package com.mitetia.sdk.internal;

import com.mitetia.mobileReplay.NoOpRecordingModule;

/**
 * Installed on unsupported Android versions: no tracker, and a recording module that does nothing.
 */
public class NoOpForeSeeFacade extends ForeSeeFacade {

    public NoOpForeSeeFacade() {
        super(null, null, new NoOpRecordingModule());
    }

    @Override
    public void addCPPValue(String key, String value) {
    }

    @Override
    public void removeCPPValue(String key) {
    }
}
