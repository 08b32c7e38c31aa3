package de.jallefen.module.deviceserver.service.resource;

import de.jallefen.module.deviceserver.FDeviceServerException;
import de.jallefen.module.deviceserver.resources.resource.FResourceException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackageFile;

import java.io.InputStream;
import java.util.List;

/**
 * Interface of the resource service.
 */
public interface IResourceService {

  /**
   * Get a list with all available resource package files.
   *
   * @return the list
   */
  List<FResourcePackageFile> getAvailableResourcePackages();

  /**
   * Add a resource package with the given name.
   *
   * @param pPackageName   name of the resource package
   * @param pPackageStream input stream of the resource package
   * @return resource package file instance of the added file
   * @throws FDeviceServerException
   */
  FResourcePackageFile addResourcePackage(String pPackageName, InputStream pPackageStream)
      throws FDeviceServerException;

  /**
   * Remove the resource package with the given name.
   *
   * @param pPackageName resource package name
   * @return true, if file was deleted, false otherwise
   * @throws FResourceException
   */
  boolean removeResourcePackage(String pPackageName) throws FResourceException;

}
