/*
 * Maps each resource file kind to its file-name extension, and resolves a kind back from a file
 * name or an extension. Matching ignores case, and an unknown extension gives an empty Optional.
 */
package de.jallefen.module.deviceserver.service.resource;

import com.google.common.io.Files;

import java.util.Arrays;
import java.util.Optional;

/**
 * Types for resource files.
 */
public enum ResourceFileType {

  RESOURCE_PACKAGE("frp"),
  CONFIG("conf");

  private final String extension;

  ResourceFileType(String extension) {
    this.extension = extension;
  }

  public String getExtension() {
    return extension;
  }

  public static Optional<ResourceFileType> fromFileName(String fileName) {
    // Guava takes the text after the last dot, so "x.FRP" resolves to RESOURCE_PACKAGE.
    String extension = Files.getFileExtension(fileName);
    return fromExtension(extension);
  }

  public static Optional<ResourceFileType> fromExtension(String extension) {
    return Arrays.stream(values())
        .filter(type -> type.getExtension().equalsIgnoreCase(extension))
        .findAny();
  }
}
