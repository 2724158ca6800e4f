// Plain stand-in for the ad SDK: it answers every interstitial request with "no ad".
package com.google.ads;

/**
 * An ad object, as handed to c_2.a(a_2) when an ad has arrived.
 */
public interface a_2 {
}
