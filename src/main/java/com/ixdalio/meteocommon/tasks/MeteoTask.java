/*
 * Common start and cancel contract shared by the background tasks.
 */
package com.ixdalio.meteocommon.tasks;

public interface MeteoTask {
	
	public void execute();
	
	public void cancel();

}
