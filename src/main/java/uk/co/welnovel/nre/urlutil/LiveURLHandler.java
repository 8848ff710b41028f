/*
 * URLHandler implementation that declares no members of its own.
 */
package uk.co.welnovel.nre.urlutil;

public class LiveURLHandler implements URLHandler{

}
