package de.jallefen.module.deviceserver.resources.resourcepackage;

import de.jallefen.module.deviceserver.resources.resource.FResourceException;

/**
 * A resource package of that name is there already.
 */
public class FResourcePackageAlreadyExistsException extends FResourceException {

	private static final long serialVersionUID = 1L;

	public FResourcePackageAlreadyExistsException(String pPackageName) {
		// The message names the package, e.g. "resource package already exists: a.frp".
		super("resource package already exists: " + pPackageName);
	}
}
