/*
 * Stand-in for the Corona runtime (the host engine is not rebuilt here): queues tasks to run later
 * on the main looper, where Lua runs, with the runtime that owns the given LuaState; a task that
 * comes due after that runtime exited is dropped.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final LuaState luaState;

	public CoronaRuntimeTaskDispatcher(LuaState luaState) {
		this.luaState = luaState;
	}

	public void send(final CoronaRuntimeTask task) {
		// Corona instead runs tasks on its own Lua thread, not the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				CoronaRuntime runtime = CoronaRuntime.owning(luaState);
				if (runtime != null) {
					task.executeUsing(runtime);
				}
			}
		});
	}
}
