/*
 * Wraps a single request string in a public field that starts null.
 */
package uk.co.welnovel.nre.webservice;

public class TFLRequest
{
    public String request;
}
