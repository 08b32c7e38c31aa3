/*
 * Stand-in for LuaJava's LuaState (LuaJava is served by no registry), written from its caller
 * LuaJavaTest: a Lua state with a value stack as in Lua's C API, handed on to LuaJ
 * (org.luaj:luaj-jse) for the work. A new state has no libraries until openLibs().
 */
package org.keplerproject.luajava;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;

public class LuaState {

	private final Globals mGlobals = new Globals();

	private final List<LuaValue> mStack = new ArrayList<LuaValue>();

	LuaState() {
		LoadState.install(mGlobals);
		LuaC.install(mGlobals);
	}

	/**
	 * Opens the standard libraries (base, package, bit32, table, string, coroutine, math, io, os).
	 */
	public void openLibs() {
		mGlobals.load(new JseBaseLib());
		mGlobals.load(new PackageLib());
		mGlobals.load(new Bit32Lib());
		mGlobals.load(new TableLib());
		mGlobals.load(new StringLib());
		mGlobals.load(new CoroutineLib());
		mGlobals.load(new JseMathLib());
		mGlobals.load(new JseIoLib());
		mGlobals.load(new JseOsLib());
	}

	/**
	 * Loads and runs the Lua file; its results are pushed.
	 * 
	 * @return 0, or 1 when the file could not be loaded or failed, with the error message pushed.
	 */
	public int LdoFile(String pFileName) {
		try {
			Varargs tResults = mGlobals.loadfile(pFileName).invoke();
			for (int i = 1; i <= tResults.narg(); i++) {
				mStack.add(tResults.arg(i));
			}
			return 0;
		} catch (LuaError pE) {
			mStack.add(LuaValue.valueOf(pE.getMessage()));
			return 1;
		}
	}

	/**
	 * Pushes a new empty table.
	 */
	public void newTable() {
		mStack.add(new LuaTable());
	}

	/**
	 * @param pIndex
	 *            a stack index: 1 is the bottom, -1 the top.
	 * @return the value at the index.
	 */
	public LuaObject getLuaObject(int pIndex) {
		int tPos = pIndex > 0 ? pIndex - 1 : mStack.size() + pIndex;
		if (tPos < 0 || tPos >= mStack.size()) {
			throw new LuaException("no stack index " + pIndex);
		}
		return new LuaObject(mStack.get(tPos));
	}

	/**
	 * Pops pCount values, as Lua's lua_pop: the top is set to -pCount-1, so pop(-1) empties the
	 * stack.
	 */
	public void pop(int pCount) {
		int tIndex = -pCount - 1;
		int tTop = tIndex >= 0 ? tIndex : mStack.size() + tIndex + 1;
		while (mStack.size() > Math.max(tTop, 0)) {
			mStack.remove(mStack.size() - 1);
		}
	}

	@Override
	public String toString() {
		return "LuaState" + mStack;
	}
}
