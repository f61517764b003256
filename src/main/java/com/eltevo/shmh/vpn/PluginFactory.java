package com.eltevo.shmh.vpn;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the JS plugins by the class name the page uses.
 */
public class PluginFactory {
	private static final Map<String, Class<? extends IPackage>> plugins = new HashMap<String, Class<? extends IPackage>>();

	public static synchronized void registerPlugin(String name, Class<? extends IPackage> cls) {
		plugins.put(name, cls);
	}

	/** The plugin registered under this name, or null. */
	public static synchronized Class<?> findPlugin(String name) {
		return plugins.get(name);
	}
}
