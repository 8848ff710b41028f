/*
 * Reads a JSON configuration bundled with the app and turns it into an object of type T through
 * Gson. loadFromConfigFile first tries an asset with a .json suffix and, only when that yields
 * null, a raw resource with the bare name. Subclasses supply the file name, the target type and an
 * optional deserializer. A missing file ends as null, while a read failure after opening throws
 * RuntimeException.
 */
package com.mitetia.sdk.configuration;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public abstract class BaseConfigurationLoader<T> {

    T loadFromConfigFile(Context context, String name) {
        T value = null;
        try {
            // For a name such as config, the asset config.json is tried first, then the raw
            // resource config. A null asset result, from a missing file or from JSON that parses
            // to null, falls through to the resource.
            value = loadFromConfigAsset(context, name + ".json");
            if (value != null) return value;
        } catch (IOException e) {}

        try {
            value = loadFromConfigResource(context, name);
            return value;
        } catch (IOException e) {
            Log.e("FORESEE_SDK_COMMON", String.format("Configuration file, %s, not found", name));
        }

        return value;
    }

    abstract String getConfigurationFileName();
    abstract Type getConfigurationType();
    abstract JsonSerializer<T> getSerializer();
    abstract JsonDeserializer<T> getDeserializer();

    public T loadFromConfigResource(Context context, String filename) throws IOException {
        StringBuilder builder = new StringBuilder();
        Resources resources = context.getResources();
        InputStream stream = null;

        try {
            // getIdentifier returns 0 when no raw resource has this name. openRawResource then
            // throws Resources.NotFoundException, which the outer catch turns into a null result.
            int resourceId = context.getResources().getIdentifier(filename, "raw", context.getPackageName());

            stream = resources.openRawResource(resourceId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    builder.append(line);
                    // readLine strips line terminators, so each line gets CRLF appended again;
                    // JSON treats it as whitespace.
                    builder.append("\r\n");
                }
            } catch (IOException exception) {
                Log.e("FORESEE_SDK_COMMON", exception.getMessage(), exception);
                throw new RuntimeException("Error reading configuration file");
            } finally {
                // Closing in finally releases the stream even while a read error is being rethrown
                // as RuntimeException.
                stream.close();
            }
        } catch (IOException | Resources.NotFoundException e) {
            // File does not exist.
            Log.e("FORESEE_SDK_COMMON", String.format("Configuration file, %s, not found", filename));
            return null;
        }

        return loadFromJSON(builder.toString());
    }

    public T loadFromConfigAsset(Context context, String filename) throws IOException {
        StringBuilder builder = new StringBuilder();
        AssetManager assets = context.getAssets();
        InputStream stream = null;

        try {
            // AssetManager.open throws IOException for a missing asset, which the catch below
            // turns into null so the caller can fall back to a raw resource.
            stream = assets.open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    builder.append(line);
                    builder.append("\r\n");

                }
            } catch (IOException exception) {
                Log.e("FORESEE_SDK_COMMON", exception.getMessage(), exception);
                throw new RuntimeException("Error reading configuration file");
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // File does not exist.
            Log.e("FORESEE_SDK_COMMON", String.format("Configuration file, %s, not found", filename));
            return null;
        }

        return loadFromJSON(builder.toString());
    }

    public T loadFromJSON(String json) {
        GsonBuilder builder = new GsonBuilder();
        // Without a deserializer, Gson maps fields by reflection. With one, the deserializer
        // handles the whole configuration type. Malformed JSON makes fromJson throw an unchecked
        // exception to the caller.
        if (getDeserializer() != null) {
            builder.registerTypeAdapter(getConfigurationType(), getDeserializer());
        }
        
        Gson gson = builder.create();

        return gson.fromJson(json,getConfigurationType());
    }

    /**
     * The subclass supplies the base name, without an extension.
     */
    public T loadFromConfigFile(Context context) {
        return loadFromConfigFile(context, getConfigurationFileName());
    }
}
