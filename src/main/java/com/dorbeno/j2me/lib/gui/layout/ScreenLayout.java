package com.dorbeno.j2me.lib.gui.layout;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiContainer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen or panel holding free-floating controls. The controls keep screen coordinates, so they
 * are painted and processed without translation.
 */
public class ScreenLayout extends GuiContainer
{
	//--------------------------------------------------------------------------
	
	public Vector controlList = new Vector();
	public ControlHandler controlHandler = null;

	//--------------------------------------------------------------------------
	
	public void addControl(GuiContainer item)
	{
		controlList.addElement(item);
		item.parentLayout = this;
	}

	//--------------------------------------------------------------------------
	
	// Sizes the controls; subclasses lay them out after this.
	public void open()
	{
		for (int i=0; i<controlList.size(); i++)
		{
			GuiContainer item = (GuiContainer)controlList.elementAt(i);
			
			item.initialise();
			
			if (item instanceof ScreenLayout)
				((ScreenLayout)item).open();
		}
	}

	//--------------------------------------------------------------------------
	
	public void close()
	{
		for (int i=0; i<controlList.size(); i++)
		{
			GuiContainer item = (GuiContainer)controlList.elementAt(i);
			
			if (item instanceof ScreenLayout)
				((ScreenLayout)item).close();
		}
	}

	//--------------------------------------------------------------------------
	
	// Sizes the controls and lays out nested layouts; this layout's own rect is kept.
	public void layout()
	{
		for (int i=0; i<controlList.size(); i++)
		{
			GuiContainer item = (GuiContainer)controlList.elementAt(i);
			
			item.initialise();
			
			if (item instanceof ScreenLayout)
				((ScreenLayout)item).layout();
		}
	}

	//--------------------------------------------------------------------------
	
	public void paint(Graphics g)
	{
		for (int i=0; i<controlList.size(); i++)
		{
			((GuiContainer)controlList.elementAt(i)).paint(g);
		}
	}

	//--------------------------------------------------------------------------
	
	public void process()
	{
		// size() is read on every pass, since a click handler may rebuild the list.
		for (int i=0; i<controlList.size(); i++)
		{
			((GuiContainer)controlList.elementAt(i)).process();
		}
	}

	//--------------------------------------------------------------------------
	
	protected static boolean keysDown(int mask)
	{
		return BaseScreen.keysDown(mask);
	}

	protected static boolean keysPressed(int mask)
	{
		return BaseScreen.keysPressed(mask);
	}
}
