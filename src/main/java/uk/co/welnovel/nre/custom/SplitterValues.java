package uk.co.welnovel.nre.custom;

/**
 * A splitter row in the vendor list: the position it sits at and the text it shows.
 */
public class SplitterValues {

    private final int index;
    private final String value;

    public SplitterValues(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }
}
