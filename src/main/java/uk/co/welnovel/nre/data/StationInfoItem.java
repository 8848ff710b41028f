/*
 * Holds one facility entry: a title, an HTML body and an enabled flag. The constructor delegates
 * to setFields, so both paths assign all three values together.
 */
package uk.co.welnovel.nre.data;

public class StationInfoItem {
    private boolean enabled;
    private String html;
    private String title;

    public StationInfoItem(final String title, final String html, final boolean enabled) {
        setFields(title, html, enabled);
    }

    public void setFields(final String title, final String html, final boolean enabled) {
        this.enabled = enabled;
        this.html = html;
        this.title = title;
    }

    public String getHtml() {
        return html;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
