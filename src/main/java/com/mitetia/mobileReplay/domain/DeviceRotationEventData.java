/*
 * Records a change of screen orientation as a session event named interfaceOrientation, carrying
 * the new width, height and a RotationType value. equals compares all three fields. hashCode
 * starts from the enum's own hashCode, which Java makes identity-based, so hash values hold only
 * within one running process. A null orientation makes hashCode throw NullPointerException.
 */
package com.mitetia.mobileReplay.domain;

public class DeviceRotationEventData extends SessionEventData {
    private int height;
    private RotationType orientation;
    private int width;

    /**
     * Height comes before width here, the reverse of DeviceInfoEventData's constructor.
     */
    public DeviceRotationEventData(int height, RotationType orientation, int width) {
        this.height = height;
        this.orientation = orientation;
        this.width = width;
    }

    public DeviceRotationEventData() {
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public RotationType getOrientation() {
        return orientation;
    }

    public void setOrientation(RotationType orientation) {
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(!(o instanceof DeviceRotationEventData)) {
            return false;
        }

        DeviceRotationEventData other = (DeviceRotationEventData)o;

        if(this.height != other.height) {
            return false;
        }

        if(this.width != other.width) {
            return false;
        }

        if(this.orientation != other.orientation) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = orientation.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public String getEventName() {
        return "interfaceOrientation";
    }

    /**
     * Each constant's label matches its name, so toString and name() return the same text; e.g.
     * LEFT prints LEFT.
     */
    public enum RotationType {
        LEFT("LEFT"), RIGHT("RIGHT"), PORTRAIT("PORTRAIT"), DOWN("DOWN"), UNDEFINED("UNDEFINED");

        private String type;

        RotationType(String value) {
            this.type = value;
        }

        @Override
        public String toString() {
            return type;
        }
    }

}
