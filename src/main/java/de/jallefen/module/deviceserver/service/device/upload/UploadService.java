package de.jallefen.module.deviceserver.service.device.upload;

import de.jallefen.module.deviceserver.domain.Device;
import de.jallefen.module.deviceserver.service.resource.Resource;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Service to manage upload to devices.
 */
public interface UploadService {

    /**
     * Returns a list of all uploads.
     * @return Returns a list of all uploads.
     */
    List<Upload> getUploads();


    /**
     * Returns an upload by its id.
     * @param uploadId The upload id to look for.
     * @return Returns an upload by its id. If not found an empty optional.
     */
    Optional<Upload> getUploadById(UUID uploadId);


    /**
     * Returns a list of active uploads for the specified device id.
     * @param deviceId The device id to look for.
     * @return Returns a list of active uploads for the specified device id.
     */
    List<Upload> getActiveUploadsByDevice(String deviceId);


    /**
     * Creates an upload job for the specified device.
     * @param resource The resource to deploy.
     * @param device The device to deploy the resource to.
     * @return Returns the created upload. If creation failed, it is an empty optional.
     */
    Optional<Upload> createUpload(Resource resource, Device device);


    /**
     * Creates an upload job for the specified device.
     * @param resource The resource to deploy.
     * @param device The device to deploy the resource to.
     * @param slots The maximal count of slots used for TCP binary upload.
     * @param packetSize The packet size for binary TCP transmission.
     * @param timeout The timeout for binary TCP transmission.
     * @param maxRetries The maximal count of retries.
     * @param keepConfig true: Keep resource running and connected for upload to another client.
     *                   false: Otherwise.
     * @return Returns the created upload. If creation failed, it is an empty optional.
     */
    Optional<Upload> createUpload(Resource resource, Device device, byte slots, int packetSize, int timeout, byte maxRetries, boolean keepConfig);


    /**
     * Shortcut to create multiple upload jobs for the specified devices.
     * @param resource The resource to deploy.
     * @param devices The devices to deploy the resource to.
     * @return Returns a list of created uploads.
     */
    default List<Upload> createUploads(Resource resource, List<Device> devices) {
        // Devices whose upload could not be created are silently dropped, so the result may be
        // shorter than the device list and does not carry positions; an empty device list yields
        // an empty list.
        return devices.stream()
                .map(device -> createUpload(resource, device))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }


    /**
     * Creates upload jobs for the specified devices.
     * @param resource The resource to deploy.
     * @param devices The devices to deploy the resource to.
     * @param slots The maximal count of slots used for TCP binary upload.
     * @param packetSize The packet size for binary TCP transmission.
     * @param timeout The timeout for binary TCP transmission.
     * @param maxRetries The maximal count of retries.
     * @param keepConfig true: Keep resource running and connected for upload to another client.
     *                   false: Otherwise.
     * @return Returns a list of created uploads.
     */
    default List<Upload> createUploads(Resource resource, List<Device> devices, byte slots, int packetSize, int timeout, byte maxRetries, boolean keepConfig) {
        // Same filtering as the short form: failures are omitted and only successful uploads are
        // returned, in device order.
        return devices.stream()
                .map(device -> createUpload(resource, device, slots, packetSize, timeout, maxRetries, keepConfig))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }


    /**
     * Aborts an upload by its id.
     * @param uploadId The upload id.
     * @return Returns the aborted upload. If not found or aborting failed, an empty optional.
     */
    Optional<Upload> abortUpload(UUID uploadId);

}
