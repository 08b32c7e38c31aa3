/*
 * Declares what an editor plugin offers: file opening and saving, tab handling, StyledText change
 * and mouse events, and sending or receiving data over serial links. Raw input arrives as an
 * IoBuffer through consume, which may throw IOException.
 */
package de.jallefen.plugins.editor;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.serialport.FDataConsumer;
import de.jallefen.serialport.FLink;

import java.io.File;
import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.eclipse.swt.events.MouseEvent;

public interface IEditor {
	void downLinkSend(String text);

	void actionPerformed(FSwtAction pAction);

	void openFile();

	void setText(StyledText pTextComp, String text);

	/**
	 * Two clear methods exist: this one names the target StyledText, while the one at the end
	 * takes no argument.
	 */
	void clear(StyledText pTextComp);

	void startLoading(StyledText pTextComp);

	void stopLoading();

	public void addNewTab();

	/**
	 * The down parser is the consumer side, paired with the down link and up link returned below.
	 */
	public FDataConsumer getDownParser();
	
	public FLink getDownLink();
	
	public FLink getUpLink();

	/**
	 * Tab titles can be set from a plain string or from a File.
	 */
	void setTabTitle(String pTitle);
	
	public void setTabTitle(File pFile);

	void readConfig();

	void save(StyledText pTextComp);

	void saveAs(StyledText pTextComp);

	void modifyText(ExtendedModifyEvent pEvent);

	void textChanging(TextChangingEvent pEvent);

	void textChanged(TextChangedEvent pEvent);

	void textSet(TextChangedEvent textChangedEvent);

	void applyPauseReset();

	void applyPause();

	void mouseEnter(MouseEvent pEvent);

	void mouseExit(MouseEvent pEvent);

	void mouseHover(MouseEvent pEvent);

	void updateMenu();

	public void consume(IoBuffer pInput) throws IOException;

	public void clear();
}
