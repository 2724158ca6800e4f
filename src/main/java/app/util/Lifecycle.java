package app.util;

public abstract class Lifecycle
{
   /**
    * Single static slot; assigning replaces the previous instance.
    */
   public static Lifecycle current;

   public abstract void onStop();
   public abstract void onPause();
   public abstract void onStart();
}
