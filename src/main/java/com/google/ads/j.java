package com.google.ads;

import android.app.Activity;

import com.google.ads.b.q;

public final class j implements a_2 {
  
  private q a;

  
  public j(Activity activity, String publisherId) {
    this(activity, publisherId, false);
  }
  
  /**
   * The boolean is never read, so both constructors build the same q.
   */
  private j(Activity activity, String publisherId, boolean ignored) {
    this.a = new q(this, activity, null, publisherId, null, false);
  }
  
  public final void a() {
    a.t();
  }
  

  /**
   * Sets the ad listener for this object
   */
  public final void a(c_2 adListener) {
    // The listener is registered on the manager, not kept in this object.
    a.e().j.a(adListener);
  }
  
  /**
   * Passes an ad request to the manager
   */
  public final void a(d_2 adRequest) {
    a.a(adRequest);
  }

}
