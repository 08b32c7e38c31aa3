package de.jallefen.module.deviceserver.resources.resourcepackage;

import de.jallefen.module.deviceserver.resources.resource.FResourceException;

/**
 * A resource package could not be read, stored or removed.
 */
public class FResourcePackageException extends FResourceException {

	private static final long serialVersionUID = 1L;

	public FResourcePackageException(String pPackageName, String pMessage, Throwable pCause) {
		// The message ends with the package name, e.g. "cannot read resource file: a.frp". pCause
		// may be null.
		super(pMessage + ": " + pPackageName, pCause);
	}
}
