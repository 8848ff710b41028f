/*
 * Callback that receives the ConfigManager after its configuration changes.
 */
package com.dorromex.config;

public interface ConfigObserver {

    void update(ConfigManager manager);
}
