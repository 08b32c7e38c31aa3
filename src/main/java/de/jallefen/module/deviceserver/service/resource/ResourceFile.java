package de.jallefen.module.deviceserver.service.resource;

import java.util.List;
import java.util.UUID;

/**
 * A resource file and the resources it contains.
 */
public interface ResourceFile {

  /**
   * Identifier taken from the leading UUID part of the stored file name.
   */
  UUID getFileId();

  ResourceFileType getType();

  List<? extends Resource> getResources();

}
