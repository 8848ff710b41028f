/*
 * Holds a snapshot of device properties (family, model, OS name and version, screen width and
 * height, heap size) as one session event payload named deviceInfo. The seven-argument constructor
 * fills every field at once. The no-argument constructor plus setters suits code that fills it
 * field by field. equals and hashCode use all seven fields and dereference the four string fields,
 * so those must be non-null before either is called.
 */
package com.mitetia.mobileReplay.domain;

public class DeviceInfoEventData extends SessionEventData {
    private String deviceFamily;
    private String deviceModel;
    private int height;
    private String osName;
    private String osVersion;
    private int width;
    private int heapSize;

    /**
     * Parameter order puts width before height, while the fields declare height first; e.g. (…,
     * 1080, 1920, …) gives width 1080 and height 1920.
     */
    public DeviceInfoEventData(String deviceFamily, String deviceModel, String osName, String osVersion, int width, int height, int heapSize) {
        this.deviceFamily = deviceFamily;
        this.deviceModel = deviceModel;
        this.height = height;
        this.osName = osName;
        this.osVersion = osVersion;
        this.width = width;
        this.heapSize = heapSize;
    }

    /**
     * Leaves the strings null and the ints zero until setters run. On such an instance, hashCode
     * throws NullPointerException, and so does equals once the int fields match.
     */
    public DeviceInfoEventData() {
    }

    public String getDeviceFamily() {
        return deviceFamily;
    }

    public void setDeviceFamily(String deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeapSize() {
        return heapSize;
    }

    public void setHeapSize(int heapSize) {
        this.heapSize = heapSize;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        // Any subclass passes this instanceof test, and the base-class name check is not
        // consulted. The three ints are compared before the string fields.
        if(!(o instanceof DeviceInfoEventData)) {
            return false;
        }

        DeviceInfoEventData other = (DeviceInfoEventData)o;
        if(this.heapSize != other.heapSize) {
            return false;
        }

        if(this.height != other.height) {
            return false;
        }

        if(this.width != other.width) {
            return false;
        }

        if(!this.deviceFamily.equals(other.deviceFamily)) {
            return false;
        }

        if(!this.deviceModel.equals(other.deviceModel)) {
            return false;
        }

        if(!this.osName.equals(other.osName)) {
            return false;
        }

        if(!this.osVersion.equals(other.osVersion)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = width;
        // Uses the usual multiply-by-31 fold, in an order different from equals; after these two
        // steps, width 2 and height 3 give 2*31+3 = 65.
        result = 31 * result + height;
        result = 31 * result + deviceModel.hashCode();
        result = 31 * result + deviceFamily.hashCode();
        result = 31 * result + osName.hashCode();
        result = 31 * result + osVersion.hashCode();
        result = 31 * result + heapSize;
        return result;
    }

    @Override
    public String getEventName() {
        return "deviceInfo";
    }

}
