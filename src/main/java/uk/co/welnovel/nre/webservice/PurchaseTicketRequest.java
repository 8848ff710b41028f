/*
 * Pairs a handshake URL with the XML body of a ticket purchase request; both are public strings
 * that stay null until assigned.
 */
package uk.co.welnovel.nre.webservice;

public class PurchaseTicketRequest
{
    public String handshakeUrl;
    public String requestXml;
}
