/*
 * Holds a disruption message text with an int image icon; the no-argument constructor leaves the
 * text null and the icon zero until they are set.
 */
package uk.co.welnovel.nre.model.liveTrains;

public class DisruptionMessageModel {

    private String disruptionMessage;
    private int imageIcon;

    public DisruptionMessageModel(){}

    public String getDisruptionMessage() {
        return disruptionMessage;
    }

    public void setDisruptionMessage(String disruptionMessage) {
        this.disruptionMessage = disruptionMessage;
    }

    public int getImageIcon() {
        return imageIcon;
    }

    public void setImageIcon(int imageIcon) {
        this.imageIcon = imageIcon;
    }
}
