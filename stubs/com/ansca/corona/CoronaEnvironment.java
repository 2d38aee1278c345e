/*
 * Stand-in for the Corona runtime (the host engine is not rebuilt here): the running activity and
 * the runtime listeners.
 */
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub sends listeners only onExiting; Corona also sends onLoaded, onStarted, onSuspended and
 * onResumed.
 */
public final class CoronaEnvironment {
	private static CoronaActivity coronaActivity;
	private static final List<CoronaRuntimeListener> runtimeListeners = new ArrayList<CoronaRuntimeListener>();

	private CoronaEnvironment() {
	}

	public static CoronaActivity getCoronaActivity() {
		return coronaActivity;
	}

	static void setCoronaActivity(CoronaActivity activity) {
		coronaActivity = activity;
	}

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		runtimeListeners.add(listener);
	}

	public static void removeRuntimeListener(CoronaRuntimeListener listener) {
		runtimeListeners.remove(listener);
	}

	/** Tells each listener that the runtime exits; a listener may remove itself meanwhile. */
	static void notifyExiting(CoronaRuntime runtime) {
		for (CoronaRuntimeListener listener : new ArrayList<CoronaRuntimeListener>(runtimeListeners)) {
			listener.onExiting(runtime);
		}
	}
}
