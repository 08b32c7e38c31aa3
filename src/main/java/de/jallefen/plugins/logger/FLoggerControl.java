package de.jallefen.plugins.logger;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.serialport.FFilter;
import de.jallefen.serialport.FLink;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Log player control: a pass-through stage whose down link, connected to a port or console, takes
 * the lines the view's player sends.
 */
public class FLoggerControl extends FSingleViewControl {

	private FFilter mFilter;

	private final FLoggerPlugin mPlugin;

	public FLoggerControl(final FPlugin pPlugin, final FNode pNode) {
		super(pPlugin, pNode);

		// The links must exist before the view, whose player sends on them.
		initialize();

		// The plugin is needed for the caption counter right after the view exists.
		mPlugin = (FLoggerPlugin) pPlugin;
		setView(new FLoggerView(this, pNode));

		FView tView = getView();
		// Each view's caption takes the current count, which is then raised so the next view gets
		// the next number.
		tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
		// Read before the manager places the view; for a restored view these are its saved bounds.
		Rectangle tBounds = tView.getBounds();
		mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);

		// A new view is placed by the manager; a restored view is put back at its saved position.
		if (pNode == null) {
			FViewManager.getManager().addView(tView);
		} else {
			FViewManager.getManager().addView(tView, tBounds.x, tBounds.y);
		}
	}

	private void initialize() {
		// One filter serves both directions; its down and up links are the stage's only links.
		mFilter = new FFilter();
		addDownlink(mFilter.getDownLink());
		addUplink(mFilter.getUpLink());
	}

	public FLink getDownLink() {
		return mFilter.getDownLink();
	}

	public FLink getUpLink() {
		return mFilter.getUpLink();
	}
}
