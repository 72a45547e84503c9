/*
 * Process-wide registry of plugin listeners, with one set for activity lifecycle events and one
 * for application creation. VPlayActivity and VPlayApplication call the notify methods, which pass
 * each event to every registered listener. The sets hold each listener once and give no defined
 * call order.
 */
package net.brineza.helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.brineza.plugins.IApplicationListener;
import net.brineza.plugins.IPluginActivity;

public class VPlayHelper
{
  private Set<IPluginActivity> activityListeners;

  private Set<IApplicationListener> applicationListeners;

  private static VPlayHelper instance;
  public static final String LOG_TAG = "VPlayHelper-Java";

  private VPlayHelper()
  {
    activityListeners = new HashSet<IPluginActivity>();
    applicationListeners = new HashSet<IApplicationListener>();
  }

  /**
   * Creates the single instance lazily on the first call and returns that same instance on every
   * later call.
   */
  public static VPlayHelper getInstance()
  {
    if (instance == null)
    {
      instance = new VPlayHelper();
    }
    return instance;
  }

  public void addPluginActivityListener(IPluginActivity pluginActivity)
  {
    // Adding a listener that is already present has no effect, since the set holds it once.
    activityListeners.add(pluginActivity);
  }

  public void removePluginActivityListener(IPluginActivity pluginActivity)
  {
    activityListeners.remove(pluginActivity);
  }

  public void addApplicationListener(IApplicationListener applicationListener)
  {
    applicationListeners.add(applicationListener);
  }

  public void removeApplicationListener(IApplicationListener applicationListener)
  {
    applicationListeners.remove(applicationListener);
  }

  public void notifyApplicationCreate(VPlayApplication vplayApplication)
  {
    for(IApplicationListener listener : applicationListeners)
    {
      listener.onApplicationCreate(vplayApplication);
    }
  }

  /**
   * This and the similar loops iterate the live set, so a listener must not add or remove
   * registrations from inside these callbacks; only notifyPluginsActivityResult iterates a copy.
   */
  public void notifyPluginsCreate(Bundle savedInstanceState)
  {
      for (IPluginActivity pluginActivity : activityListeners)
      {
        pluginActivity.onPluginCreate(savedInstanceState);
      }
  }

  public void notifyPluginsResume()
  {
      for (IPluginActivity pluginActivity : activityListeners)
      {
        pluginActivity.onPluginResume();
      }
  }

  public void notifyPluginsPause()
  {
      for (IPluginActivity pluginActivity : activityListeners)
      {
        pluginActivity.onPluginPause();
      }
  }

  public void notifyPluginsDestroy()
  {
      // Each listener is removed before it is notified, so the set is empty afterwards and a
      // listener must register again to hear from a new activity.
      Iterator<IPluginActivity> iterator = activityListeners.iterator();
      while (iterator.hasNext())
      {
        IPluginActivity pluginActivity = iterator.next();
        iterator.remove();
        pluginActivity.onPluginDestroy();
      }
  }

  public void notifyPluginsActivityResult(int requestCode, int resultCode, Intent data)
  {
    // iterate over a copy, listeners may remove themselves while being notified
    for (IPluginActivity pluginActivity : new ArrayList<IPluginActivity>(activityListeners))
    {
      pluginActivity.onPluginActivityResult(requestCode, resultCode, data);
    }
  }

  public void notifyPluginsSaveInstanceState(Bundle state)
  {
    for (IPluginActivity pluginActivity : activityListeners)
    {
      pluginActivity.onSaveInstanceState(state);
    }
  }

  public boolean notifyPluginsOnBackPressed()
  {
    // Uses |= rather than stopping at the first true, so every listener is asked; for example,
    // answers false, true, false give true.
    boolean eventConsumed = false;
    for (IPluginActivity pluginActivity : activityListeners)
    {
      eventConsumed |= pluginActivity.onPluginBackPressed();
    }
    return eventConsumed;
  }

  public void notifyPluginsStop()
  {
    for (IPluginActivity pluginActivity : activityListeners)
    {
      pluginActivity.onPluginStop();
    }
  }

  public void notifyPluginsStart()
  {
    for (IPluginActivity pluginActivity : activityListeners)
    {
      pluginActivity.onPluginStart();
    }
  }

  public void notifyPluginsOnConfigurationChanged(Configuration newConfig)
  {
    for (IPluginActivity pluginActivity : activityListeners)
    {
      pluginActivity.onPluginConfigurationChanged(newConfig);
    }
  }
}
