/*
 * Stand-in for LuaJava's LuaObject (LuaJava is served by no registry), written from its caller
 * LuaJavaTest: a Lua value (LuaJ, org.luaj:luaj-jse) that Java interfaces can be proxied to.
 */
package org.keplerproject.luajava;

import java.lang.reflect.Proxy;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

public class LuaObject {

	private final LuaValue mValue;

	LuaObject(LuaValue pValue) {
		mValue = pValue;
	}

	/**
	 * Makes an object implementing the named interfaces (comma separated): a call of a method runs
	 * the Lua function of that name in this value, with the value itself as first argument.
	 * 
	 * @throws LuaException
	 *             from a call, when the value has no such function or the function fails.
	 */
	public Object createProxy(String pImplem) throws ClassNotFoundException {
		String[] tNames = pImplem.split(",");
		Class<?>[] tInterfaces = new Class<?>[tNames.length];
		for (int i = 0; i < tNames.length; i++) {
			tInterfaces[i] = Class.forName(tNames[i].trim());
		}
		return Proxy.newProxyInstance(tInterfaces[0].getClassLoader(), tInterfaces, (pProxy, pMethod, pArgs) -> {
			try {
				LuaValue tFunction = mValue.get(pMethod.getName());
				if (!tFunction.isfunction()) {
					throw new LuaException("no Lua function " + pMethod.getName() + " in " + mValue.typename());
				}
				LuaValue[] tArgs = new LuaValue[pArgs == null ? 1 : pArgs.length + 1];
				tArgs[0] = mValue;
				for (int i = 1; i < tArgs.length; i++) {
					tArgs[i] = CoerceJavaToLua.coerce(pArgs[i - 1]);
				}
				Varargs tResult = tFunction.invoke(LuaValue.varargsOf(tArgs));
				return pMethod.getReturnType() == void.class ? null : CoerceLuaToJava.coerce(tResult.arg1(), pMethod.getReturnType());
			} catch (LuaError pE) {
				throw new LuaException(pE.getMessage(), pE);
			}
		});
	}
}
