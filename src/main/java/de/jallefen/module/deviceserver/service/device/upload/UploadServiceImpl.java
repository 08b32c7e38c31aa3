/*
 * Adapts FUploadManager to the client-facing UploadService, wrapping the DeviceUpload objects it
 * finds in UploadImpl snapshots. The active-uploads list is the exception, since the manager
 * returns it already as Upload objects. Both public createUpload overloads start from the TCP
 * transmission mode's default FUploadConfig, and the longer one overrides five settings. Both then
 * end in the protected createUpload, which creates a job for one device IMEI and looks up the
 * upload for that job's first task. Lookups and aborts go to the manager by upload id.
 */
package de.jallefen.module.deviceserver.service.device.upload;

import de.jallefen.module.deviceserver.command.transmitter.ETransmissionMode;
import de.jallefen.module.deviceserver.domain.Device;
import de.jallefen.module.deviceserver.service.resource.Resource;
import de.jallefen.module.deviceserver.upload.FUploadConfig;
import de.jallefen.module.deviceserver.upload.FUploadException;
import de.jallefen.module.deviceserver.upload.FUploadManager;
import de.jallefen.module.deviceserver.upload.deviceupload.DeviceUpload;
import de.jallefen.module.deviceserver.upload.job.IUploadJob;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UploadServiceImpl implements UploadService {

    private static final Logger LOGGER = LoggerFactory.getLogger(UploadServiceImpl.class);

    private final FUploadManager uploadManager;


    @Autowired
    public UploadServiceImpl(final FUploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }


    /**
     * Returns empty when the manager creates no job or cannot find the upload for the task. Only
     * the first task of the job is used, and a job with no tasks makes next() throw
     * NoSuchElementException.
     */
    protected Optional<Upload> createUpload(final Resource resource,
                                            final Device device,
                                            final FUploadConfig config) {

        final IUploadJob uploadJob =
                uploadManager.createJob(resource.getResourceKey(), config, device.getImei());
        if (uploadJob == null) {
            return Optional.empty();
        }
        final DeviceUpload upload =
                uploadManager.findUpload(uploadJob.getTasks().iterator().next().getTaskId());

        if (upload == null) {
            return Optional.empty();
        }

        return Optional.of(new UploadImpl(upload));
    }


    @Override
    public Optional<Upload> createUpload(final Resource resource, final Device device) {
        // Uses the TCP defaults without changes.
        FUploadConfig uploadConfig = ETransmissionMode.TCP.getDefaultUploadConfig();
        return createUpload(resource, device, uploadConfig);
    }


    @Override
    public Optional<Upload> createUpload(final Resource resource,
                                         final Device device,
                                         final byte slots,
                                         final int packetSize,
                                         final int timeout,
                                         final byte maxRetries,
                                         final boolean keepConfig) {
        // Starts from the TCP defaults and replaces only slots, packet size, timeout, retries and
        // keep-config; other settings keep their default values.
        FUploadConfig uploadConfig = ETransmissionMode.TCP.getDefaultUploadConfig();
        uploadConfig.setSlots(slots);
        uploadConfig.setPacketSize(packetSize);
        uploadConfig.setTimeout(timeout);
        uploadConfig.setMaxRetries(maxRetries);
        uploadConfig.setKeepConfig(keepConfig);
        return createUpload(resource, device, uploadConfig);
    }


    @Override
    public Optional<Upload> getUploadById(final UUID uploadId) {
        final Optional<DeviceUpload> upload = uploadManager.getUploadById(uploadId);
        // An unknown id gives an empty Optional; a found upload is wrapped in a new snapshot.
        return upload.map(UploadImpl::new);
    }


    @Override
    public List<Upload> getUploads() {
        return uploadManager.getUploads().stream()
                .map(UploadImpl::new)
                .collect(Collectors.toList());
    }


    @Override
    public List<Upload> getActiveUploadsByDevice(final String deviceId) {
        // The manager's list is passed through directly, without wrapping.
        return uploadManager.getActiveUploadsByDeviceId(deviceId);
    }


    @Override
    public Optional<Upload> abortUpload(final UUID uploadId) {
        // Only an upload found by id is aborted, and the abort goes by the id of its job, not of
        // the upload. The snapshot is built after abortJob returns. An FUploadException is logged
        // and yields an empty Optional, as does an unknown id.
        final Optional<DeviceUpload> deviceUpload = uploadManager.getUploadById(uploadId);
        if (deviceUpload.isPresent()) {
            final DeviceUpload upload = deviceUpload.get();
            try {
                uploadManager.abortJob(upload.getUploadJob().getJobId());
                return Optional.of(new UploadImpl(upload));
            } catch (FUploadException e) {
                LOGGER.error("Failed to abort upload", e);
            }
        }
        return Optional.empty();
    }

}
