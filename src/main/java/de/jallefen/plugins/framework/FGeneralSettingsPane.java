/*
 * Builds a placeholder settings page: a single-column grid holding one label that stretches over
 * the whole pane, then packs the pane to fit it.
 */
package de.jallefen.plugins.framework;

import de.jallefen.project.workbench.app.settings.FAbstractSettingsPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FGeneralSettingsPane extends FAbstractSettingsPane {

	public FGeneralSettingsPane( Composite pParent ) {

		super( pParent );

		setLayout( new GridLayout( 1, false ) );
		setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		Label tLabel = new Label( this, SWT.NONE );
		tLabel.setText( "This is a settings pane" );
		tLabel.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		pack();
	}
}
