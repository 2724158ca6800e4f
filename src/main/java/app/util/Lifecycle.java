/*
 * Abstract frame and start hooks, with one shared static current instance.
 */
package app.util;

public abstract class Lifecycle
{
   public static Lifecycle current;

   public abstract void onFrame();
   public abstract void beforeFrame();
   public abstract void onStart();
}
