/*
 * Stand-in for the Corona runtime (the host engine is not rebuilt here): one LuaState with the
 * standard libraries, a system table, print to the log under tag Corona, and plug-in loading:
 * require "plugin.NAME" creates the Java class plugin.NAME.LuaLoader and invokes it.
 */
package com.ansca.corona;

import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CoronaRuntime {
	static final String BUILD = "2013.2100";
	private static final String TAG = "Corona";
	private static final Map<LuaState, CoronaRuntime> runtimes = new HashMap<LuaState, CoronaRuntime>();
	/**
	 * system.getInfo here answers only build, with a fixed value, and nil for every other key;
	 * Corona's answers many keys, such as platformName and model.
	 */
	private static final String SETUP =
		"local searcher, build, log = ...\n"
		+ "table.insert(package.searchers, searcher)\n"
		+ "system = { getInfo = function(key) if key == 'build' then return build end end }\n"
		+ "print = function(...)\n"
		+ "  local parts = {}\n"
		+ "  for i = 1, select('#', ...) do parts[i] = tostring((select(i, ...))) end\n"
		+ "  log(table.concat(parts, '\\t'))\n"
		+ "end\n";

	private final LuaState luaState = new LuaState();

	CoronaRuntime() {
		runtimes.put(luaState, this);
		luaState.load(new ByteArrayInputStream(SETUP.getBytes(StandardCharsets.UTF_8)), "=corona");
		luaState.pushJavaFunction(new PluginSearcher());
		luaState.pushString(BUILD);
		luaState.pushJavaFunction(new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				Log.i(TAG, L.toString(1));
				return 0;
			}
		});
		luaState.call(3, 0);
	}

	/** The runtime that owns the LuaState, or null once it has exited. */
	static CoronaRuntime owning(LuaState luaState) {
		return runtimes.get(luaState);
	}

	public LuaState getLuaState() {
		return luaState;
	}

	/** Runs a main.lua; a Lua error is logged, as Corona reports a runtime error. */
	void run(String path) {
		try (InputStream in = new FileInputStream(path)) {
			luaState.load(in, "@" + path);
			luaState.call(0, 0);
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "Runtime error: " + e.getMessage());
		}
	}

	void exit() {
		runtimes.remove(luaState);
		CoronaEnvironment.notifyExiting(this);
	}

	/** Finds plugin.NAME.LuaLoader for require "plugin.NAME". */
	private static class PluginSearcher implements JavaFunction {
		@Override
		public int invoke(LuaState L) {
			String name = L.toString(1);
			try {
				Object loader = Class.forName(name + ".LuaLoader").getDeclaredConstructor().newInstance();
				L.pushJavaFunction((JavaFunction) loader);
			} catch (ReflectiveOperationException | ClassCastException e) {
				L.pushString("\n\tno Corona plug-in '" + name + ".LuaLoader'");
			}
			return 1;
		}
	}
}
