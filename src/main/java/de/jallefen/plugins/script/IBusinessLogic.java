/*
 * Single-method callback that LuaJavaTest obtains as a proxy and then invokes.
 */
package de.jallefen.plugins.script;

public interface IBusinessLogic {
    void doLogic();
}
