/*
 * Supplies the Configuration-specific parts that BaseConfigurationLoader asks for: the file name,
 * the target type, and null for both custom Gson adapters.
 */
package com.mitetia.sdk.configuration;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Loads the Configuration from "foresee_configuration" (asset foresee_configuration.json or raw
 * resource foresee_configuration), mapping its fields by name.
 */
public class ConfigurationLoader extends BaseConfigurationLoader<Configuration> {
    /**
     * Created once when the class loads; getInstance returns this same loader every time.
     */
    private static final ConfigurationLoader INSTANCE = new ConfigurationLoader();

    public static ConfigurationLoader getInstance() {
        return INSTANCE;
    }

    @Override
    String getConfigurationFileName() {
        return "foresee_configuration";
    }

    @Override
    Type getConfigurationType() {
        return Configuration.class;
    }

    @Override
    JsonSerializer<Configuration> getSerializer() {
        return null;
    }

    @Override
    JsonDeserializer<Configuration> getDeserializer() {
        return null;
    }
}
