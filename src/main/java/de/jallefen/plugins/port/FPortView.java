package de.jallefen.plugins.port;

import de.jallefen.object.tree.FNode;
import de.jallefen.serialport.FLink;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FSimpleView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The port window: one {@link FPortItem} per port. Each port keeps its type and settings in a
 * node under "ports" of the view's config node, so the ports come back with the profile. The
 * ports' links are the view's up links, in the order of the items; the view has no down links.
 */
public class FPortView extends FSimpleView {

   private Composite       mPortsPane;
   private List<FPortItem> mItems;

   public FPortView( final FPortControl pControl, final FNode pSaved ) {
      super( pControl, pSaved, SWT.DIALOG_TRIM | SWT.RESIZE );
      setText( "Port" );

      if ( pSaved == null ) {
         getConfigNode().putProperty( "plugin", pControl.getPlugin().getName() );
         getConfigNode().putProperty( "create", "port_show" );
      }
   }

   /**
    * Builds the window and the items of the saved ports; runs inside the base constructor.
    */
   @Override
   protected void createContents() {
      setLayout( new GridLayout( 1, false ) );

      final Button tAdd = new Button( this, SWT.PUSH );
      tAdd.setText( "Add port" );
      tAdd.addListener( SWT.Selection, pEvent -> ( (FPortControl) getControl() ).addPort() );

      mPortsPane = new Composite( this, SWT.NONE );
      mPortsPane.setLayout( new GridLayout( 1, false ) );
      mPortsPane.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

      // Made here, not at the field: this runs in the base constructor, and an initializer would
      // reset the list.
      mItems = new ArrayList<FPortItem>();
      // Items follow the order of the saved nodes, which is also the order of the up links.
      for ( final FNode tNode : getConfigNode().node( "ports" ).getAllNodes() ) {
         mItems.add( new FPortItem( this, mPortsPane, tNode ) );
      }
      pack();
   }

   /**
    * Adds a port under the lowest free number.
    */
   public void addPort() {
      final FNode tPorts = getConfigNode().node( "ports" );
      int tNumber = 1;
      // Takes the lowest free number: with ports "1" and "3" the new one is "2".
      while ( tPorts.containsNodeName( String.valueOf( tNumber ) ) ) {
         tNumber++;
      }
      mItems.add( new FPortItem( this, mPortsPane, tPorts.node( String.valueOf( tNumber ) ) ) );
      pack();
      FViewManager.getManager().updateConnectControl();
   }

   /**
    * Closes the port and drops it from the window and from the config node.
    */
   public void removePort( final FPortItem pItem ) {
      // The up link is dropped by its index before the item leaves mItems, while that index still
      // holds.
      FViewManager.getManager().removeUplink( this, mItems.indexOf( pItem ) );
      pItem.dispose();
      mItems.remove( pItem );
      // The node goes too, so the port is not restored with the profile.
      getConfigNode().node( "ports" ).removeNode( pItem.getConfig().getName() );
      pack();
      FViewManager.getManager().updateConnectControl();
   }

   public List<FLink> getDownlinks() {
      // No down links; a new list each call.
      return new ArrayList<FLink>();
   }

   public List<FLink> getUplinks() {
      final List<FLink> tLinks = new ArrayList<FLink>();
      for ( final FPortItem tItem : mItems ) {
         tLinks.add( tItem.getLink() );
      }
      return tLinks;
   }

   /**
    * Closing the window closes its ports.
    */
   @Override
   public void widgetDisposed( final DisposeEvent pEvent ) {
      // Ports are closed after the base class handles the close, then the control is told.
      super.widgetDisposed( pEvent );
      for ( final FPortItem tItem : mItems ) {
         tItem.closePort();
      }
      ( (FPortControl) getControl() ).viewClosed( this );
   }
}
