/*
 * Lifecycle and activity callbacks a plugin implements; each mirrors the Activity method of like
 * name, including result, saved-state, back-press and configuration events.
 */
package net.brineza.plugins;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A plugin's view of the activity lifecycle, forwarded by VPlayHelper.
 */
public interface IPluginActivity
{
  void onPluginCreate(Bundle savedInstanceState);

  void onPluginStart();

  void onPluginResume();

  void onPluginPause();

  void onPluginStop();

  void onPluginDestroy();

  void onPluginActivityResult(int requestCode, int resultCode, Intent data);

  void onSaveInstanceState(Bundle outState);

  boolean onPluginBackPressed();

  void onPluginConfigurationChanged(Configuration newConfig);
}
