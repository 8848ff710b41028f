package uk.co.welnovel.nre.data;

/**
 * Container for a TFL line status.
 */
public class TFLLineStatus {

    /**
     * Plain bean with getters and setters only. Fields stay null, 0 or false until set.
     */
    private String lineName;
    /**
     * lineId is numeric while statusId is a String, so the two are not interchangeable.
     */
    private int lineId;
    private String statusCssClass;
    private String statusDescription;
    /**
     * isStatusIsActive is the bean getter name derived from this boolean field's name.
     */
    private boolean statusIsActive;
    private String statusId;

    /**
     * @return The lineName
     */
    public String getLineName() {
        return lineName;
    }

    /**
     * @param lineName The lineName
     */
    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    /**
     * @return The lineId
     */
    public int getLineId() {
        return lineId;
    }

    /**
     * @param lineId The lineId
     */
    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    /**
     * @return The statusCssClass
     */
    public String getStatusCssClass() {
        return statusCssClass;
    }

    /**
     * @param statusCssClass The statusCssClass
     */
    public void setStatusCssClass(String statusCssClass) {
        this.statusCssClass = statusCssClass;
    }

    /**
     * @return The statusDescription
     */
    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * @param statusDescription The statusDescription
     */
    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    /**
     * @return The statusIsActive
     */
    public boolean isStatusIsActive() {
        return statusIsActive;
    }

    /**
     * @param statusIsActive The statusIsActive
     */
    public void setStatusIsActive(boolean statusIsActive) {
        this.statusIsActive = statusIsActive;
    }

    /**
     * @return The statusId
     */
    public String getStatusId() {
        return statusId;
    }

    /**
     * @param statusId The statusId
     */
    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }
}
