package com.google.ads.e;

/**
 * A value that logs each change and marks itself as changed.
 */
public final class x extends v {

  private u d;
  private boolean c = false;

  public x(u owner, String name) {
    super(owner, name, (byte) 0);
    this.d = owner;
    this.c = false;
  }

  public x(u owner, String name, Object defaultValue) {
    super(owner, name, defaultValue, (byte) 0);
    this.d = owner;
    this.c = false;
  }

  /**
   * Synchronized with the setter, so readers on other threads see the latest value.
   */
  public synchronized final Object a() {
    return a;
  }

  /**
   * Logs the new and old value before overwriting, then flags the change so toString adds " (*)".
   */
  public synchronized final void a(Object newValue) {
    f.d("State changed - " + d.toString() + "." + b + ": '" +
        newValue + "' <-- '" + a + "'.");
    a = newValue;
    c = true;
  }

  @Override
  public final String toString() {
    return super.toString() + (c ? " (*)" : "");
  }
}
