// Plain stand-in for the ad SDK: it answers every interstitial request with "no ad".
package com.google.ads;

/**
 * An ad request; it carries nothing.
 */
public final class d_2 {
}
