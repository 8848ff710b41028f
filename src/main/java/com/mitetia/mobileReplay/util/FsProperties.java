/*
 * Reads settings from the mobileReplay.properties classpath resource into a singleton created on
 * first use, and exposes them through getters. The constructor loads the file and parses each key.
 * service.baseUrl and service.version are required, and their absence makes instance() throw a
 * RuntimeException. The numeric keys fall back to defaults when they are missing or malformed.
 * setVersion is the only setter, letting callers replace the loaded version afterwards.
 */
package com.mitetia.mobileReplay.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FsProperties {

    private Properties properties;
    
    protected String urlBase;
    private String version;
    private int jsonVersion;
    private String env;

    private float storageLimit;
    private float freeSpaceLimit;

    private int loggingLevel;

    public String getEnv() {
        return env;
    }
    
    public String getUrlBase() {
        return urlBase;
    }

    public String getVersion() {
        return version;
    }

    public int getJsonVersion() {
        return jsonVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public float getStorageLimit() {
        return storageLimit;
    }

    public float getFreeSpaceLimit() {
        return freeSpaceLimit;
    }

    public int getLoggingLevel() {
        return loggingLevel;
    }

    /**
     * Created on the first call to instance() and reused after that.
     */
    private static FsProperties instance;

    public static FsProperties instance() {
        if (instance == null) {
            instance = new FsProperties();
        }
        return instance;
    }

    private FsProperties() {
        lazyInitializeProperties();
    }

    private void lazyInitializeProperties() {
        // Always true when called from the constructor, since properties starts null.
        if (properties == null) {
            properties = new Properties();

            InputStream is = null;
            try {
                is = getClass().getClassLoader().getResourceAsStream("mobileReplay.properties");
                // A missing resource is only logged; the baseUrl check below then throws, since an
                // empty Properties returns null for every key.
                if(is == null) LogUtil.d("Unable to load properties");
                else properties.load(is);
            } catch(IOException e) {
                LogUtil.err("Unable to load properties. %s", e, e.getMessage());
            } finally {
                try {
                    if(is != null) is.close();
                } catch(Exception e) {}
            }
            
            // Both a missing and an empty value are rejected.
            urlBase = properties.getProperty("service.baseUrl");
            if (urlBase == null || urlBase.equals("")) {
                LogUtil.d("'service.baseUrl' key not found in properties file");
                throw new RuntimeException("urlBase not found");
            }
            
            // Only a missing key is rejected; unlike baseUrl, an empty value is accepted.
            version = properties.getProperty("service.version", null);
            if (version == null) {
            	LogUtil.d("'service.version' key not found in properties file");
            	throw new RuntimeException("version not found");
            }
            
            // A missing key gives -1.
            jsonVersion = Integer.parseInt(properties.getProperty("service.jsonVersion", "-1"));

            // Default is 80, but can be overridden through properties file
            try {
                // getProperty returns null for a missing key and Float.parseFloat(null) throws
                // NullPointerException, so missing and malformed values both reach the default.
                storageLimit = Float.parseFloat(properties.getProperty("service.storageLimit"));
            } catch (NumberFormatException | NullPointerException e) {
                storageLimit = 80;
            }

            try {
                freeSpaceLimit = Float.parseFloat(properties.getProperty("service.freeSpaceLimit"));
            } catch (NumberFormatException | NullPointerException e) {
                // Default is .1, but can be overridden through properties file
                freeSpaceLimit = (float)0.1;
            }

            try {
                // Any failure, including a missing key, leaves the level at 0.
                loggingLevel = Integer.parseInt(properties.getProperty("service.loggingLevel"));
            } catch (Exception e) {
                // log nothing by default
                loggingLevel = 0;
            }
        }
    }

}
