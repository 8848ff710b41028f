/*
 * Realtime enquiry modes: standard, or a check for alternatives.
 */
package uk.co.welnovel.nre.model.json.handoff;

public enum RealtimeEnquiry {
    
    STANDARD,
    CHECK_ALTERNATIVES

}
