package uk.co.welnovel.nre.rtjn;

import java.util.ArrayList;

/**
 * RTJNAnalyticJsonModel is a storage model class to store list of {@link RTJNAnalyticModel}
 * into Json format.
 */
public class RTJNAnalyticJsonModel {

    /**
     * This stays null after default construction, or when parsed JSON lacks it. The accessors
     * create an empty list on demand.
     */
    private ArrayList<RTJNAnalyticModel> rtjnAnalyticModelList;

    public RTJNAnalyticJsonModel() {
    }

    /**
     * This method can be used to get list of {@link RTJNAnalyticJsonModel#rtjnAnalyticModelList}.
     *      @return ARRAY_LIST <RTJNAnalyticModel>
     *              Array list of analytics json model
     */
    public ArrayList<RTJNAnalyticModel> getRtjnAnalyticModelList() {
        // Never returns null, so callers can take size() or iterate without a check.
        setDefaultValueForList();
        return rtjnAnalyticModelList;
    }

    /**
     * This method can be used to set the value into arraylist of {@link RTJNAnalyticJsonModel#rtjnAnalyticModelList}
     * which contains multiple collection of {@link RTJNAnalyticModel}
     * @param rtjnAnalyticModel       Value (collection) to be set into {@link RTJNAnalyticJsonModel#rtjnAnalyticModelList}
     */
    public void addValueTortJNAnalyticModelList(RTJNAnalyticModel rtjnAnalyticModel) {
        // Entries are appended without de-duplication, so the same station pair can appear several
        // times.
        setDefaultValueForList();
        rtjnAnalyticModelList.add(rtjnAnalyticModel);
    }

    /**
     * A helper method to initialise {@link RTJNAnalyticJsonModel#rtjnAnalyticModelList} with default value for arraylist in case there is none.
     */
    public void setDefaultValueForList() {
        if (rtjnAnalyticModelList == null) {
            rtjnAnalyticModelList = new ArrayList<>();
        }
    }

    /**
     * This method can be used to set ARRAY_LIST of {@link RTJNAnalyticJsonModel#rtjnAnalyticModelList}
     * @param rtjnAnalyticModelList       ARRAY_LIST of rtjnAnalytic JSON model
     */
    public void setRtjnAnalyticModelList(ArrayList<RTJNAnalyticModel> rtjnAnalyticModelList) {
        // Accepts null; the next get or add replaces it with an empty list.
        this.rtjnAnalyticModelList = rtjnAnalyticModelList;
    }
}
