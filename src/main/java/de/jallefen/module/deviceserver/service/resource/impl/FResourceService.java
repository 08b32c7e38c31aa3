/*
 * Serves two resource service interfaces from one FResourceManager. Files are identified by a UUID
 * string at the start of their name, and their type comes from their extension. Lookups and
 * removals scan the manager's package files for that prefix. Stores write the bytes to disk first
 * and only then register the file with the manager, which returns the resources it holds.
 * Caller-supplied names are checked to stay relative and inside the folder before any file is
 * created.
 */
package de.jallefen.module.deviceserver.service.resource.impl;

import de.jallefen.module.deviceserver.resources.manager.FResourceManager;
import de.jallefen.module.deviceserver.resources.resource.FResourceException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageAlreadyExistsException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageFile;
import de.jallefen.module.deviceserver.service.resource.IResourceService;
import de.jallefen.module.deviceserver.service.resource.Resource;
import de.jallefen.module.deviceserver.service.resource.ResourceFile;
import de.jallefen.module.deviceserver.service.resource.ResourceFileType;
import de.jallefen.module.deviceserver.service.resource.ResourceService;
import de.jallefen.util.FStreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Standard implementation of the resource service interface
 */
public class FResourceService implements IResourceService, ResourceService {

  private static final Logger LOGGER = LoggerFactory.getLogger(FResourceService.class);

  /**
   * Set through setResourceManager; every method dereferences it, so it must be set before the
   * first call.
   */
  private FResourceManager resourceManager;

  @Override
  public Collection<Resource> getResources() {
    // Collectors.toList builds a new list, so callers get a collection separate from the
    // manager's.
    return resourceManager.getResources()
        .stream()
        .collect(Collectors.toList());
  }

  @Override
  public Optional<ResourceFile> getResourceFile(UUID resourceFileId) {
    // Try to find the right resource package file.
    Optional<FResourcePackageFile> foundFile = resourceManager.getResourcePackageFiles()
        .stream()
        .filter(file -> file.getFileName().startsWith(resourceFileId.toString()))
        .findAny();

    // If no file name starts with the UUID string, nothing is returned; if several do, findAny
    // picks any one of them.
    if (!foundFile.isPresent()) {
      return Optional.empty();
    }

    FResourcePackageFile packageFile = foundFile.get();
    Optional<ResourceFileType> fileType = ResourceFileType.fromFileName(packageFile.getFileName());
    // A matching file whose extension is neither frp nor conf is treated as not found.
    if (!fileType.isPresent()) {
      return Optional.empty();
    }

    // Resources are looked up by the full stored file name, not by the UUID alone.
    List<? extends Resource> resources = resourceManager.getResources(packageFile.getFileName());

    return Optional.of(new ResourceFileImpl(resourceFileId, fileType.get(), resources));
  }

  @Override
  public List<ResourceFile> getAllResourceFiles() {
    List<ResourceFile> result = new ArrayList<>();

    List<FResourcePackageFile> files = this.resourceManager.getResourcePackageFiles();
    for (FResourcePackageFile file : files) {
      try {
        String filename = file.getFileName();
        // A canonical UUID string is 36 characters, so only longer names can hold the ID plus an
        // extension; "<36-char uuid>.frp" has 40.
        if(filename.length() > 36) {
          // Parsing throws for names that don't begin with an ID; the catch below then skips that
          // file, as it does for any other failure.
          UUID uuid = UUID.fromString(filename.substring(0, 36));
          Optional<ResourceFileType> fileType = ResourceFileType.fromFileName(filename);
          if(fileType.isPresent()) {
            List<? extends Resource> resources = this.resourceManager.getResources(filename);
            result.add(new ResourceFileImpl(uuid, fileType.get(), resources));
          }
        }
      } catch (Exception e) {}
    }

    return result;
  }

  @Override
  public Optional<ResourceFile> storeResource(UUID resourceFileId, ResourceFileType fileType,
                                              byte[] resourcePackageFile) {
    // Passing no file name gives a stored name of just "<uuid>.<extension>".
    return storeResource(resourceFileId, fileType, null, resourcePackageFile);
  }

  @Override
  public Optional<ResourceFile> storeResource(UUID resourceFileId, ResourceFileType fileType, String fileName,
                                              byte[] resourcePackageFile) {
    // Store the file
    String storeFileName = resourceFileId.toString()
        + (StringUtils.isEmpty(fileName) ? "" : "_" + fileName)
        + "." + fileType.getExtension();
    // The caller's file name can carry path segments: fileName "a/../../b" gives
    // "<uuid>_a/../../b.conf", which normalizes to "../b.conf" and is refused.
    if (!isRelativeInsideFolder(storeFileName)) {
      LOGGER.error("Invalid resource file name {}", storeFileName);
      return Optional.empty();
    }
    Path filePath = Paths.get(resourceManager.getResourcePath(), storeFileName);

    try {
      // Files.write with no options creates the file or truncates an existing one, so storing the
      // same ID and name again replaces the bytes.
      Path storedFile = Files.write(filePath, resourcePackageFile);
      // The file is handed to the manager only once the bytes are on disk, and the returned
      // resources fill the result.
      List<? extends Resource> resources = resourceManager.addResourcePackage(storedFile.toFile());
      ResourceFile resourceFile = new ResourceFileImpl(resourceFileId, fileType, resources);
      return Optional.of(resourceFile);
    } catch (Exception e) {
      // A failure in writing or in registering is logged and turned into an empty result.
      LOGGER.error("", e);
    }

    return Optional.empty();
  }

  @Override
  public boolean removeResourceFile(UUID resourceFileId) {
    // Try to find the right resource package file.
    Optional<FResourcePackageFile> foundFile = resourceManager.getResourcePackageFiles()
        .stream()
        .filter(file -> file.getFileName().startsWith(resourceFileId.toString()))
        .findAny();

    // This is the same prefix search as getResourceFile, and an unknown ID returns false without
    // calling the manager's remove.
    if (!foundFile.isPresent()) {
      return false;
    }

    FResourcePackageFile packageFile = foundFile.get();

    try {
      // The manager reports whether it removed the package; an FResourceException from it is
      // logged and becomes false.
      return resourceManager.removeResourcePackage(packageFile.getFileName());
    } catch (FResourceException e) {
      LOGGER.error("Failed to remove resource file {}", resourceFileId, e);
    }

    return false;
  }

  @Override
  public Optional<Resource> getResource(UUID resourceId) {
    // The UUID's string form is used as the resource key, and a null from the manager becomes an
    // empty Optional.
    return Optional.ofNullable(resourceManager.getResource(resourceId.toString()));
  }

  @Override
  public Resource getResource(String resourceKey) {
    // Unlike the UUID overload, this returns the manager's result as-is, with no Optional
    // wrapping.
    return resourceManager.getResource(resourceKey);
  }

  /**
   * Interface implementation
   */
  @Override
  public List<FResourcePackageFile> getAvailableResourcePackages() {
    return resourceManager.getResourcePackageFiles();
  }

  @Override
  public FResourcePackageFile addResourcePackage(String pPackageName, InputStream pPackageStream)
      throws FResourceException {
    try {
      // A null name, or one that would leave the folder, is raised as an IOException so it takes
      // the same wrapping path as write failures.
      if (pPackageName == null || !isRelativeInsideFolder(pPackageName)) {
        throw new IOException("invalid resource package name");
      }
      File tResourcePackageFile = new File(resourceManager.getResourceFolder(), pPackageName);
      // An existing file of that name is never overwritten; the caller gets
      // FResourcePackageAlreadyExistsException instead.
      if (tResourcePackageFile.exists()) {
        LOGGER.warn("resource package {} already exists", pPackageName);
        throw new FResourcePackageAlreadyExistsException(pPackageName);
      }
      FileOutputStream tResourcePackageStream = new FileOutputStream(tResourcePackageFile);
      try {
        FStreamUtils.writeStream(pPackageStream, tResourcePackageStream);
      } catch (IOException tException) {
        // A broken copy is closed and deleted so no partial package stays in the folder.
        tResourcePackageStream.close();
        tResourcePackageFile.delete();
        throw tException;
      }
      // The output is closed before registration, so the manager is handed a finished file.
      tResourcePackageStream.close();
      try {
        // If the manager rejects the package, the file is deleted so no invalid package stays in
        // the folder, and the manager's exception is rethrown without wrapping.
        resourceManager.addResourcePackage(tResourcePackageFile);
      } catch (FResourceException tException) {
        LOGGER.warn("resource package {} is invalid", pPackageName);
        tResourcePackageFile.delete();
        throw tException;
      }
      return new FResourcePackageFile(tResourcePackageFile);
    } catch (IOException tException) {
      // I/O failures from validation, file creation or copying are wrapped in
      // FResourcePackageException carrying the package name.
      LOGGER.warn("failed to store resource package {}", pPackageName);
      throw new FResourcePackageException(pPackageName, "failed to store resource package", tException);
    }
  }

  @Override
  public boolean removeResourcePackage(String pPackageName) throws FResourceException {
    try {
      // FResourcePackageException is logged and rethrown; other FResourceException types pass
      // through unlogged.
      return resourceManager.removeResourcePackage(pPackageName);
    } catch (FResourcePackageException tException) {
      LOGGER.warn("resource package {} is invalid", pPackageName);
      throw tException;
    }
  }

  private static boolean isRelativeInsideFolder(String pName) {
    try {
      // normalize resolves "." and ".." first, so "a/../b" becomes "b" and passes while
      // "a/../../b" becomes "../b" and fails. Subfolders such as "a/b" are allowed.
      Path tPath = Paths.get(pName).normalize();
      return tPath.getRoot() == null && !tPath.isAbsolute() && !tPath.startsWith("..")
          && !tPath.toString().isEmpty();
    } catch (RuntimeException tException) {
      // Paths.get throws InvalidPathException, a RuntimeException, for strings the file system
      // can't represent, and those names count as invalid.
      return false;
    }
  }

  /**
   * Getter and setter
   */

  public final FResourceManager getResourceManager() {
    return resourceManager;
  }

  public final void setResourceManager(FResourceManager pResourceManager) {
    resourceManager = pResourceManager;
  }
}
