/*
 * Holds the Twitter service response text exactly as received, unparsed.
 */
package uk.co.welnovel.nre.webservice;

public class TwitterFeedResult
{
    public String result;
}
