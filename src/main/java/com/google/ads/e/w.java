package com.google.ads.e;

/**
 * No setter is offered, so the value passed in stays as it is; toString adds " (!)".
 */
public final class w extends v {

  public w(u owner, String name, Object defaultValue) {
    super(owner, name, defaultValue, (byte) 0);
  }

  public final Object a() {
    return a;
  }
  @Override
  public final String toString() {
    return super.toString() + " (!)";
  }
}
