/*
 * Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob.AdMobAdapter): the ad
 * service is not served here. The app only names the class as the key of its request extras.
 */
package com.google.ads.mediation.admob;

/**
 * The AdMob network adapter, named as the key of an ad request's extras.
 */
public final class AdMobAdapter {
}
