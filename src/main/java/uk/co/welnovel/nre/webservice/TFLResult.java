/*
 * Holds both the raw TFL response text and the line statuses parsed from it. The statuses are
 * private behind a getter and setter, while the raw result is a public field.
 */
package uk.co.welnovel.nre.webservice;

import java.util.List;

import uk.co.welnovel.nre.data.TFLLineStatus;

public class TFLResult
{
    public String result;
    private List<TFLLineStatus> statuses;


    public List<TFLLineStatus> getStatuses()
    {
        return statuses;
    }

    public void setStatuses(List<TFLLineStatus> statuses)
    {
        this.statuses = statuses;
    }

}
