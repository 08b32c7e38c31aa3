/*
 * Standalone LuaJava check. It opens a Lua state with the standard libraries, runs a script file,
 * wraps a new table as an IBusinessLogic proxy and calls doLogic. If Lua raises an error, it
 * prints the state and the stack trace.
 */
package de.jallefen.plugins.script;

import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class LuaJavaTest {

    public static void main(final String[] args) throws ClassNotFoundException {

	final LuaState l = LuaStateFactory.newLuaState();
	l.openLibs();
	l.LdoFile("d:\\LuaLogic.lua");

	l.newTable();
	final LuaObject logic = l.getLuaObject(-1);

	try {
	    final IBusinessLogic jlogic = (IBusinessLogic) logic.createProxy("de.jallefen.plugins.script.IBusinessLogic");
	    jlogic.doLogic();
	} catch (final LuaException tEx) {
	    System.out.println(l);
	    tEx.printStackTrace();
	}

	l.pop(-1);

    }

}
