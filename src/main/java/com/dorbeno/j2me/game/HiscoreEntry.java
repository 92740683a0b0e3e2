package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.TextImage;
import com.dorbeno.j2me.lib.gui.layout.MenuLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;

/**
 * The name-entry dialog after a game that made the hiscore table: title, the player's name,
 * ENTER NAME and OK. It is shown as GameScreen.currentDialog, which nobody sizes or opens, so it
 * lays itself out centred when built. The owner sets controlHandler, which receives this
 * dialog's buttons and, forwarded from here, the keyboard's OK and CANCEL.
 */
class HiscoreEntry extends MenuLayout implements ControlHandler
{
	public static final int cMaxNameLength = 10;

	public GuiControl ctrlEnterName = new GuiControl(true),
					  ctrlOk = new GuiControl(true);
	public VirtualKeyboard keyboard;
	/**
	 * Which button led here: replay when true, back to the menu when false.
	 */
	public boolean replayOnExit;

	private GuiControl ctrlTitle = new GuiControl(false),
					   ctrlName = new GuiControl(false);
	private TextImage textName;

	public HiscoreEntry(String title, boolean _replayOnExit)
	{
		replayOnExit = _replayOnExit;

		ctrlTitle.controlImage = new TextImage(GameScreen.fontGame, title);
		ctrlName.controlImage = textName = new TextImage(FrontEnd.font, GameScreen.strPlayerName);
		ctrlEnterName.controlImage = new MenuImage(FrontEnd.gfxMenuEnterName, 0);
		ctrlOk.controlImage = new MenuImage(FrontEnd.gfxMenuOk, 0);

		addControl(ctrlTitle);
		addControl(ctrlName);
		addControl(ctrlEnterName);
		addControl(ctrlOk);

		keyboard = new VirtualKeyboard(cMaxNameLength, this);

		refreshLayout();
		open();
	}

	public void showKeyboard()
	{
		keyboard.strText = GameScreen.strPlayerName;
		keyboard.textEdit.textKey.setText(GameScreen.strPlayerName);
		keyboard.open();
		GameScreen.currentDialog = keyboard;
	}

	public void hideKeyboard(boolean cancel)
	{
		// On cancel the name stays as it was before editing.
		if (!cancel)
		{
			GameScreen.strPlayerName = keyboard.strText;
			textName.setText(GameScreen.strPlayerName);
			refreshLayout();
		}
		GameScreen.currentDialog = this;
	}

	/**
	 * Sizes the controls, then sizes and centres the dialog on the display.
	 */
	private void refreshLayout()
	{
		for (int i = 0; i < controlList.size(); i++)
		{
			((GuiControl)controlList.elementAt(i)).initialise();
		}
		GameScreen.updateMenuHeight(this);
	}

	/**
	 * The keyboard reports OK and CANCEL here; they go on to this dialog's handler.
	 */
	public void controlExecuted(ScreenLayout container, GuiControl control)
	{
		if (controlHandler != null)
		{
			controlHandler.controlExecuted(container, control);
		}
	}

	public void pushScreen(ScreenLayout container, boolean transition)
	{
	}
}
