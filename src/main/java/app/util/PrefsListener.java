package app.util;

// notified when PrefsStore stores a new value

public interface PrefsListener
{

   /**
    * Called after the value is stored and saved.
    */
   void onChanged(String key);
}
