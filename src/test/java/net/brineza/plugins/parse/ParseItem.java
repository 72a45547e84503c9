package net.brineza.plugins.parse;

import net.brineza.helper.VPlayApplication;
import net.brineza.helper.VPlayHelper;

/** A plugin as VPlayApplication finds it by name: loading it registers an application listener. */
public class ParseItem {
    public static VPlayApplication created;

    static {
        VPlayHelper.getInstance().addApplicationListener(application -> created = application);
    }
}
