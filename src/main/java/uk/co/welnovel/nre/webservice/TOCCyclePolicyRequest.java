/*
 * Carries one operator code, set and read through a plain getter and setter with no validation.
 */
package uk.co.welnovel.nre.webservice;

public class TOCCyclePolicyRequest
{
    private String operatorCode;

    public String getOperatorCode()
    {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode)
    {
        this.operatorCode = operatorCode;
    }

}
