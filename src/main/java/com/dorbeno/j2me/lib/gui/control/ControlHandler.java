package com.dorbeno.j2me.lib.gui.control;

import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;

// Receives the clicks of a layout's controls

public interface ControlHandler
{
	public void controlExecuted(ScreenLayout sender, GuiControl trigger);
	public void pushScreen(ScreenLayout screen, boolean transition);
}
