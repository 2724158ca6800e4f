package com.google.ads;

/**
 * Listener interface for ad events.
 */
public interface c_2 {

  /**
   * The callback receives an a_2 target, while the other two take no arguments.
   */
  void a(a_2 target);

  void a();

  void b();

}
