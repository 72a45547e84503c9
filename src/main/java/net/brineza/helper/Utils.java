/*
 * Gives the helpers one accessor for the activity held by Qt's native layer.
 */
package net.brineza.helper;

import android.app.Activity;

import org.qtproject.qt5.android.QtNative;

public class Utils
{

  public static Activity getQtActivity()
  {
    return QtNative.activity();
  }

}
