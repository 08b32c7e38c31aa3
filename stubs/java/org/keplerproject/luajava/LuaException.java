/*
 * Stand-in for LuaJava's LuaException (LuaJava is served by no registry), written from its caller
 * LuaJavaTest. A failed call through a proxy reaches the caller as this exception, so it is
 * unchecked: the proxied interface methods declare none.
 */
package org.keplerproject.luajava;

/**
 * LuaJava's own LuaException is checked; this one is unchecked.
 */
public class LuaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LuaException(String pMessage) {
		super(pMessage);
	}

	public LuaException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
