/*
 * A plain scroll bar that fills a background track and a bar whose offset and length are iPosition
 * and iSize scaled from iTotal units into the track's pixel length. Orientation 1 lays the bar
 * along x; any other value lays it along y.
 */
package com.dorbeno.j2me.lib.gui.control;

import com.dorbeno.j2me.lib.gfx.BaseScreen;

import javax.microedition.lcdui.Graphics;

public class ScrollBar extends GuiContainer
{
    public int colBorder = 0xffafafaf;
    public int colBackground = 0xffafafaf;
    public int colBar = 0xffffffff;
    public int iBorderWidth = 0;
    public int iTotal = BaseScreen.displayHeight;
    public int iPosition = 0;
    public int iSize = BaseScreen.displayHeight;
    public boolean visible = true;
    private int iOrientation;

    public ScrollBar(int orientation)
    {
        iOrientation = orientation;
    }

    public void setPosition(int position)
    {
        // Negative positions become 0; larger ones are limited to iTotal-iSize so the bar ends at
        // the end of the track.
        if (position < 0) position = 0;
        else if (position > iTotal-iSize) position = iTotal-iSize;
        iPosition = position;
    }

    public void paint(Graphics g)
    {

        // Drawing needs iTotal above 0, because the scaling divides by it. For example, a track
        // 100 pixels high with total 400, size 100 and position 200 gives a bar offset of 50 and a
        // length of 25.
        if (iTotal >= iSize && iTotal > 0)
        {
            g.setColor(colBackground);

            g.fillRect(clipRect.x0+iBorderWidth, clipRect.y0+iBorderWidth, clipRect.w-(iBorderWidth<<1), clipRect.h-(iBorderWidth<<1));

            g.setColor(colBar);

            // orientation 1 moves the bar along x, otherwise along y
            if (iOrientation == 1)
            {
                g.fillRect(clipRect.x0+iBorderWidth+(iPosition*(clipRect.w-(iBorderWidth<<1))/iTotal), clipRect.y0+iBorderWidth,             iSize*(clipRect.w-(iBorderWidth<<1))/iTotal, clipRect.h-(iBorderWidth<<1));
            }
            else
            {
                g.fillRect(clipRect.x0+iBorderWidth,                            clipRect.y0+iBorderWidth+(iPosition*(clipRect.h-(iBorderWidth<<1))/iTotal), clipRect.w-(iBorderWidth<<1), iSize*(clipRect.h-(iBorderWidth<<1))/iTotal);
            }
            
            // visible is only updated here, so it shows the result of the most recent paint.
            visible = true;
        }
        else
        {
            visible = false;            
            
        }

    }

}
