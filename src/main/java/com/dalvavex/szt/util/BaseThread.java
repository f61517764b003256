/*
 * Thread with a volatile exit flag that ThreadEnd sets; subclasses must poll IsExit themselves.
 */
package com.dalvavex.szt.util;

/**
 * 可由 ThreadEnd() 结束循环的线程
 */
public class BaseThread extends Thread {
	private volatile boolean mExit = false;

	public boolean IsExit() {
		return mExit;
	}

	public void ThreadEnd() {
		mExit = true;
	}
}
