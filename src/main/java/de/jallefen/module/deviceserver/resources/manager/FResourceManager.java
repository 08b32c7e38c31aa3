package de.jallefen.module.deviceserver.resources.manager;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.resources.resource.FResource;
import de.jallefen.module.deviceserver.resources.resource.FResourceException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageFile;
import de.jallefen.module.deviceserver.service.resource.Resource;
import de.jallefen.module.deviceserver.service.resource.ResourceFileType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Keeps the resource files of the resource folder and the resources they hold.
 * <ul>
 * <li>A resource package (.frp) is a ZIP archive; each file in it at
 * &lt;device class&gt;/&lt;device type&gt;/&lt;resource type&gt;/&lt;version&gt;/&lt;name&gt; is one
 * resource. A package without such a file is invalid.</li>
 * <li>A configuration (.conf) is one resource of type "config".</li>
 * </ul>
 * A resource's key is a UUID made from its file's name and its path in the file, so it stays the
 * same when the folder is read again.
 */
public class FResourceManager {

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private File mFolder;

	/**
	 * The resources by the name of their file.
	 */
	private final Map<String, List<FResource>> mFiles = new TreeMap<String, List<FResource>>();

	/**
	 * Sets the resource folder (made if missing) and reads the resource files in it; invalid ones
	 * are left out.
	 */
	public synchronized void setResourcePath(String pPath) {
		mFolder = new File(pPath);
		mFolder.mkdirs();
		// Cleared before reading, so files gone from the folder are forgotten.
		mFiles.clear();
		File[] tFiles = mFolder.listFiles();
		// listFiles gives null when the folder cannot be listed; that counts as an empty folder.
		for (File tFile : tFiles == null ? new File[0] : tFiles) {
			try {
				addResourcePackage(tFile);
			} catch (FResourceException tException) {
				mLogger.warn("{}", tException.getMessage());
			}
		}
	}

	public synchronized String getResourcePath() {
		return mFolder.getPath();
	}

	public synchronized File getResourceFolder() {
		return mFolder;
	}

	public synchronized List<FResourcePackageFile> getResourcePackageFiles() {
		List<FResourcePackageFile> tFiles = new ArrayList<FResourcePackageFile>();
		// Names come in sorted order because mFiles is a TreeMap.
		for (String tName : mFiles.keySet()) {
			tFiles.add(new FResourcePackageFile(new File(mFolder, tName)));
		}
		return tFiles;
	}

	public synchronized Collection<Resource> getResources() {
		List<Resource> tResources = new ArrayList<Resource>();
		for (List<FResource> tFileResources : mFiles.values()) {
			tResources.addAll(tFileResources);
		}
		return tResources;
	}

	/**
	 * @return the resources of the file, empty if it is not known.
	 */
	public synchronized List<? extends Resource> getResources(String pFileName) {
		// The empty list given for an unknown name cannot be changed.
		return mFiles.getOrDefault(pFileName, Collections.<FResource> emptyList());
	}

	/**
	 * @return the resource with that key, or null.
	 */
	public synchronized FResource getResource(String pKey) {
		for (List<FResource> tFileResources : mFiles.values()) {
			for (FResource tResource : tFileResources) {
				if (tResource.getResourceKey().equals(pKey)) {
					return tResource;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the resource file, which must be in the resource folder, and keeps its resources (in
	 * place of those it had before).
	 * 
	 * @throws FResourcePackageException
	 *             if it is not a valid resource file.
	 */
	public synchronized List<? extends Resource> addResourcePackage(File pFile) throws FResourceException {
		String tName = pFile.getName();
		// The type comes from the file name alone; the content is checked below.
		Optional<ResourceFileType> tType = ResourceFileType.fromFileName(tName);
		if (!tType.isPresent()) {
			throw new FResourcePackageException(tName, "not a resource file", null);
		}
		List<FResource> tResources = new ArrayList<FResource>();
		try {
			if (tType.get() == ResourceFileType.CONFIG) {
				// A configuration's key is made from its name and an empty path, i.e. "<name>/".
				tResources.add(new FResource(key(tName, ""), "", "", "config", "", tName, Files.readAllBytes(pFile.toPath())));
			} else {
				try (ZipFile tZip = new ZipFile(pFile)) {
					for (ZipEntry tEntry : Collections.list(tZip.entries())) {
						// Only entries exactly five levels deep count. "a/b/config/1.0/x.bin"
						// splits into 5 parts; entries at other depths are skipped without notice.
						String[] tPath = tEntry.getName().split("/");
						if (tEntry.isDirectory() || tPath.length != 5) {
							continue;
						}
						try (InputStream tIn = tZip.getInputStream(tEntry)) {
							tResources.add(new FResource(key(tName, tEntry.getName()), tPath[0], tPath[1], tPath[2], tPath[3],
									tPath[4], tIn.readAllBytes()));
						}
					}
				}
			}
		} catch (IOException tException) {
			throw new FResourcePackageException(tName, "cannot read resource file", tException);
		}
		// A package with no matching entry is refused before put, so resources kept earlier under
		// that name stay as they were.
		if (tResources.isEmpty()) {
			throw new FResourcePackageException(tName, "no resources in resource package", null);
		}
		// Replaces the list this file name had before.
		mFiles.put(tName, tResources);
		return tResources;
	}

	/**
	 * Forgets the resource file and deletes it.
	 * 
	 * @return false if the file is not known.
	 * @throws FResourcePackageException
	 *             if it cannot be deleted.
	 */
	public synchronized boolean removeResourcePackage(String pFileName) throws FResourceException {
		// The file is removed from the map before it is deleted. When the delete fails, the
		// exception comes with the file no longer listed.
		if (mFiles.remove(pFileName) == null) {
			return false;
		}
		if (!new File(mFolder, pFileName).delete()) {
			throw new FResourcePackageException(pFileName, "cannot delete resource file", null);
		}
		return true;
	}

	private static String key(String pFileName, String pPath) {
		// nameUUIDFromBytes gives the same UUID for the same input. The key for file "p.frp" and
		// path "a/b/c/d/e" is therefore the same on every read.
		return UUID.nameUUIDFromBytes((pFileName + "/" + pPath).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
