package de.jallefen.module.deviceserver.service.resource;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * General service for the resources.
 */
public interface ResourceService {

  /**
   * Try to get a resource file by its ID.
   */
  Optional<ResourceFile> getResourceFile(UUID resourceFileId);

  /**
   * Get all resource files
   */
  List<ResourceFile> getAllResourceFiles();

  /**
   * Store a resource package
   *
   * @param resourceFileId the generated id of the resource
   * @param fileType       type of the resource file
   * @param resourceData   content of the resource
   */
  Optional<ResourceFile> storeResource(UUID resourceFileId, ResourceFileType fileType, byte[] resourceData);

  /**
   * Store a resource package; the file name, if given, is used as a postfix of the stored file.
   */
  Optional<ResourceFile> storeResource(UUID resourceFileId, ResourceFileType fileType, String fileName,
                                       byte[] resourceData);

  /**
   * Remove a resource file. All resources in this file are removed too.
   */
  boolean removeResourceFile(UUID resourceFileId);

  /**
   * Try to get a resource by its ID.
   */
  Optional<Resource> getResource(UUID resourceId);

  /**
   * Try to get a resource by its key.
   */
  Resource getResource(String resourceKey);

  /**
   * Get a list of all available resources.
   */
  Collection<Resource> getResources();

}
