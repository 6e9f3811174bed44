/*
 * Dex class loader subclass that only forwards its four constructor arguments to DexClassLoader.
 */
package com.prirara.ad.sdk.d.plugin;

import dalvik.system.DexClassLoader;

public class PluginClassLoader extends DexClassLoader {
    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }
}
