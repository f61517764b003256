package com.eltevo.shmh.vpn;

/**
 * Registers the app's JS plugins with PluginFactory; runs once, however often it is called.
 */
public class PluginBootstrap {
	private static boolean done;

	public static synchronized void run() {
		if (done) {
			return;
		}
		PluginFactory.registerPlugin("WebPlugin", WebPlugin.class);
		done = true;
	}
}
