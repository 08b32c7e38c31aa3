/*
 * Stand-in for LuaJava's LuaStateFactory (LuaJava is served by no registry), written from its
 * caller LuaJavaTest: it makes a new Lua state, which runs on LuaJ (org.luaj:luaj-jse).
 */
package org.keplerproject.luajava;

public class LuaStateFactory {

	public static LuaState newLuaState() {
		return new LuaState();
	}
}
