/*
 * Turns a combined spinner position into a provider list index by subtracting the number of
 * splitters at or before it.
 */
package uk.co.welnovel.nre.custom;

import java.util.List;

public final class VendorSelectionUtil {

    private VendorSelectionUtil() {
    }

    public static int getActualIndex(int position, List<SplitterValues> splitterValues) {
        int splitterOffset = 0;
        if (splitterValues != null) {
            for (SplitterValues s : splitterValues) {
                // Splitters at 0 and 3 with position 4 give an offset of 2, so the result is 2.
                if (s.getIndex() <= position) {
                    splitterOffset++;
                }
            }
        }
        return position - splitterOffset;
    }
}
