/*
 * Marks a Twitter feed call for TwitterWebService.run; its string is not read there.
 */
package uk.co.welnovel.nre.webservice;

public class TwitterFeedRequest
{
    public String request;
}
