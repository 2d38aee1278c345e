/*
 * Stand-in for the Corona runtime (the host engine is not rebuilt here): work that runs with the
 * runtime, sent through a CoronaRuntimeTaskDispatcher.
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
