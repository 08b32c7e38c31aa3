/*
 * Registers the editor's toolbar images in the shared image registry once per run. Each action key
 * maps to an idle image, and the same key with "_act" appended maps to its active image.
 * loadImages takes the data directory from the application and builds every path under its images
 * folder. It returns the registry only on the first call; later calls return null.
 */
package de.jallefen.plugins.editor;

import de.jallefen.app.FApp;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.widgets.FBorderView;

/**
 * Loads the editor's GUI images into the image registry.
 * 
 */
public class FRegistryImageLoader {

	/**
	 * Whether the images have already been loaded.
	 */
	private static boolean sImagesInitialized = false;

	/**
	 * Initialize and load the GUI images.
	 */
	public static FImageRegistry loadImages() {

		FImageRegistry tRegistry = FImageRegistry.getInstance();

		// The check and the flag update happen under one lock on FBorderView.class, so concurrent
		// first calls register the images only once.
		synchronized (FBorderView.class) {

			// Every call after the first returns null rather than the registry, so callers cannot
			// use the return value to reach the registry again.
			if (sImagesInitialized)
				return null;

			// The flag is set before any image is added, so if an addImage call throws, later
			// calls still return null and never retry.
			sImagesInitialized = true;
			// No separator is inserted between the data path and "images/", so the data path must
			// already end in one.
			String tPath = FApp.App.getPath("data") + "images/";

			tRegistry = FImageRegistry.getInstance();

			//load objects
			tRegistry.addImage("new_editor", tPath + "new_no.png");
			tRegistry.addImage("open_file", tPath + "open_no.png");
			tRegistry.addImage("send_config", tPath + "upload_no.png");
			tRegistry.addImage("read_user", tPath + "user_download_no.png");
			tRegistry.addImage("read_all", tPath + "download_no.png");
			tRegistry.addImage("clear", tPath + "delete_no.png");
			
			tRegistry.addImage("save", tPath + "save_no.png");
			tRegistry.addImage("save_as", tPath + "save_as_no.png");
			
			//edit objects
			tRegistry.addImage("cut", tPath + "cut_no.png");
			tRegistry.addImage("copy", tPath + "copy_no.png");
			tRegistry.addImage("paste", tPath + "paste_no.png");
			tRegistry.addImage("undo", tPath + "undo_no.png");
			tRegistry.addImage("redo", tPath + "redo_no.png");
			
			//control objects
			tRegistry.addImage("stop_loading", tPath + "stop_upload_not.png");
			
			//load buttons
			tRegistry.addImage("new_editor_act", tPath + "new_act.png");
			tRegistry.addImage("open_file_act", tPath + "open_act.png");
			tRegistry.addImage("send_config_act", tPath + "upload_act.png");
			tRegistry.addImage("read_user_act", tPath + "user_download_act.png");
			tRegistry.addImage("read_all_act", tPath + "download_act.png");
			tRegistry.addImage("clear_act", tPath + "delete_act.png");
			
			tRegistry.addImage("save_act", tPath + "save_act.png");
			tRegistry.addImage("save_as_act", tPath + "save_as_act.png");

			//edit buttons
			tRegistry.addImage("cut_act", tPath + "cut_act.png");
			tRegistry.addImage("copy_act", tPath + "copy_act.png");
			tRegistry.addImage("paste_act", tPath + "paste_act.png");
			tRegistry.addImage("undo_act", tPath + "undo_act.png");
			tRegistry.addImage("redo_act", tPath + "redo_act.png");
			
			// The active stop image shares its key stem with "stop_loading", whose idle file is
			// stop_upload_not.png rather than ending in "_no".
			tRegistry.addImage("stop_loading_act", tPath + "stop_upload_act.png");

			//color buttons
			tRegistry.addImage("color_no", tPath + "color_no.png");
			tRegistry.addImage("color_act", tPath + "color_act.png");
			
			return tRegistry;
		}
	}
}
