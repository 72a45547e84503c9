/*
 * Qt activity that forwards each lifecycle event, activity result, back key press and
 * configuration change to the listeners held by the VPlayHelper singleton. Plugins can therefore
 * follow the activity without subclassing it. It also tracks whether it is between onResume and
 * onPause.
 */
package net.brineza.helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.qtproject.qt5.android.bindings.QtActivity;

public class VPlayActivity extends QtActivity
{


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    VPlayHelper.getInstance().notifyPluginsCreate(savedInstanceState);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    VPlayHelper.getInstance().notifyPluginsStart();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // m_visible is true only from onResume to onPause, and isVisible reports that state.
    m_visible = true;
    VPlayHelper.getInstance().notifyPluginsResume();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    m_visible = false;
    VPlayHelper.getInstance().notifyPluginsPause();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    VPlayHelper.getInstance().notifyPluginsStop();
  }

  @Override
  protected void onDestroy()
  {
    // Plugins are told before super.onDestroy, while the activity is still alive;
    // notifyPluginsDestroy also empties the listener set.
    VPlayHelper.getInstance().notifyPluginsDestroy();
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    VPlayHelper.getInstance().notifyPluginsSaveInstanceState(state);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    super.onActivityResult(requestCode, resultCode, data);
    VPlayHelper.getInstance().notifyPluginsActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The back key is offered to every plugin. If any plugin returns true, the key counts as
    // consumed and default handling is skipped.
    if(keyCode == KeyEvent.KEYCODE_BACK) {
      if( VPlayHelper.getInstance().notifyPluginsOnBackPressed() ) {
        // a plugin consumed the back key
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Left empty so the default back handling never finishes the activity; back presses reach
   * plugins only through onKeyDown.
   */
  @Override
  public void onBackPressed() {
    //NOOP
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // notify change
    VPlayHelper.getInstance().notifyPluginsOnConfigurationChanged(newConfig);
  }

  @Override 
  protected void onNewIntent (Intent intent)
  {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return this newest intent instead of the one that
    // started the activity.
    this.setIntent(intent);
  }

  public boolean isVisible()
  {
    return m_visible;
  }

  private boolean m_visible;
}
