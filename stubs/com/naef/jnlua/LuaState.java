/*
 * Replacement of JNLua's API over LuaJ (JNLua is not served by any registry here): one Lua state
 * over one LuaJ Globals with the standard libraries, driven through a value stack as Lua's C API
 * has it. Positive indices count from the bottom of the current Java function's frame, negative
 * ones from the top.
 */
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.InputStream;
import java.util.ArrayList;

public class LuaState {
	/** Pseudo-index of the registry, the table that ref and rawGet use. */
	public static final int REGISTRYINDEX = -10000;

	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();
	/** Stack position of the current frame's first slot. */
	private int base = 0;

	private int absolute(int index) {
		return index > 0 ? base + index - 1 : stack.size() + index;
	}

	private LuaValue value(int index) {
		if (index == REGISTRYINDEX) {
			return registry;
		}
		int i = absolute(index);
		return i >= base && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	private void push(LuaValue value) {
		stack.add(value);
	}

	private LuaValue popValue() {
		return stack.remove(stack.size() - 1);
	}

	public int getTop() {
		return stack.size() - base;
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) {
			popValue();
		}
	}

	/** Moves the top value to the given index, shifting up the values above it. */
	public void insert(int index) {
		int i = absolute(index);
		stack.add(i, popValue());
	}

	public void pushValue(int index) {
		push(value(index));
	}

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushString(String s) {
		push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	public void pushInteger(int n) {
		push(LuaValue.valueOf(n));
	}

	public void pushBoolean(boolean b) {
		push(LuaValue.valueOf(b));
	}

	public void newTable() {
		push(new LuaTable());
	}

	public void pushJavaFunction(JavaFunction function) {
		push(toLua(function));
	}

	public boolean isNil(int index) {
		return value(index).isnil();
	}

	public boolean isTable(int index) {
		return value(index).istable();
	}

	public boolean isFunction(int index) {
		return value(index).isfunction();
	}

	/** True for strings and numbers. */
	public boolean isString(int index) {
		return value(index).isstring();
	}

	/** True for numbers and for strings that read as numbers. */
	public boolean isNumber(int index) {
		return value(index).isnumber();
	}

	/** The text of a string or a number; null for anything else. */
	public String toString(int index) {
		LuaValue v = value(index);
		return v.isstring() ? v.tojstring() : null;
	}

	public int toInteger(int index) {
		LuaValue n = value(index).tonumber();
		return n.isnil() ? 0 : n.toint();
	}

	public double toNumber(int index) {
		LuaValue n = value(index).tonumber();
		return n.isnil() ? 0 : n.todouble();
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	/** Pushes t[key] for the table t at index. */
	public void getField(int index, String key) {
		push(value(index).get(key));
	}

	/** Sets t[key] to the top value and pops it. */
	public void setField(int index, String key) {
		LuaValue t = value(index);
		t.set(key, popValue());
	}

	/** Sets t[k] = v from the two top values (key below value) and pops both. */
	public void setTable(int index) {
		LuaValue t = value(index);
		LuaValue v = popValue();
		t.set(popValue(), v);
	}

	public void rawGet(int index, int key) {
		push(value(index).rawget(key));
	}

	/** Pops the top value, stores it in the table at index and returns the key that names it. */
	public int ref(int index) {
		// The key is always the table's length plus one, with no free list of released keys.
		// Unlike luaL_ref in Lua, a nil value does not get the nil reference here. It gets such a
		// key instead, and because rawset of nil stores nothing, repeated refs of nil return the
		// same key.
		LuaValue t = value(index);
		int key = t.rawlen() + 1;
		t.rawset(key, popValue());
		return key;
	}

	/**
	 * Pops a key and pushes the next key and value of the table at index, returning true; at the
	 * end pushes nothing and returns false.
	 */
	public boolean next(int index) {
		LuaValue t = value(index);
		Varargs entry = t.next(popValue());
		if (entry.arg1().isnil()) {
			return false;
		}
		push(entry.arg1());
		push(entry.arg(2));
		return true;
	}

	/** Pushes the compiled chunk read from the stream as a function. */
	public void load(InputStream inputStream, String chunkname) {
		// A syntax error in the chunk reaches the caller as LuaJ's LuaError, not as JNLua's
		// LuaSyntaxException.
		push(globals.load(inputStream, chunkname, "bt", globals));
	}

	/**
	 * Calls the function below the nargs top values, pops it and them, and pushes nresults
	 * results. A Lua error reaches the caller as a LuaError.
	 */
	public void call(int nargs, int nresults) {
		// A negative nresults pushes no results here, whereas JNLua's MULTRET pushes them all. A
		// Lua error also stays a LuaJ LuaError instead of becoming JNLua's LuaRuntimeException.
		int f = stack.size() - nargs - 1;
		LuaValue function = stack.get(f);
		LuaValue[] args = stack.subList(f + 1, stack.size()).toArray(new LuaValue[nargs]);
		stack.subList(f, stack.size()).clear();
		Varargs results = function.invoke(args);
		for (int i = 1; i <= nresults; i++) {
			push(results.arg(i));
		}
	}

	/**
	 * Takes package.loaded[moduleName], or a new table, puts each function in it under its name,
	 * stores it in package.loaded and as the global at that dotted name, and pushes it.
	 */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaValue loaded = globals.get("package").get("loaded");
		LuaValue module = loaded.get(moduleName);
		if (!module.istable()) {
			module = new LuaTable();
		}
		for (NamedJavaFunction function : functions) {
			module.set(function.getName(), toLua(function));
		}
		loaded.set(moduleName, module);
		String[] parts = moduleName.split("\\.");
		LuaValue table = globals;
		for (int i = 0; i < parts.length - 1; i++) {
			LuaValue inner = table.get(parts[i]);
			if (!inner.istable()) {
				inner = new LuaTable();
				table.set(parts[i], inner);
			}
			table = inner;
		}
		table.set(parts[parts.length - 1], module);
		push(module);
	}

	/**
	 * A Lua function that runs the Java function on this state in a new frame holding the call's
	 * arguments and returns the values it counted. A Java exception becomes a Lua error.
	 */
	private LuaValue toLua(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int callerBase = base;
				int frame = stack.size();
				for (int i = 1; i <= args.narg(); i++) {
					push(args.arg(i));
				}
				base = frame;
				try {
					int count = function.invoke(LuaState.this);
					return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[count]));
				} catch (LuaError e) {
					throw e;
				} catch (RuntimeException e) {
					throw new LuaError(e.getMessage() != null ? e.getMessage() : e.toString());
				} finally {
					stack.subList(frame, stack.size()).clear();
					base = callerBase;
				}
			}
		};
	}
}
