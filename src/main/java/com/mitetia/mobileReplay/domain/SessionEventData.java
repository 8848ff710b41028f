/*
 * Base for all event payloads: each subclass names itself through getEventName. The base equals
 * and hashCode key on that name, and equals also requires the exact same runtime class.
 */
package com.mitetia.mobileReplay.domain;

import java.io.Serializable;

public abstract class SessionEventData implements Serializable {

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SessionEventData container = (SessionEventData)o;
        if(!this.getEventName().equals(container.getEventName())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // equality is by event name, so the hash must not depend on object identity
        int result = 0;
        // Since result starts at 0, this equals the name's own hash.
        result = 31 * result + this.getEventName().hashCode();
        return result;
    }

    public abstract String getEventName();

}
