/*
 * Common type implemented by each environment-specific handler class in this package.
 */
package uk.co.welnovel.nre.urlutil;

public interface URLHandler {

}
