package com.google.ads.e;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of a state object. Counts the live instances of each subclass and
 * holds the values registered to it.
 */
public abstract class u {
  
  /**
   * Serial number of this instance, taken from b under lock a and shown by toString.
   */
  private int d;
  private static int b = 0;
  private static HashMap c = new HashMap();
  private static final Object a = new Object();
  
  // Values registered to this state.
  final ArrayList e = new ArrayList();
  
  public u() {
    // One lock guards the shared serial counter and the per-class count map.
    synchronized (a) {
      d = b++;
    
      Integer count = (Integer) c.get(getClass());
      if (count == null) {
        c.put(getClass(), 1);
      } else {
        c.put(getClass(), count.intValue() + 1);
      }
    }

    f.d("State created: " + this.toString());
  }

  @Override
  protected void finalize() throws Throwable {
    synchronized(a) {
      // The entry always exists here, because the constructor put one for this class.
      c.put(getClass(), ((Integer) c.get(getClass())).intValue() - 1);
    }
    super.finalize();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + d + "]";
  }
}
