/*
 * Describes navigation to a page, with a title, a URL and a new-page flag, as a session event
 * named pageChange. equals demands the exact same runtime class, then the base-class name check,
 * then all three fields. hashCode combines the same three fields on top of the base hash.
 */
package com.mitetia.mobileReplay.domain;

public class PageChangeEventData extends SessionEventData {

    private String title;
    private String url;
    private boolean isNewPage;

    public PageChangeEventData() {
    }

    /**
     * Leaves isNewPage at its default of false.
     */
    public PageChangeEventData(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public PageChangeEventData(String title, String url,boolean isNewPage) {
        this.title = title;
        this.url = url;
        this.isNewPage = isNewPage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNewPage() {
        return isNewPage;
    }

    public void setNewPage(boolean isNewPage) {
        this.isNewPage = isNewPage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || PageChangeEventData.class != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }
        
        PageChangeEventData other = (PageChangeEventData)o;
        if(isNewPage != other.isNewPage) {
            return false;
        }

        // title and url must be non-null here and in hashCode, or NullPointerException is thrown.
        if(!title.equals(other.title)) {
            return false;
        }

        if(!url.equals(other.url)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + url.hashCode();
        // The flag contributes 1 for true and 0 for false.
        result = 31 * result + (isNewPage ? 1 : 0);
        return result;
    }

    @Override
    public String getEventName() {
        return "pageChange";
    }

}
