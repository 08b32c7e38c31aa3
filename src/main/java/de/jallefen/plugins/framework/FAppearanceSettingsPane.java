/*
 * Builds a settings page with read-only drop-downs for the display monitor and the character
 * encoding, plus labels showing the JVM default encoding and the stored one. One selection
 * listener serves both combos and dispatches on the source widget. A monitor change stores the
 * selected index. An encoding change stores the charset name and copies it into the file.encoding
 * system property. Both kinds of change save the settings store at once, and construction ends by
 * applying the preselected encoding.
 */
package de.jallefen.plugins.framework;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.project.workbench.app.settings.FAbstractSettingsPane;

import java.nio.charset.Charset;
import java.util.SortedMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;

public class FAppearanceSettingsPane extends FAbstractSettingsPane {

	private Combo	mCombo;
	private Combo	mComboEncoding;

	public FAppearanceSettingsPane( Composite pParent ) {

		super( pParent );

		createContent();
	}

	private void createContent() {

		setLayout( new GridLayout( 1, false ) );
		setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		GridLayout tGridLayout = new GridLayout( 2, false );
		tGridLayout.marginBottom = 0;
		tGridLayout.marginRight = 1;
		tGridLayout.marginLeft = 1;
		tGridLayout.marginWidth = 0;
		tGridLayout.verticalSpacing = 3;
		tGridLayout.horizontalSpacing = 20;
		GridData tGridData = new GridData( SWT.LEFT, SWT.TOP, true, true );
		tGridData.horizontalIndent = 0;
		tGridData.verticalIndent = 0;
		tGridData.verticalIndent = 0;

		Composite tWrapper = new Composite( this, SWT.NONE );
		tWrapper.setLayout( tGridLayout );
		tWrapper.setLayoutData( tGridData );

		new Label( tWrapper, SWT.FLAT ).setText( "Use Monitor" );

		mCombo = new Combo( tWrapper, SWT.FLAT | SWT.READ_ONLY );
		// Each entry starts with the count of items already added, which equals its own index. Two
		// monitors give "0  (1920x1080)" and "1  (1280x1024)", and that index is what
		// updateContentMonitor stores.
		for( Monitor tMonitor : FSwtApp.SwtApp.getDisplay().getMonitors() ) {
			mCombo.add( mCombo.getItemCount() + "  (" + tMonitor.getBounds().width + "x" + tMonitor.getBounds().height
					+ ")" );
		}
		mCombo.setLayoutData( tGridData );
		// The first monitor is always preselected; this page writes the stored monitor number but
		// does not read it back into the combo.
		mCombo.select( 0 );

		new Label( tWrapper, SWT.FLAT ).setText( "System Encoding" );
		new Label( tWrapper, SWT.FLAT ).setText( Charset.defaultCharset().name() );

		new Label( tWrapper, SWT.FLAT ).setText( "Current Encoding" );
		String tCurrEncoding = FApp.AppDb.getSettings().property( "appearance", "encoding", "encoding" );
		// An empty stored value falls back to the JVM default charset name, so the label and the
		// preselection below have a name to use.
		tCurrEncoding = tCurrEncoding.isEmpty() ? Charset.defaultCharset().name() : tCurrEncoding;
		new Label( tWrapper, SWT.FLAT ).setText( tCurrEncoding );

		new Label( tWrapper, SWT.FLAT ).setText( "Set New Encoding" );

		mComboEncoding = new Combo( tWrapper, SWT.FLAT | SWT.READ_ONLY );
		Charset.defaultCharset();
		SortedMap<String, Charset> tCharsetMap = Charset.availableCharsets();
		int i = 0;
		// availableCharsets is sorted by name, so the entries are alphabetical and item i matches
		// the loop counter.
		for( String key : tCharsetMap.keySet() ) {
			Charset tCharset = tCharsetMap.get( key );
			mComboEncoding.add( tCharset.name(), i );
			// Comparing Charset objects rather than strings lets a stored alias still select its
			// canonical entry.
			if( tCharset.equals( Charset.forName( tCurrEncoding ) ) ) {
				mComboEncoding.select( i );
			
				System.out.println("Default Encoding : " + tCharset.name() + " : pos : " + mComboEncoding.getItemCount());
			}
			i++;
		}

		Listener tListener = new Listener() {

			@Override
			public void handleEvent( Event pEvent ) {

				switch( pEvent.type ) {
					case SWT.Selection:
						if( pEvent.widget.equals( FAppearanceSettingsPane.this.getCombo() ) )
							updateContentMonitor();
						else if( pEvent.widget.equals( FAppearanceSettingsPane.this.getComboEncoding() ) )
							updateContentEncoding();
					break;
				}
			}
		};
		// add listeners now

		getCombo().addListener( SWT.Selection, tListener );
		getComboEncoding().addListener( SWT.Selection, tListener );

		pack();

		// Runs once at construction, so the preselected encoding is stored and applied even if the
		// user changes nothing.
		updateContentEncoding();
	}

	protected void updateContentMonitor() {

		FApp.AppDb.getSettings().node( "appearance", "monitor" ).putProperty(
				"number", getCombo().getSelectionIndex() );
		FApp.AppDb.save(FAppDb.SETTINGS);
		System.out.println( "App Config saved: Monitor" );
	}

	protected void updateContentEncoding() {

		FApp.AppDb.getSettings().node( "appearance", "encoding" ).putProperty(
				"encoding", mComboEncoding.getItem( mComboEncoding.getSelectionIndex() ) );
		FApp.AppDb.save(FAppDb.SETTINGS);
		// The value read back is the name just stored, so file.encoding ends up equal to the
		// selected combo entry.
		System.setProperty( "file.encoding", (String) FApp.AppDb.getSettings().node( "appearance",
				"encoding" ).getProperty( "encoding" ) );
	}

	// Getter ********************************************

	public final synchronized Combo getCombo() {

		return mCombo;
	}

	public final synchronized Combo getComboEncoding() {

		return mComboEncoding;
	}
}
