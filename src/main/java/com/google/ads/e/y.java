package com.google.ads.e;

import java.lang.ref.WeakReference;

/**
 * A value held through a weak reference.
 */
public final class y extends v {

  private u c;

  public y(u owner, String name, Object defaultValue) {
    // Only a weak reference is kept, so a() returns null once the value has been collected.
    super(owner, name, new WeakReference(defaultValue), (byte) 0);
    this.c = owner;
  }

  public final Object a() {
    return ((WeakReference) a).get();
  }
  @Override
  public final String toString() {
    return c.toString() + "." + b + " = " + a() + " (?)";
  }
}
