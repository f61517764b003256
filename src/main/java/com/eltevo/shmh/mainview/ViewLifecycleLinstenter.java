/*
 * Callbacks that tab views implement to learn of clicks and of the host activity resuming or
 * pausing.
 */
package com.eltevo.shmh.mainview;

public interface ViewLifecycleLinstenter {

	void onViewClickListener();

	/**
	 * activity onResume时触发
	 */
	void onActivityResumeListener();


	/**
	 * activity onPause时触发
	 */
	void onActivityPausedListener();
}
