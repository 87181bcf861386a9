/*
 * Callback with one method, onDone, that takes no arguments and returns nothing.
 */
package com.ixveza.freeringtones.data;

public interface Listener
{
	public void onDone();
}
