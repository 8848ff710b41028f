package uk.co.welnovel.nre.webservice;

/**
 * An operator's cycle policy reply: success, the policy text, or the server's error message.
 */
public class TOCCyclePolicyResult
{
    private boolean success;
    private String result;
    private String errorMessage;

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

}
