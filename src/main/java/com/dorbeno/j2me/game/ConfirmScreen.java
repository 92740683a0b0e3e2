package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.TextImage;
import com.dorbeno.j2me.lib.gui.layout.MenuLayout;

/**
 * A yes/no question: title, question, YES and NO stacked and centred. ctrlYes and ctrlNo are
 * direct children, so the handler receives this screen as the sender. controlHandler is left
 * for the owner to set (FrontEnd sets it, GameScreen.pushScreen fills it in when null).
 */
class ConfirmScreen extends MenuLayout
{
	private GuiControl ctrlTitle = new GuiControl(false),
					   ctrlQuestion = new GuiControl(false);
	public GuiControl ctrlYes = new GuiControl(true),
					  ctrlNo = new GuiControl(true);

	public ConfirmScreen(String title, String question)
	{
		ctrlTitle.controlImage = new TextImage(GameScreen.fontGame, title);
		ctrlQuestion.controlImage = new TextImage(FrontEnd.font, question);
		ctrlYes.controlImage = new MenuImage(FrontEnd.gfxMenuYes, 0);
		ctrlNo.controlImage = new MenuImage(FrontEnd.gfxMenuNo, 0);

		addControl(ctrlTitle);
		addControl(ctrlQuestion);
		addControl(ctrlYes);
		addControl(ctrlNo);

		// Sized now, because GameScreen.updateMenuHeight measures the controls before open().
		for (int i = 0; i < controlList.size(); i++)
		{
			((GuiControl)controlList.elementAt(i)).initialise();
		}
	}
}
