package com.renlelio.SecureCredential.CoreComponent;

/**
 * Gives the one crypto core of the process.
 */
public class CoreComponentFactory {

	private static Component instance;

	public static synchronized Component getInstance() {
		if (instance == null) {
			instance = new SoCoreComponent();
		}
		return instance;
	}
}
