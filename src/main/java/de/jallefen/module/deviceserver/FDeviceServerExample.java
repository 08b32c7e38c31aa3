/*
 * Builds a Spring context from the scanned service package, the imported module configuration and
 * the beans declared here, then calls each service once for a single device. createContext
 * registers a property override post-processor before refresh, which hands the transmission and
 * GPS stores to the transmission service and the folder to the resource manager. main logs a
 * device connection into the session manager, then runs commands, transmissions, resource storage,
 * an upload, a file download and a key update in that order, printing each result. The upload
 * takes the resource file stored just before it, so those two steps must stay in that order.
 */
package de.jallefen.module.deviceserver;

import de.jallefen.module.deviceserver.command.transmitter.FTransmitter;
import de.jallefen.module.deviceserver.common.upload.UploadState;
import de.jallefen.module.deviceserver.converter.TransmissionConverter;
import de.jallefen.module.deviceserver.device.FDevice;
import de.jallefen.module.deviceserver.device.feature.EDeviceFeature;
import de.jallefen.module.deviceserver.device.feature.EDeviceFeatures;
import de.jallefen.module.deviceserver.device.types.EDeviceType;
import de.jallefen.module.deviceserver.domain.transmission.Event;
import de.jallefen.module.deviceserver.domain.transmission.Transmission;
import de.jallefen.module.deviceserver.filetransfer.FileTransferMgr;
import de.jallefen.module.deviceserver.resources.manager.FResourceManager;
import de.jallefen.module.deviceserver.service.command.Command;
import de.jallefen.module.deviceserver.service.command.CommandResponse;
import de.jallefen.module.deviceserver.service.command.CommandService;
import de.jallefen.module.deviceserver.service.command.FCommandService;
import de.jallefen.module.deviceserver.service.command.ICommandService;
import de.jallefen.module.deviceserver.service.device.keys.DeviceKeysService;
import de.jallefen.module.deviceserver.service.device.upload.Upload;
import de.jallefen.module.deviceserver.service.device.upload.UploadService;
import de.jallefen.module.deviceserver.service.filetransfer.FileTransferDownloadListener;
import de.jallefen.module.deviceserver.service.filetransfer.FileTransferService;
import de.jallefen.module.deviceserver.service.resource.ResourceFile;
import de.jallefen.module.deviceserver.service.resource.ResourceFileType;
import de.jallefen.module.deviceserver.service.resource.ResourceService;
import de.jallefen.module.deviceserver.service.resource.impl.FResourceService;
import de.jallefen.module.deviceserver.service.transmission.FTransmissionService;
import de.jallefen.module.deviceserver.service.transmission.ITransmissionService;
import de.jallefen.module.deviceserver.service.transmission.TransmissionService;
import de.jallefen.module.deviceserver.session.FServerSessionManager;
import de.jallefen.module.deviceserver.upload.FUploadManager;
import de.jallefen.spring.beans.BeanFactorySingleton;
import de.jallefen.spring.config.PropertyOverrideConfigurer;
import de.jallefen.spring.config.SpringModuleConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Scope;

import stubs.deviceserver.FCommandJobEvents;
import stubs.deviceserver.FDeviceConnection;
import stubs.deviceserver.FDeviceStore;
import stubs.deviceserver.FGpsStore;
import stubs.deviceserver.FTransmissionStore;

/**
 * Example: a Spring context over the device server's services, as the device server builds it,
 * with the stand-ins of the server's own stores and event publisher handed in. A device (the
 * device stand-in) is logged in as a session in the FServerSessionManager, and each service is
 * called once for it.
 * <p>
 * Args: [device address [IMEI [resource folder]]], by default 127.0.0.1:7070, 350000000000001 and
 * deviceserver-resources in the temporary folder.
 */
@Configuration
@Import(SpringModuleConfig.class)
@ComponentScan("de.jallefen.module.deviceserver.service")
public class FDeviceServerExample {

	/**
	 * One session manager, passed to both the command service and the file transfer manager.
	 */
	@Bean
	public FServerSessionManager serverSessionManager() {
		return new FServerSessionManager();
	}

	/**
	 * Prototype scope: each ObjectProvider.getObject() call returns a new transmitter instead of a
	 * shared one.
	 */
	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public FTransmitter transmitter() {
		return new FTransmitter();
	}

	@Bean
	public FCommandService commandService(FServerSessionManager pSessions, ObjectProvider<FTransmitter> pTransmitters) {
		// Wired through setters, with the transmitter passed as a provider, so a new one can be
		// drawn from the prototype bean per use.
		FCommandService tService = new FCommandService();
		tService.setServerSessionManager(pSessions);
		tService.setTransmitterFactory(pTransmitters);
		return tService;
	}

	@Bean
	public TransmissionConverter transmissionConverter() {
		return new TransmissionConverter();
	}

	/**
	 * Its stores come in through the property overrides transmissionDao and gpsDao.
	 */
	@Bean
	public FTransmissionService transmissionService() {
		// The override keys in createContext name this bean as transmissionService, so renaming
		// the method breaks them.
		return new FTransmissionService();
	}

	/**
	 * Its folder comes in through the property override resourcePath.
	 */
	@Bean
	public FResourceManager resourceManager() {
		// resourcePath comes from createContext's argument, which main takes from its third
		// argument or from a folder in the JVM's temporary directory.
		return new FResourceManager();
	}

	@Bean
	public FResourceService resourceService(FResourceManager pResourceManager) {
		FResourceService tService = new FResourceService();
		tService.setResourceManager(pResourceManager);
		return tService;
	}

	@Bean
	public FileTransferMgr fileTransferMgr(FServerSessionManager pSessions, ObjectProvider<FTransmitter> pTransmitters) {
		// Gets the same session manager and transmitter provider as the command service.
		return new FileTransferMgr(pSessions, pTransmitters);
	}

	@Bean
	public FUploadManager uploadManager(FResourceManager pResourceManager, FileTransferMgr pFileTransferMgr) {
		// Depends on the resource manager and the file transfer manager, so Spring creates both
		// before it.
		return new FUploadManager(pResourceManager, pFileTransferMgr);
	}

	// the device server's own stores and event publisher, standing in

	@Bean
	public FTransmissionStore transmissionStore() {
		return new FTransmissionStore();
	}

	@Bean
	public FGpsStore gpsStore(FTransmissionStore pTransmissionStore) {
		// Takes the singleton transmission store, so this store and the transmission service's
		// transmission store are the same instance.
		return new FGpsStore(pTransmissionStore);
	}

	@Bean
	public FDeviceStore deviceStore() {
		return new FDeviceStore();
	}

	@Bean
	public FCommandJobEvents commandJobEvents() {
		return new FCommandJobEvents();
	}

	/**
	 * @return the running context; the stores and the resource folder are handed in as property
	 *         overrides.
	 */
	public static AnnotationConfigApplicationContext createContext(String pResourceFolder) {
		// Each key is a bean name, a dot and a property. The first two values refer to the
		// transmissionStore and gpsStore beans declared above.
		Properties tOverrides = new Properties();
		tOverrides.setProperty("transmissionService.transmissionDao", "bean-ref:transmissionStore");
		tOverrides.setProperty("transmissionService.gpsDao", "bean-ref:gpsStore");
		tOverrides.setProperty("resourceManager.resourcePath", pResourceFolder);
		PropertyOverrideConfigurer tConfigurer = new PropertyOverrideConfigurer();
		tConfigurer.setProperties(tOverrides);
		AnnotationConfigApplicationContext tContext = new AnnotationConfigApplicationContext();
		// Must be added before refresh, because bean factory post-processors run during refresh,
		// before the singletons are created.
		tContext.addBeanFactoryPostProcessor(tConfigurer);
		// Registering this class brings in the imported module configuration and the component
		// scan of the service package.
		tContext.register(FDeviceServerExample.class);
		tContext.refresh();
		return tContext;
	}

	public static void main(String[] pArgs) throws Exception {
		// Arguments are positional, so giving an IMEI requires giving the address first.
		String tAddress = pArgs.length > 0 ? pArgs[0] : "127.0.0.1:7070";
		// A non-numeric IMEI throws NumberFormatException before any context is built.
		long tImei = pArgs.length > 1 ? Long.parseLong(pArgs[1]) : 350000000000001L;
		String tFolder = pArgs.length > 2 ? pArgs[2]
				: new File(System.getProperty("java.io.tmpdir"), "deviceserver-resources").getPath();
		// The context and its singletons are closed even when a later step throws.
		try (AnnotationConfigApplicationContext tContext = createContext(tFolder)) {
			// Beans are looked up through BeanFactorySingleton, not through the returned context.
			BeanFactorySingleton tBeans = BeanFactorySingleton.getInstance();
			int tColon = tAddress.lastIndexOf(':');
			FDeviceConnection tSession = new FDeviceConnection(tImei, tAddress.substring(0, tColon),
					Integer.parseInt(tAddress.substring(tColon + 1)));
			// The device is logged in before any step, and each later step addresses it by the
			// same IMEI.
			tBeans.getBean(FServerSessionManager.class).addServerSession(tSession);
			// The device object for the upload and the key update carries only the IMEI and the
			// online flag.
			FDevice tDevice = new FDevice();
			tDevice.setImei(tImei);
			tDevice.setOnline(true);

			CommandService tCommands = tBeans.getBean(CommandService.class);
			CommandResponse tResponse = tCommands.sendCommand(Command.builder().ofType(Command.CommandType.PFAL).toImei(tImei)
					.withCommand("msg.version.complete.ext").build());
			System.out.println("PFAL command: success " + tResponse.isSuccess() + ", answer " + tResponse.getResponse().trim());
			System.out.println("Reachable: " + tBeans.getBean(ICommandService.class).isReachable(tImei));
			// This overload takes the IMEI as text and a list of command lines and returns a job
			// id; the result is then read back from FCommandJobEvents by that id.
			long tJob = tCommands.sendCommand(String.valueOf(tImei), Arrays.asList("Cnf.set,GPRS.APN=example", "Cnf.get,GPRS.APN"));
			System.out.println("Command job " + tJob + ": success " + tBeans.getBean(FCommandJobEvents.class).getResult(tJob));
			System.out.println("Secure service mode on: " + tCommands.sendSecureServiceModeOnCommand(tImei).isSuccess()
					+ ", off: " + tCommands.sendSecureServiceModeOffCommand(tImei).isSuccess());

			// Creates an event transmission for this device stamped with the current time; the
			// next line reads its first event back.
			Transmission tTransmission = tBeans.getBean(TransmissionService.class).createEventTransmission(tImei,
					new Event(Instant.now(), "ALARM", "example", "Example event"));
			System.out.println("Event transmission at " + tTransmission.getTransmissionTime() + ": "
					+ tTransmission.getEvents().get(0).getType() + " " + tTransmission.getEvents().get(0).getMessage());
			System.out.println("Last transmission: "
					+ tBeans.getBean(ITransmissionService.class).getLastTransmission(tImei).getClass().getSimpleName());

			ResourceService tResources = tBeans.getBean(ResourceService.class);
			// A random UUID identifies the resource, and get() blocks until storing completes.
			ResourceFile tFile = tResources.storeResource(UUID.randomUUID(), ResourceFileType.CONFIG, "example",
					"GPRS.APN=internet\n".getBytes(StandardCharsets.US_ASCII)).get();
			System.out.println("Resource file " + tFile.getFileId() + " stored; " + tResources.getAllResourceFiles().size()
					+ " resource file(s) in " + tFolder);

			UploadService tUploads = tBeans.getBean(UploadService.class);
			// Uploads the stored file's first resource; get(0) throws if the file holds none.
			Upload tUpload = tUploads.createUpload(tFile.getResources().get(0), tDevice).get();
			// Polls every 50 ms while the upload is RUNNING, for at most 10 seconds; a printed
			// RUNNING therefore means the deadline passed.
			long tEnd = System.currentTimeMillis() + 10000;
			while (tUploads.getUploadById(tUpload.getUploadId()).get().getUploadState() == UploadState.RUNNING
					&& System.currentTimeMillis() < tEnd) {
				Thread.sleep(50);
			}
			System.out.println("Upload " + tUpload.getUploadId() + ": "
					+ tUploads.getUploadById(tUpload.getUploadId()).get().getUploadState());

			// Each listener method completes this future; only the first completion counts, and
			// later ones are ignored.
			CompletableFuture<String> tOutcome = new CompletableFuture<String>();
			boolean tStarted = tBeans.getBean(FileTransferService.class).downloadFile(String.valueOf(tImei),
					"Example file".getBytes(StandardCharsets.US_ASCII), new FileTransferDownloadListener() {
						public void success(long pImei) {
							tOutcome.complete("success");
						}

						public void blocked(long pImei) {
							tOutcome.complete("blocked");
						}

						public void notConnected(long pImei) {
							tOutcome.complete("not connected");
						}

						public void timeoutReceived(long pImei) {
							tOutcome.complete("timeout");
						}

						public void errorReceived(long pImei) {
							tOutcome.complete("error");
						}
					});
			// Waits at most 10 seconds; if no listener method was called by then, TimeoutException
			// ends main and the context is closed.
			System.out.println("File download started " + tStarted + ": " + tOutcome.get(10, TimeUnit.SECONDS));

			System.out.println("Device keys updated: " + tBeans.getBean(DeviceKeysService.class).updateDeviceKeys(tDevice, "in-key", "out-key"));
			// A static lookup that needs no bean or session.
			System.out.println("MAMBO2 has a message box: " + EDeviceFeatures.hasFeature(EDeviceType.MAMBO2, EDeviceFeature.MESSAGEBOX));
			// Closes the device connection before the context closes at the end of the try block.
			tSession.close();
		}
	}
}
