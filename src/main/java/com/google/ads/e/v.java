package com.google.ads.e;

public abstract class v {
  
  private u c;
  protected final String b;
  protected Object a;
  
  /**
   * Starts with a null value.
   */
  private v(u owner, String name) {
    this(owner, name, null);
  }

  // Package-level entry point to the private constructor above.
  v(u owner, String name, byte marker) {
    this(owner, name);
  }
  
  private v(u owner, String name, Object value) {
    this.c = owner;
    this.b = name;
    // Every value joins its owner's list while it is being constructed.
    this.c.e.add(this);

    this.a = value;
  }

  // Package-level entry point to the private constructor above.
  v(u owner, String name, Object value, byte marker) {
    this(owner, name, value);
  }
  
  @Override
  public String toString() {
    return c.toString() + "." + b + " = " + a;
  }
}
