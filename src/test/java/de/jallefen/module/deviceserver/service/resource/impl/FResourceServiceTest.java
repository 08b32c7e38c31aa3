/*
 * Tests the resource services on a temporary folder, with each test building its own fixture.
 * resourcePackage writes a zip with one entry, and the segments of that entry's path become the
 * resource's device class, device type, resource type and version. The first test adds, lists and
 * removes packages, and checks that a duplicate name, bytes that are not a zip, and a stream that
 * breaks off all throw without leaving a file behind. The second resolves a "cp-ref:" folder
 * through the thread's context class loader, with a space in the folder's name. The third stores
 * resource files of two types, finds them by id or resource key, and removes them.
 */
package de.jallefen.module.deviceserver.service.resource.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.module.deviceserver.FDeviceServerFixture;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageAlreadyExistsException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageException;
import de.jallefen.module.deviceserver.service.resource.IResourceService;
import de.jallefen.module.deviceserver.service.resource.Resource;
import de.jallefen.module.deviceserver.service.resource.ResourceFile;
import de.jallefen.module.deviceserver.service.resource.ResourceFileType;
import de.jallefen.module.deviceserver.service.resource.ResourceService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FResourceServiceTest {

	@TempDir
	Path mFolder;

	/**
	 * @return a resource package holding one file at pPath.
	 */
	static byte[] resourcePackage(String pPath) throws IOException {
		// The zip is built in memory. Closing the ZipOutputStream at the end of the try block
		// writes the zip's directory before toByteArray reads the bytes.
		ByteArrayOutputStream tBytes = new ByteArrayOutputStream();
		try (ZipOutputStream tZip = new ZipOutputStream(tBytes)) {
			tZip.putNextEntry(new ZipEntry(pPath));
			tZip.write("firmware".getBytes(StandardCharsets.US_ASCII));
		}
		return tBytes.toByteArray();
	}

	@Test
	void resourcePackagesAreAddedListedAndRemoved() throws Exception {
		try (FDeviceServerFixture tServer = new FDeviceServerFixture(mFolder)) {
			IResourceService tPackages = tServer.get(IResourceService.class);
			ResourceService tResources = tServer.get(ResourceService.class);
			byte[] tPackage = resourcePackage("FOX/FOX3-3G/firmware/1.2/fw.bin");

			// The returned package reports the file name it was added under.
			assertEquals("fw.frp", tPackages.addResourcePackage("fw.frp", new ByteArrayInputStream(tPackage)).getFileName());
			assertEquals("fw.frp", tPackages.getAvailableResourcePackages().get(0).getFileName());
			// The package holds one file, so the first resource listed is the only one.
			Resource tResource = tResources.getResources().iterator().next();
			assertEquals(List.of("FOX", "FOX3-3G", "firmware", "1.2"), List.of(tResource.getDeviceClass(),
					tResource.getDeviceType(), tResource.getResourceType(), tResource.getVersion()));
			// assertSame: looking up the key returns the very same instance.
			assertSame(tResource, tResources.getResource(tResource.getResourceKey()));

			// Adding under an existing name throws the more specific already-exists exception.
			assertThrows(FResourcePackageAlreadyExistsException.class,
					() -> tPackages.addResourcePackage("fw.frp", new ByteArrayInputStream(tPackage)));
			// Three bytes are not a zip, so the add fails and, as the next line checks, no file is
			// left.
			assertThrows(FResourcePackageException.class,
					() -> tPackages.addResourcePackage("bad.frp", new ByteArrayInputStream(new byte[] { 1, 2, 3 })));
			assertFalse(Files.exists(mFolder.resolve("bad.frp")));
			// an upload that breaks off midway
			InputStream tBroken = new SequenceInputStream(new ByteArrayInputStream(tPackage), new InputStream() {
				@Override
				public int read() throws IOException {
					throw new IOException("broken off");
				}
			});
			assertThrows(FResourcePackageException.class, () -> tPackages.addResourcePackage("broken.frp", tBroken));
			assertFalse(Files.exists(mFolder.resolve("broken.frp")));

			// Removing the package deletes its file and drops its resources.
			assertTrue(tPackages.removeResourcePackage("fw.frp"));
			assertFalse(Files.exists(mFolder.resolve("fw.frp")));
			assertTrue(tResources.getResources().isEmpty());
		}
	}

	@Test
	void aClassPathReferenceGivesTheFolderWithASpaceInItsName() throws Exception {
		// The space in the folder's name is what this test is about.
		Path tFolder = Files.createDirectory(mFolder.resolve("resource folder"));
		ClassLoader tLoader = Thread.currentThread().getContextClassLoader();
		// Adds the new folder as a class path root; the finally block restores the old loader.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { tFolder.toUri().toURL() }, tLoader));
		try (FDeviceServerFixture tServer = new FDeviceServerFixture(Path.of("cp-ref:" + mFolder.getFileName()))) {
			UUID tId = UUID.randomUUID();
			// Stored without a name, the file is "<id>.conf"; with the name "apn", as in the next
			// test, it is "<id>_apn.conf".
			assertTrue(tServer.get(ResourceService.class).storeResource(tId, ResourceFileType.CONFIG, "a".getBytes(StandardCharsets.US_ASCII)).isPresent());
			assertTrue(Files.exists(tFolder.resolve(tId + ".conf")));
		} finally {
			Thread.currentThread().setContextClassLoader(tLoader);
		}
	}

	@Test
	void resourceFilesAreStoredFoundAndRemoved() throws Exception {
		try (FDeviceServerFixture tServer = new FDeviceServerFixture(mFolder)) {
			ResourceService tResources = tServer.get(ResourceService.class);
			UUID tConfigId = UUID.randomUUID();
			UUID tPackageId = UUID.randomUUID();
			tResources.storeResource(tConfigId, ResourceFileType.CONFIG, "apn", "GPRS.APN=internet".getBytes(StandardCharsets.US_ASCII));
			tResources.storeResource(tPackageId, ResourceFileType.RESOURCE_PACKAGE, resourcePackage("FOX/FOX3-3G/firmware/1.2/fw.bin"));
			assertTrue(Files.exists(mFolder.resolve(tConfigId + "_apn.conf")));

			ResourceFile tConfig = tResources.getResourceFile(tConfigId).get();
			assertEquals(ResourceFileType.CONFIG, tConfig.getType());
			// A config file yields one resource, of resource type "config".
			assertEquals("config", tConfig.getResources().get(0).getResourceType());
			assertEquals(ResourceFileType.RESOURCE_PACKAGE, tResources.getResourceFile(tPackageId).get().getType());
			// Two, because this test's fixture starts on a fresh folder.
			assertEquals(2, tResources.getAllResourceFiles().size());
			String tKey = tConfig.getResources().get(0).getResourceKey();
			// The resource key is a UUID string that also works as a lookup id.
			assertTrue(tResources.getResource(UUID.fromString(tKey)).isPresent());

			// Removing the file also drops its resource, and a second removal returns false.
			assertTrue(tResources.removeResourceFile(tConfigId));
			assertFalse(tResources.getResourceFile(tConfigId).isPresent());
			assertFalse(tResources.getResource(UUID.fromString(tKey)).isPresent());
			assertFalse(tResources.removeResourceFile(tConfigId));
		}
	}
}
