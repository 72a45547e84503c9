/*
 * Qt application that stores the application context in a static field. At creation it loads
 * plugin classes by name, then tells application listeners the app exists.
 */
package net.brineza.helper;

import android.content.Context;

import org.qtproject.qt5.android.bindings.QtApplication;

public class VPlayApplication extends QtApplication
{
  @Override
  public void onCreate()
  {
    super.onCreate();

    mContext = getApplicationContext();

    /* Load plugin classes by name, if present */
    initializePlugins("net.brineza.plugins.parse.ParseItem");

    VPlayHelper.getInstance().notifyApplicationCreate(this);
    
  }

  private void initializePlugins(String... plugins) 
  {
    for( String plugin : plugins ) {
      try {
        // Class.forName runs static initialisers, so a present plugin can register itself before
        // notifyApplicationCreate; an absent class is skipped.
        Class.forName(plugin);
      } catch( Exception e) {
        // ignore
      }
    }
  }
  
  /**
   * Set in onCreate and null until then.
   */
  private static Context mContext;
  public static Context getContext()
  {
    return mContext;
  }
}
