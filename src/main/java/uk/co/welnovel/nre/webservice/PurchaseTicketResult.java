/*
 * Holds the status code, redirect URL and request id returned for a ticket purchase, all kept as
 * raw strings.
 */
package uk.co.welnovel.nre.webservice;

public class PurchaseTicketResult
{
    public String statusCode;
    public String redirectUrl;
    public String requestId;
}
