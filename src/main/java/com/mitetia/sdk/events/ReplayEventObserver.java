package com.mitetia.sdk.events;

/**
 * Observer of session replay events, registered with RecordingModule.addObserver.
 */
public interface ReplayEventObserver {
}
