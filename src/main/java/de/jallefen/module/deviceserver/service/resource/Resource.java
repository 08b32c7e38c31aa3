/*
 * Exposes a resource's key, device class and type, resource type and version.
 */
package de.jallefen.module.deviceserver.service.resource;

public interface Resource {
  String getResourceKey();

  String getDeviceClass();

  String getDeviceType();

  String getResourceType();

  String getVersion();

}
