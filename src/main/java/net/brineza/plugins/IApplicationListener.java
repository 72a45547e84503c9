package net.brineza.plugins;

import net.brineza.helper.VPlayApplication;

/**
 * Told by VPlayHelper when the application has been created.
 */
public interface IApplicationListener
{
  void onApplicationCreate(VPlayApplication application);
}
