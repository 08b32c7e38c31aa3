/*
 * Holds a resource file's id, type and resources exactly as passed to the constructor and returns
 * them through the ResourceFile getters, with nothing checked or copied, so the caller's list
 * stays shared.
 */
package de.jallefen.module.deviceserver.service.resource.impl;

import de.jallefen.module.deviceserver.service.resource.Resource;
import de.jallefen.module.deviceserver.service.resource.ResourceFile;
import de.jallefen.module.deviceserver.service.resource.ResourceFileType;

import java.util.List;
import java.util.UUID;

/**
 * A resource file with its id, type and resources.
 */
public class ResourceFileImpl implements ResourceFile {

  private final UUID fileId;
  private final ResourceFileType type;
  /**
   * The wildcard lets a list of any Resource subtype be stored; readers get Resources from it but
   * cannot add to it.
   */
  private final List<? extends Resource> resources;

  public ResourceFileImpl(UUID fileId, ResourceFileType type, List<? extends Resource> resources) {
    this.fileId = fileId;
    this.type = type;
    this.resources = resources;
  }

  @Override
  public UUID getFileId() {
    return fileId;
  }

  @Override
  public ResourceFileType getType() {
    return type;
  }

  @Override
  public List<? extends Resource> getResources() {
    return resources;
  }
}
