/*
 * Identifies a recorded session by its id, with a timestamp and an optional group id. equals and
 * hashCode use only sessionId, treating two null ids as equal and hashing null as 0. Sessions that
 * differ only in timestamp or groupId therefore collapse together in sets and maps.
 */
package com.mitetia.mobileReplay.domain;

import java.io.Serializable;

public class Session implements Serializable
{

    private String sessionId;
    private String groupId;
    private long timestamp;

    public Session()
    {
    }

    public Session(String sessionId, long timestamp)
    {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
    }
    
    /**
     * groupId has no setter, and of the constructors only this one sets it; the others leave it
     * null.
     */
    public Session(String sessionId, long timestamp, String groupId) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.groupId = groupId;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public String getGroupId() { return groupId; }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || Session.class != o.getClass())
        {
            return false;
        }

        Session session = (Session) o;

        if (sessionId != null ? !sessionId.equals(session.sessionId) : session.sessionId != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        return sessionId != null ? sessionId.hashCode() : 0;
    }
}
