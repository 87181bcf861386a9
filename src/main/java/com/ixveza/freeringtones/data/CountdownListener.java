/*
 * Callback that CountdownTask invokes when a CountdownTimer's count reaches zero.
 */
package com.ixveza.freeringtones.data;

public interface CountdownListener {
	public void onFinished();
}
