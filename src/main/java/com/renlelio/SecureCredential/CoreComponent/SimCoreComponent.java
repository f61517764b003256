package com.renlelio.SecureCredential.CoreComponent;

/**
 * The SIM variant of the crypto core, whose keys live in the credential applet on the SIM
 * (base.secure.CardSession). The SDK's factory gives the soft core, so only the data buffer that
 * CardSession sends to the applet is held here.
 */
public class SimCoreComponent {
	/** Data for the applet as hex, sent length-prefixed by CardSession.sendDefaultDataAlt. */
	public static String dataHex = "";
}
