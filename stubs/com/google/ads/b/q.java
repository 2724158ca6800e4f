// Plain stand-in for the ad SDK: it answers every interstitial request with "no ad".
package com.google.ads.b;

import android.app.Activity;

import com.google.ads.a_2;
import com.google.ads.c_2;
import com.google.ads.d_2;

/**
 * Ad manager behind com.google.ads.j. It never has an ad: every request is answered at once with
 * c_2.b() ("no ad"), and showing does nothing.
 */
public final class q {

  /** Holds the listener registered through e().j.a(listener). */
  public static final class Listeners {
    private c_2 listener;

    public final void a(c_2 listener) {
      this.listener = listener;
    }
  }

  /** Manager state; only its listener slot is used. */
  public static final class State {
    public final Listeners j = new Listeners();
  }

  private final State state = new State();

  public q(a_2 ad, Activity activity, Object size, String publisherId, Object view, boolean unused) {
  }

  public final State e() {
    return state;
  }

  /** Shows the loaded ad: there is never one. */
  public final void t() {
  }

  /** Requests an ad: the answer is always "no ad". */
  public final void a(d_2 request) {
    if (state.j.listener != null)
      state.j.listener.b();
  }
}
