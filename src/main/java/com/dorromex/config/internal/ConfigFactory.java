/*
 * Gathers the construction of the config layers, editors and consent wrappers in one non-final
 * class. ConfigManagerImpl builds its parts only through these methods. Each call returns a new
 * instance and keeps no reference to it.
 */
package com.dorromex.config.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.config.ConfigEditor;
import com.dorromex.config.TappointConfig;

class ConfigFactory {

    /**
     * Wraps the given editor so consent handling sits on top of the delegate's writes.
     */
    public ConsentEditor getConsentEditor(ConfigEditor mDelegate, ConsentManager consentManager) {
        return new ConsentEditor(mDelegate, consentManager);
    }

    public SharedPrefsEditor getSharedPrefsEditor(SharedPreferences.Editor editor,
                                                  CommitListener commitListener) {
        return new SharedPrefsEditor(editor, commitListener);
    }

    /**
     * Builds the base defaults; SharedPrefsConfig receives them as its fallback values.
     */
    public DefaultConfig getDefaultConfig(Context context) {
        return new DefaultConfig(context);
    }

    public SharedPrefsConfig getSharedPrefsConfig(SharedPreferences sharedPreferences, TappointConfig defaultConfig) {
        return new SharedPrefsConfig(sharedPreferences, defaultConfig);
    }

    public ConsentConfig getConsentConfig(ConsentManager consentManager, TappointConfig config) {
        return new ConsentConfig(consentManager, config);
    }
}
