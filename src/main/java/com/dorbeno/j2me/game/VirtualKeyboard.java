/*
 * An on-screen keyboard filling the bottom three quarters of the display, with a text row above
 * six key rows built from string tables. Each press either appends a character or runs a command
 * key (clear, caps, delete, space, OK, cancel), then refreshes the text and which keys are greyed.
 * OK and Cancel are passed to the parent handler, with this keyboard as the container and ctrlOk
 * or ctrlCancel as the control. paint draws a flashing cursor block after the text.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.layout.CellLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.sys.FixedPoint;

import javax.microedition.lcdui.Graphics;

class VirtualKeyboard extends CellLayout implements ControlHandler
{
	/**
	 * The time between cursor toggles, in fixed point, compared against the frame time summed in
	 * paint.
	 */
	public final static int cfpCursorFlashTime=FixedPoint.stringToFP("0.25");
	public static String[][] strKeysUpper=
	{
		{".",	 "!",  "@", "-", "_", "$",   "*"},
		{"1",    "2",  "3", "4", "5", "6",   "7", "8",  "9",          "0"},
		{"Q",    "W",  "E", "R", "T", "Y",   "U", "I",  "O",          "P"},
		{"A",    "S",  "D", "F", "G", "H",   "J", "K",  "L"},
		{"Z",    "X",  "C", "V", "B", "N",   "M"},
		{"CLEAR","CAPS","DELETE","SPACE","OK","CANCEL"},
	};
	public static String[][] strKeysLower=
	{
		{".",	 "!",  "@", "-",  "_", "$",   "*"},
		{"1",    "2",  "3", "4", "5", "6",   "7", "8",  "9",          "0"},
		{"q",    "w",  "e", "r", "t", "y",   "u", "i",  "o",          "p"},
		{"a",    "s",  "d", "f", "g", "h",   "j", "k",  "l"},
		{"z",    "x",  "c", "v", "b", "n",   "m"},
		{"CLEAR","CAPS","DELETE","SPACE","OK","CANCEL"},
	};
	/**
	 * This field is static and toggleCaps reassigns it, so every keyboard instance sees the
	 * current case. Both tables have the same row lengths, so building the rows from it works in
	 * either case.
	 */
	public static String[][] strKeys=strKeysUpper;

	public String strText="";
	public boolean caps=true;
	public boolean cursorFlash=false;
	public int fpCursorFlashTimer=0;
	public KeyImage textEdit;
	public int maxLength;
	public ControlHandler parent;

	public GuiControl[][] ctrlKeys;
	public KeyImage[][] imgKeysUpper,imgKeysLower;
	public GuiControl ctrlOk=new GuiControl(true);
	public GuiControl ctrlCancel=new GuiControl(true);

	public VirtualKeyboard(final int _maxLength, final ControlHandler _parent)
	{
		// There are seven rows: the text row plus one row for each of the six key tables.
		super(7);
		setRow(0,1,1);
		setRow(1,strKeys[0].length,1);
		setRow(2,strKeys[1].length,1);
		setRow(3,strKeys[2].length,1);
		setRow(4,strKeys[3].length,1);
		setRow(5,strKeys[4].length,1);
		setRow(6,strKeys[5].length,1);
		textEdit=new KeyImage(strText);
		setCell(0,0,textEdit,1,0);
		// Key arrays are indexed [row][key], and table row j sits in layout row j+1 because row 0
		// holds the text.
		ctrlKeys=new GuiControl[strKeys.length][];
		imgKeysUpper=new KeyImage[strKeys.length][];
		imgKeysLower=new KeyImage[strKeys.length][];
		maxLength=_maxLength;
		parent=_parent;
		for (int j=0;j<strKeys.length;j++)
		{
			ctrlKeys[j]=new GuiControl[strKeys[j].length];
			imgKeysUpper[j]=new KeyImage[strKeys[j].length];
			imgKeysLower[j]=new KeyImage[strKeys[j].length];
			for (int i=0;i<strKeys[j].length;i++)
			{
				ctrlKeys[j][i]=new GuiControl(true);
				ctrlKeys[j][i].border=0;
				imgKeysUpper[j][i]=new KeyImage(strKeysUpper[j][i]);
				imgKeysLower[j][i]=new KeyImage(strKeysLower[j][i]);
				ctrlKeys[j][i].controlImage=imgKeysUpper[j][i];
				setCell(j+1,i,ctrlKeys[j][i],1,0);
			}
		}
		// the CAPS key stays highlighted while upper case is active
		imgKeysUpper[5][1].autoHighlight=false;
		imgKeysUpper[5][1].manualHighlight=true;
		imgKeysLower[5][1].autoHighlight=false;
		imgKeysLower[5][1].manualHighlight=false;

		controlHandler=this;
		layout();
	}

	public void layout()
	{
		clipRect.w=(short)BaseScreen.displayWidth;
		// For an 800 px tall display this gives h=600 and y0=200, so the keyboard is
		// bottom-aligned.
		clipRect.h=(short)(BaseScreen.displayHeight*3/4);
		clipRect.x0=0;
		clipRect.y0=(short)(BaseScreen.displayHeight-clipRect.h);
		super.layout();
	}

	public void pushScreen(final ScreenLayout container, boolean transition)
	{
	}

	public void open()
	{
		// Setting caps false and then toggling means the keyboard always opens in upper case, with
		// strKeys and the key images in step.
		caps=false;
		toggleCaps();
		refreshGreyOutKeys();
		super.open();
	}

	public void controlExecuted(final ScreenLayout container, final GuiControl control)
	{
		// The scan compares the control with every key. Rows 0 to 4 type characters, and row 5
		// holds the commands by position.
		for (int j=0;j<strKeys.length;j++)
		for (int i=0;i<strKeys[j].length;i++)
		{
			if (control==ctrlKeys[j][i])
			{
				Log.i("HungryShark","Key Pressed: "+strKeys[j][i]);
				if (j<5)
				{
					if (strText.length()<maxLength)
						strText=strText+strKeys[j][i];
				}
				else
				{
					if (i==0) strText="";
					if (i==1) toggleCaps();
					if (i==2)
					{
						// Delete drops the last character, and text of length 0 or 1 becomes
						// empty.
						if (strText.length()>1)
							strText=strText.substring(0,strText.length()-1);
						else
							strText="";
					}
					// A space is refused as the first character and at the length limit.
					if (i==3 && strText.length()<maxLength  && strText.length()>0)
						strText=strText+" ";
					// OK is only forwarded when there is text; Cancel is always forwarded.
					if (i==4 && strText.length()>0)
					{
						parent.controlExecuted(this,ctrlOk);
					}
					if (i==5) parent.controlExecuted(this,ctrlCancel);
				}
				textEdit.textKey.setText(strText);
			}
		}
		refreshGreyOutKeys();
	}

	private void refreshGreyOutKeys()
	{
		// Only the character rows are greyed when the text is full. The command row is set key by
		// key below.
		for (int j=0;j<strKeys.length-1;j++)
		for (int i=0;i<strKeys[j].length;i++)
		{
			ctrlKeys[j][i].greyed=strText.length()==maxLength;
		}
		ctrlKeys[5][0].greyed=strText.length()==0;
		ctrlKeys[5][1].greyed=false;
		ctrlKeys[5][2].greyed=strText.length()==0;
		// Space is greyed under the same conditions that make it refuse input in controlExecuted.
		ctrlKeys[5][3].greyed=(strText.length()==maxLength) || (strText.length()==0);
		ctrlKeys[5][4].greyed=strText.length()==0;
		ctrlKeys[5][5].greyed=false;
	}

	private void toggleCaps()
	{
		caps=!caps;
		// The label table and the key images are swapped together, then the layout runs again so
		// the new images are placed.
		strKeys=caps?strKeysUpper:strKeysLower;
		KeyImage[][] img=caps?imgKeysUpper:imgKeysLower;
		for (int j=0;j<strKeys.length;j++)
		for (int i=0;i<strKeys[j].length;i++)
		{
			ctrlKeys[j][i].controlImage=img[j][i];
		}
		layout();

	}

	public void paint(Graphics g)
	{
		super.paint(g);
		// The timer grows by each frame's delta while painting, so the cursor flips about every
		// 0.25 time units of painted frames.
		fpCursorFlashTimer=fpCursorFlashTimer+GameApp.fp_deltatime;
		if (fpCursorFlashTimer>cfpCursorFlashTime)
		{
			fpCursorFlashTimer=0;
			cursorFlash=!cursorFlash?true:false;
		}

		if (cursorFlash)
		{
			final ClipRect cr=textEdit.textKey.clipRect;
			// The cursor is a solid block just right of the text, half as wide as the text is
			// tall; a 20 px line gives a 10 px block.
			final int x0=cr.x0+cr.w;
			final int y0=cr.y0;
			final int h=cr.h;
			final int w=h>>1;
			g.setColor(0xffffffff);
			g.fillRect(x0,y0,w,h);
		}
	}
}
