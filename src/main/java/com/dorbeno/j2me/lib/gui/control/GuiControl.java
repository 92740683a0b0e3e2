/*
 * Wraps a single child image container as a tappable control that paints, highlights and fires
 * clicks. Each frame, process reads the pointer: while it is held inside the hot area a plain icon
 * is set to its highlighted image, and a release inside that area calls execute. Execute tells the
 * parent layout's control handler and can then push another menu screen. Paint and process both do
 * nothing while hidden, and process also does nothing while greyed.
 */
package com.dorbeno.j2me.lib.gui.control;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gui.image.AnimImage;
import com.dorbeno.j2me.lib.gui.image.IconImage;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;

import javax.microedition.lcdui.Graphics;

public class GuiControl extends GuiContainer
{
    public int border = 8;
    public boolean autoHighlight = true;
    public boolean hidden = false;
    public boolean enabled = false;
    public boolean greyed = false;
    public GuiContainer controlImage;
    public ScreenLayout menu = null;
    /**
     * Only newRect is allocated here; paint reuses that one object every frame, and oldRect just
     * holds the image's own rect while painting.
     */
    ClipRect oldRect, newRect = new ClipRect(0, 0, 0, 0);

    /**
     * Controls built with a menu start enabled, so clicking them reaches the handler and pushes
     * that menu.
     */
    public GuiControl(ScreenLayout _menu)
    {
        menu = _menu;

        enabled = true;
    }

    public GuiControl(boolean isenabled)
    {
        enabled = isenabled;
    }

    public void initialise()
    {
        // The control takes its width and height from the child image after the image is
        // initialised; with no image the size stays as it was.
        if (controlImage != null)
        {
            controlImage.initialise();
            clipRect.w = controlImage.clipRect.w;
            clipRect.h = controlImage.clipRect.h;
        }
    }

    public void paint(Graphics g)
    {
        if (!hidden && controlImage != null)
        {
            // combine clip rectangles
            oldRect = controlImage.clipRect;
            newRect.x0 = (short)(clipRect.x0+controlImage.clipRect.x0);
            newRect.y0 = (short)(clipRect.y0+controlImage.clipRect.y0);
            newRect.w = (short)((newRect.x0+controlImage.clipRect.w < clipRect.x0+clipRect.w ? newRect.x0+controlImage.clipRect.w : clipRect.x0+clipRect.w)-newRect.x0);
            newRect.h = (short)((newRect.y0+controlImage.clipRect.h < clipRect.y0+clipRect.h ? newRect.y0+controlImage.clipRect.h : clipRect.y0+clipRect.h)-newRect.y0);
            controlImage.clipRect = newRect;

            if (greyed)
                g.setBlendColor(0x5fffffff);

            controlImage.paint(g);

            if (greyed)
                g.setBlendColor(0xffffffff);

            // restore clip rectangle
            controlImage.clipRect = oldRect;
        }
    }

    public void process()
    {
        if (!hidden && !greyed)
        {
            // Key code 2048 is treated as the pointer being held.
            if (BaseScreen.keysDown(2048))
            {
                // The hot area is the control's centre plus half its size plus border on each
                // axis. With w=40 and border 8, the pointer must be within 20+8=28 pixels of the
                // centre horizontally.
                int rw = clipRect.w/2, rh = clipRect.h/2;
                // check if hovering
                int dx = clipRect.x0 + rw - BaseScreen.pointerX;
                if (dx < 0) dx = -dx;

                if (dx < border+rw)
                {
                    int dy = clipRect.y0 + rh - BaseScreen.pointerY;
                    if (dy < 0) dy = -dy;

                    if (dy < border+rh)
                    {
                        // for non animated icons, highlight when hovering
                        if (controlImage instanceof IconImage && !(controlImage instanceof AnimImage))
                            ((IconImage)controlImage).image = 1;
                    }
                }
            }
            else if (autoHighlight && controlImage instanceof IconImage && !(controlImage instanceof AnimImage))
                ((IconImage)controlImage).image = 0;

            if (BaseScreen.keysReleased(2048))
            {
                int rw = clipRect.w/2, rh = clipRect.h/2;
                // check on hotarea
                int dx = clipRect.x0 + rw - BaseScreen.pointerX;
                if (dx < 0) dx = -dx;

                if (dx < border+rw)
                {
                    int dy = clipRect.y0 + rh - BaseScreen.pointerY;
                    if (dy < 0) dy = -dy;

                    if (dy < border+rh)
                        execute();// execute button click
                }
            }
            if (controlImage != null)
                controlImage.process();// run in lower containers
        }
    }

    public void execute()
    {
        Log.i("HungryShark", "execute");
        if (enabled)
        {
            if (parentLayout == null)
            {
                Log.i("HungryShark", "Assertion Failure: parentLayout!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/control/GuiControl.java[145]");
                try
                {
                    throw new Exception();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (parentLayout.controlHandler == null)
            {
                Log.i("HungryShark", "Assertion Failure: parentLayout.controlHandler!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/control/GuiControl.java[146]");
                try
                {
                    throw new Exception();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // The rect is made relative to the parent for the handler call and then put back, so
            // the handler sees parent-local coordinates while the control keeps its screen
            // position.
            clipRect.untranslate(parentLayout.clipRect);
            parentLayout.controlHandler.controlExecuted(parentLayout, this);// notify parent
            clipRect.translate(parentLayout.clipRect);

            if (menu != null)
                parentLayout.controlHandler.pushScreen(menu, true);// bring up a new menu
        }
    }
}
