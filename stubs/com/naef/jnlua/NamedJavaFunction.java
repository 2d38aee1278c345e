/*
 * Replacement of JNLua's API over LuaJ (JNLua is not served by any registry here): a Java function
 * that LuaState.register stores under its name.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
