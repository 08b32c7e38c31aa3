/*
 * Contract for connectable views: getControl supplies the up and down link lists that FViewManager
 * indexes.
 */
package de.jallefen.view;

import de.jallefen.plugins.FControl;

public interface IView {

  //-- public attributes ------------------------------------------------------

  public FControl getControl();
  
  public String getCaption();
	
  //-- public methods ---------------------------------------------------------
	
  public void clear();
}
