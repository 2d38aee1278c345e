/*
 * Stand-in for the Corona runtime (the host engine is not rebuilt here): Corona's Lua helpers for
 * listeners, references and events.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua {
	private CoronaLua() {
	}

	/** True for a function, or for a table whose field eventName is a function. */
	public static boolean isListener(LuaState L, int index, String eventName) {
		if (L.isFunction(index)) {
			return true;
		}
		if (!L.isTable(index)) {
			return false;
		}
		L.getField(index, eventName);
		boolean listener = L.isFunction(-1);
		L.pop(1);
		return listener;
	}

	/** An int that names the value at index from then on. */
	public static int newRef(LuaState L, int index) {
		L.pushValue(index);
		return L.ref(LuaState.REGISTRYINDEX);
	}

	/** Pushes a new event table whose name is eventName. */
	public static void newEvent(LuaState L, String eventName) {
		L.newTable();
		L.pushString(eventName);
		L.setField(-2, "name");
	}

	/**
	 * Pops the event on top and calls the listener that ref names with it: a function as
	 * listener(event), a table as listener[event.name](listener, event). Otherwise calls nothing.
	 */
	public static void dispatchEvent(LuaState L, int ref, int nresults) {
		L.rawGet(LuaState.REGISTRYINDEX, ref);
		if (L.isFunction(-1)) {
			L.insert(-2);
			L.call(1, nresults);
		} else if (L.isTable(-1)) {
			L.getField(-2, "name");
			String name = L.toString(-1);
			L.pop(1);
			L.getField(-1, name);
			L.insert(-3);
			L.insert(-2);
			L.call(2, nresults);
		} else {
			L.pop(2);
		}
	}
}
