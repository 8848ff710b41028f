/*
 * Lets ConfigObserver instances subscribe to configuration changes and unsubscribe.
 */
package com.dorromex.config;

public interface ConfigObservable {

    void addObserver(ConfigObserver observer);

    void deleteObserver(ConfigObserver observer);
}
