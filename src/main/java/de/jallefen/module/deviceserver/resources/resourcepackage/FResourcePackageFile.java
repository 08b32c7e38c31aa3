package de.jallefen.module.deviceserver.resources.resourcepackage;

import java.io.File;

/**
 * A resource file in the resource folder.
 */
public class FResourcePackageFile {

	private final File mFile;

	public FResourcePackageFile(File pFile) {
		mFile = pFile;
	}

	/**
	 * Only the name; the folder part of the path is not returned.
	 */
	public String getFileName() {
		return mFile.getName();
	}
}
