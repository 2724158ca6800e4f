/*
 * Callback that receives an event name and its argument array.
 */
package app.util;

public interface EventCallback
{
   void onEvent(String event, Object[] args);
}
