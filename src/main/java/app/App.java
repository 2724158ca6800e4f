/*
 * Stores itself in instance on creation, then builds Globals; getAppContext needs this onCreate to
 * have run first.
 */
package app;

import android.app.Application;
import android.content.Context;

public class App extends Application {
  public static App instance = null;
  public static Context getAppContext() {
    return App.instance.getBaseContext();
  }
  @Override
  public void onCreate(){
    super.onCreate();
    App.instance = this;
    new app.Globals();
  }
}
