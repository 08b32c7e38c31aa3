/*
 * Holds one resource read from a resource file. FResourceManager fills the fields from a package
 * entry's path (device class, device type, resource type, version, name), or for a .conf file sets
 * only resource type "config" and the file name.
 */
package de.jallefen.module.deviceserver.resources.resource;

import de.jallefen.module.deviceserver.service.resource.Resource;

/**
 * One resource of a resource file: its key (a UUID), what it is for, its name and its data.
 */
public class FResource implements Resource {

	/**
	 * A UUID made from the file name and the path in it, so it stays the same when the folder is
	 * read again.
	 */
	private final String mResourceKey;

	private final String mDeviceClass;

	private final String mDeviceType;

	private final String mResourceType;

	private final String mVersion;

	private final String mName;

	/**
	 * The whole content of the file or ZIP entry, read at once.
	 */
	private final byte[] mData;

	public FResource(String pResourceKey, String pDeviceClass, String pDeviceType, String pResourceType,
			String pVersion, String pName, byte[] pData) {
		mResourceKey = pResourceKey;
		mDeviceClass = pDeviceClass;
		mDeviceType = pDeviceType;
		mResourceType = pResourceType;
		mVersion = pVersion;
		mName = pName;
		mData = pData;
	}

	@Override
	public String getResourceKey() {
		return mResourceKey;
	}

	@Override
	public String getDeviceClass() {
		return mDeviceClass;
	}

	@Override
	public String getDeviceType() {
		return mDeviceType;
	}

	@Override
	public String getResourceType() {
		return mResourceType;
	}

	@Override
	public String getVersion() {
		return mVersion;
	}

	public String getName() {
		return mName;
	}

	public byte[] getData() {
		return mData;
	}
}
