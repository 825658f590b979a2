// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.gesture;

/**
 * Work run when the thread's message queue goes idle (see CurrentThread.runOnIdle).
 */
public interface IdleRunnable {

	/**
	 * @return true to run again on the next idle, false to be removed
	 */
	boolean idleRun();
}
