package uk.co.welnovel.nre.jni;

/**
 * Defines various types of service.
 */
public enum ServiceType {
    /**
     * Real time journey planner.
     */
    RealtimeJourneyPlanner,
    
    /**
     * The alerting service.
     */
    Alerting,

    /**
     * The TOC cycling policy service.
     */
    CyclePolicy,

    /**
     * The extended journey planner.
     */
    ExterndedJourneyPlanner,

    /**
     * Handoff service.
     */
    Handoff,
    /**
     * These are ordinals 5 and 6. Ordinals are passed to native calls, so inserting a constant
     * above shifts every later service.
     */
    HandoffXml,
    LogHandoff,

    /**
     * Journey planner service.
     */
    JourneyPlanner,
    
    /**
     * Staff live departure board service.
     */
    StaffLiveDepartureBoard,

    /**
     * TPA
     */
    TPA,
}
