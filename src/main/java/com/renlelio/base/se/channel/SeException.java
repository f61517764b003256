/*
 * Checked exception carrying only a message, for secure element failures.
 */
package com.renlelio.base.se.channel;

public class SeException extends Exception {

	private static final long serialVersionUID = -1386789739602881269L;

	public SeException(String text) {
		super(text);
	}
}
