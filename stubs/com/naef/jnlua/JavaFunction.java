/*
 * Replacement of JNLua's API over LuaJ (JNLua is not served by any registry here): a Java function
 * that Lua can call.
 */
package com.naef.jnlua;

public interface JavaFunction {
	/**
	 * Runs with the call's arguments in the LuaState's current frame and returns how many values
	 * on top of the stack are its results.
	 */
	int invoke(LuaState L);
}
