/*
 * Window holding a read-only styled text console that shows log messages coloured by level. A new
 * window records the plugin name and the "output_show" action in its config node and starts at
 * 700x200; a restored window skips this. log may be called from any thread: it queues the work on
 * the SWT display thread, where the message is appended, coloured and scrolled into view.
 */
package de.jallefen.plugins.output;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.logging.Level;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.view.widgets.FSimpleView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

public class FOutputView extends FSimpleView {

   private final FLogger mLogger = FLoggerFactory.getLogger( FOutputView.class );
   private StyledText    mConsole;

   public FOutputView( final FControl pControl, final FNode pSaved ) {
      super( pControl, pSaved, SWT.RESIZE | SWT.CLOSE | SWT.MAX | SWT.MIN | SWT.TITLE );

      setText( "System console" );

      // Only a window without a saved node gets these properties and the default size; a restored
      // window keeps what its saved node holds.
      if ( pSaved == null ) {
         getConfigNode().putProperty( "plugin", pControl.getPlugin().getName() );
         getConfigNode().putProperty( "create", "output_show" );

         setSize( 700, 200 );
      }

      FSwtApp.SwtApp.getShell().forceFocus();
      FSwtApp.SwtApp.getShell().forceActive();

   }

   @Override
   protected void createContents() {
      GridLayout tGridLayout;
      GridData tGridData;

      tGridLayout = new GridLayout( 1, false );
      tGridLayout.marginWidth = 0;
      tGridLayout.marginHeight = 0;

      tGridData = new GridData( SWT.FILL, SWT.FILL, true, true );

      setLayout( tGridLayout );
      setLayoutData( tGridData );

      // The console reuses the composite's own GridLayout and fill-both GridData objects, so it
      // takes up the whole window.
      mConsole = new StyledText( this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL );
      mConsole.setLayout( tGridLayout );
      mConsole.setLayoutData( tGridData );
      mConsole.setTextLimit( 100000 );
   }

   public void log( final Level pLevel, final String pLoggerName, final String pMessage ) {
      // This early exit skips queueing for a closed window; the check is repeated inside the
      // runnable because the window can be disposed before the queued task runs.
      if ( isDisposed() ) {
         return;
      }

      ( (FSwtApp) FApp.App ).getDisplay().asyncExec( new Runnable() {

         @Override
         public void run() {
            if ( isDisposed() == false ) {
               final StyleRange style1 = new StyleRange();
               // The range starts at the current character count, which is where the appended
               // message will begin, so only the new text gets the colour. For example, with 120
               // characters present and a 30-character message, characters 120 to 149 are
               // coloured.
               style1.start = getConsole().getCharCount();
               style1.length = pMessage.length();

               // ERROR and FATAL share red, and any level not listed falls back to black.
               switch ( pLevel ) {
               case TRACE:
                  style1.foreground = FColors.DARK_GRAY;
                  break;
               case DEBUG:
                  style1.foreground = FColors.BLACK;
                  break;
               case INFO:
                  style1.foreground = FColors.BLUE;
                  break;
               case WARN:
                  style1.foreground = FColors.ORANGE;
                  break;
               case ERROR:
                  style1.foreground = FColors.RED;
                  break;
               case FATAL:

                  style1.foreground = FColors.RED;
                  break;
               default:
                  style1.foreground = FColors.BLACK;
                  break;
               }
               getConsole().append( pMessage );
               getConsole().setStyleRange( style1 );

               // Setting the top index to the line count scrolls the newest line into view after
               // each append.
               getConsole().setTopIndex( getConsole().getLineCount() );
            }
         }
      } );
   }

   protected final synchronized StyledText getConsole() {

      return mConsole;
   }

   /**
    * Delegates to the owning control's resetValues and then redraws the window.
    */
   @Override
   public void clear() {
      ( (FOutputControl) getControl() ).resetValues();
      update();
   }

}
