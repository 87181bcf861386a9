/*
 * Pairs an execute step with an isFinished query; neither takes arguments.
 */
package com.ixveza.freeringtones.data;

public interface TaskCallback
{
	public boolean isFinished();

	public void execute();
}
