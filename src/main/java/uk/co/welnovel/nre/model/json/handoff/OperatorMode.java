package uk.co.welnovel.nre.model.json.handoff;

/**
 * OperatorMode defines if the operator is to be included into the board or not

 */
public enum OperatorMode {

    SHOW, DONT_SHOW;

    public String value() {
        return name();
    }

    /**
     * Matches the constant name exactly. An unknown name throws IllegalArgumentException and null
     * throws NullPointerException.
     */
    public static OperatorMode fromValue(String v) {
        return valueOf(v);
    }

}
