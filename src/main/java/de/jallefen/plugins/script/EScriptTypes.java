/*
 * Script languages an editor can be marked with; FEditor only sets LUA.
 */
package de.jallefen.plugins.script;

public enum EScriptTypes {

	LUA,
	PYTHON;
	
}
