/*
 * Pairs the CRS code of an intermediate station with an AdvancedIntermediateType. That type wraps
 * the via mode the search applies at that station.
 */
package uk.co.welnovel.nre.model.json.handoff;

/**
 * A IntermediateStation object defines a intermediate station defined for the
 * search

 */

public class IntermediateStation {

    private String stationCrs;
    /**
     * Wrapper around an AdvancedSearchViaMode. It stays null until set, so callers must check it
     * before reading the mode.
     */
    private AdvancedIntermediateType intermediateType;


    public String getStationCrs() {
        return stationCrs;
    }

    public void setStationCrs(String stationCrs) {
        this.stationCrs = stationCrs;
    }

    public AdvancedIntermediateType getIntermediateType() {
        return intermediateType;
    }

    public void setIntermediateType(AdvancedIntermediateType intermediateType) {
        this.intermediateType = intermediateType;
    }

}
