/*
 * Shows a scrollable list of achievements with a fixed header giving the player's ranking and
 * percentage of points earned. Pointer drags in process() call scroll(), which changes scrollY,
 * and paint() reads scrollY to place each row. Releasing the pointer keeps the list moving at a
 * decaying speed. The row count from getNumOfAchsVisible() and the row loop in paint() use the
 * same rules, so the scroll limit matches what is drawn. Pressing ctrlHiscores pops this screen.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.TextImage;
import com.dorbeno.j2me.lib.gui.image.TextLayoutImage;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.gui.layout.TextLayout;
import com.dorbeno.j2me.lib.snd.SoundBank;

import javax.microedition.lcdui.Graphics;

//------------------------------------------------------------------------------
//          Class
//------------------------------------------------------------------------------

class ScreenAchievements extends ScreenLayout implements ControlHandler
{

    /**
     * Only ids 10 to 26 are read from the per-achievement tables below, and each table is indexed
     * directly by achievement id.
     */
    TextLayout textAchievements = new TextLayout();
    TextLayout textResults = new TextLayout();
    GuiControl ctrlHiscores = new GuiControl(true);
    TextLayoutImage textHighScore;
    TextLayoutImage textRanking;   
    int scrollY = 0;
    /**
     * Height of one list row in pixels, taken from the underlay image; the header, every
     * achievement row and every "PART" row all use this height.
     */
    int cRowHeight = 0;

    /**
     * Drag state: the pointer Y from the previous frame, whether a drag is in progress, and the
     * last per-frame scroll delta in 16.16 fixed point.
     */
    int lastPressedY = 0;
    int fpLastSpeed = 0;
    boolean screenPressed = false;
    
    public static final int achPoints[] =
    {
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        10,
        10,
        10,
        20,
        5,
        10,
        25,
        5,
        15,
        30,
        25,
        15,
        10,
        25,
        15,
        15,
        25,
        40,
        20,
        10,
        25,
        15,
        5,
        15,
        20,
        10,
    };
    
    public static final boolean achVisible[] =
    {
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        true,
        true,
        true,
        false,
        true,
        true,
        true,
        false,
        false,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        false,
        true,
        true,
        true,
        true,
        true,
        true,
        true
    };
    
    ImageSequence gfxAchs = new ImageSequence();
    ImageSequence gfxUnderlay = new ImageSequence();
    TextImage textAchievementsTitle;
    
    public static int colTableBorder = 0x7F000000;
    public static int colSelected = 0xFF6C047F;
    public static int colDark = 0x7F000000;
    public static int colLight = 0x3FFFFFFF;
    
    public ScreenAchievements()
    {
        // Routes control presses to controlExecuted() on this object.
        controlHandler = this;

        if(FrontEnd.isLiteVersion())
        {
            textAchievementsTitle = new TextImage(GameScreen.fontGame,"");
        }
        else
        {
            textAchievementsTitle = new TextImage(GameScreen.fontGame,"ACHIEVEMENTS");
        }

        setupAchievementGfx();
        layout();

    }
    
    void setupAchievementGfx()
    {
    
        // Frame 0 of this sequence sets the icon size, and each achievement id uses a pair of
        // frames.
        gfxAchs = FrontEnd.imageset.getImageSequence("achievement-icon");
        if (gfxAchs == null)
        {
            Log.i("HungryShark","Assertion Failure: gfxAchs != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScreenAchievements.java[130]");
            try
            {
                throw new Exception();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        gfxUnderlay = FrontEnd.imageset.getImageSequence("completed");
        if (gfxUnderlay == null)
        {
            Log.i("HungryShark","Assertion Failure: gfxUnderlay != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScreenAchievements.java[132]");
            try
            {
                throw new Exception();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        // Row height comes from the underlay, so scroll limits and all row positions follow that
        // image's size.
        cRowHeight = gfxUnderlay.getRectHeight(0);

    }
    
    public void open()
    {
        super.open();
                
    }
    
    public void layout()
    {
        super.layout();
    }
    
    public void close()
    {
        super.close();
    }

    public void process()
    {    
        super.process();

        int fpSy = BaseScreen.fp_sy;

        // When keysDown(2048) first reports true, only the start Y is recorded; each later frame
        // scrolls by the pointer movement since the previous frame.
        if (keysDown(2048) )
        {
            if(!screenPressed)
            {
                screenPressed = true;
                Log.i("HungryShark","Screen Pressed at y : " + BaseScreen.pointerY);
                lastPressedY = BaseScreen.pointerY;
            }
            else
            {
                        // Scroll
                scroll( lastPressedY - BaseScreen.pointerY);

                // The delta is stored shifted left by 16 so it can be decayed in fixed point. The
                // magnitude is shifted and the sign put back afterwards. For example, a move from
                // Y 100 to 95 gives 5, which is stored as 327680.
                fpLastSpeed = (lastPressedY - BaseScreen.pointerY) < 0 ? 
                                                                 -(- (lastPressedY - BaseScreen.pointerY) <<16) :
                                                                  ( (lastPressedY - BaseScreen.pointerY)<<16 );

                lastPressedY = BaseScreen.pointerY;
            }
        }
        else
        {
            screenPressed = false;
            // After release the speed is multiplied by 58977/65536 (about 0.9) every frame. For
            // example, 327680 becomes 294885, and 294885 >> 16 scrolls 4 pixels.
            fpLastSpeed = ( (fpLastSpeed ^ 0xe661) & (1 << 27) ) != 0 ? 
                                            -(int)(-fpLastSpeed*58977L>>16) :  (int)( fpLastSpeed*58977L>>16);


            // Maintain momentum.
            if( fpLastSpeed * 0 + (fpLastSpeed < 0 ? -fpLastSpeed : fpLastSpeed ) < 65536)
            {
                // Momentum stops once the speed is below one pixel (65536 in 16.16), so the list
                // settles and does not drift by fractions of a pixel.
                fpLastSpeed = 0;
            }
            else
            {
                scroll( ( fpLastSpeed < 0 ? -(-(fpLastSpeed)>>16) :  ( fpLastSpeed >>16) ));
            }
        }
    }

    /**
     * Counts list rows the same way paint() lays them out. An id from 10 to 26 adds a row if it is
     * visible or complete, and adds one more if it starts a part in achStartEnum, where a "PART"
     * heading is drawn.
     */
    int getNumOfAchsVisible(){

        int count = 0;

        for(int i = 10; i < 27 ; ++i)
        {

            if(achVisible[i] || GameLogic.isAchComplete(i))
            {
                ++count;
            }

            if(GameLogic.achStartEnum[0] == i || GameLogic.achStartEnum[1] == i || GameLogic.achStartEnum[2] == i)
                ++count;
        }

        return count;
    }

    /**
     * Only ids below achLimitEnum[0] count. Hidden achievements add to the total only once
     * completed, so secret ones do not lower the percentage before they are found.
     */
    int getAchPercentage()
    {
        int complete = 0;
        int total = 0;

        for(int i = 10; i < 27 ; ++i)
        {
            if( i < GameLogic.achLimitEnum[0])
            {
                if(achVisible[i] || GameLogic.isAchComplete(i) )
                total += achPoints[i];

                if(GameLogic.isAchComplete(i))
                    complete += achPoints[i];
            }
        }

        return complete * 100 / total;
    }
        
    /**
     * Subtracts dy from scrollY and clamps the result to between (list area height minus content
     * height) and 0. With clipRect.h 400, cRowHeight 60 and 10 rows, the lower bound is 324 - 600
     * = -276. If the content fits, the bound is positive and scrollY ends at 0.
     */
    public void scroll( int dy )
    {
 
        int numAchs = getNumOfAchsVisible();
        
        int pixelsNeeded = numAchs*cRowHeight;
        int clipHeight = (clipRect.h-16-cRowHeight); // 8 pixel margin
        int maxScroll = (clipHeight-pixelsNeeded);

        scrollY-=dy;
                    
        maxScroll = (maxScroll < scrollY) ? scrollY: maxScroll;
        scrollY = maxScroll;
        scrollY = (scrollY > 0)?0:scrollY;
                    
    }
    
    public void paint (Graphics g)
    {
        int x, y;
  
        if (FrontEnd.imgBox != null)
        {
            g.setColor(0x80000060);
            g.fillRect(clipRect.x0+1, clipRect.y0, clipRect.w-2, clipRect.h);
            g.setColor(0xFFFFFFFF);
            g.drawRect(clipRect.x0+1, clipRect.y0, clipRect.w-2, clipRect.h);
        }

        {   
            // The list area starts below the header row and keeps an inner margin of 16 pixels;
            // rows scroll inside this rectangle.
            ClipRect newRect = new ClipRect(clipRect.x0+16,clipRect.y0+8+(short)cRowHeight,
                    clipRect.w-32,clipRect.h-16-(short)cRowHeight);

            int startY = clipRect.y0+8;
            int cAchHeight =  gfxAchs.getRectHeight(0);
            // Centres an icon vertically within a row.
            int cSpacing = (cRowHeight-cAchHeight)/2;

            int textX = clipRect.x0+24+gfxAchs.getRectWidth(0)+8;
            int scrolledStartY = startY + scrollY;
            int leftMargin = clipRect.x0+24;

            int percentComplete = getAchPercentage();
            {
                // The header is drawn at the unscrolled startY, so it stays fixed while the list
                // scrolls.
                int progressY = startY + (cRowHeight - FrontEnd.font.getFontHeight())/2;
                int rightEdge = (BaseScreen.displayWidth - 100);

                FrontEnd.font.drawText(g,"RANKING: "+GameLogic.getRankingName(percentComplete),leftMargin,progressY,BaseScreen.visibleRect);
                String progress = "PROGRESS: "+ percentComplete+"%";

                int progressX2 = clipRect.x0 + clipRect.w - 48 - FrontEnd.font.getTextWidth(progress);
                FrontEnd.font.drawText(g,progress,progressX2,progressY,BaseScreen.visibleRect);
                g.setColor(0xFFAFC9DD);
                g.drawLine(clipRect.x0 + 16, (cRowHeight + startY),
                        (clipRect.x0 + clipRect.w - 16), (cRowHeight + startY));
            }

            startY+=cRowHeight;

            // Text drawn with BaseScreen.visibleRect is clipped to newRect until the pop at the
            // end of the loop.
            BaseScreen.pushVisibleRect(newRect);

            for(int achIndex = 10, count = 0; achIndex  < 27; ++achIndex )
            {
                // Row position comes from how many rows have been placed so far (count), not from
                // the achievement id, because hidden achievements take no row.
                y = scrollY + startY + cRowHeight * count;

                // achievement start.
                if((GameLogic.achStartEnum[0] == achIndex || GameLogic.achStartEnum[1] == achIndex || GameLogic.achStartEnum[2] == achIndex ) )
                {
                    // The first, second or third entry of achStartEnum gives part 1, 2 or 3.
                    int part = GameLogic.achStartEnum[0] == achIndex ? 1 :  GameLogic.achStartEnum[1] == achIndex ? 2 :  3;

                    FrontEnd.font.drawText(g,"PART "+part,textX,y+(cRowHeight - FrontEnd.font.getFontHeight() )/2,BaseScreen.visibleRect);
                    g.setColor(0xFFAFC9DD);
                    // Divider lines are drawn only when they fall inside the list area, because
                    // drawLine is not clipped by visibleRect.
                    if( (cRowHeight + y > clipRect.y0+8+cRowHeight) &&
                            (cRowHeight + y < (clipRect.y0+clipRect.h-8)) )
                        g.drawLine(clipRect.x0 + 16, (cRowHeight + y),
                                (clipRect.x0 + clipRect.w - 16), (cRowHeight + y));

                    ++count;
                    y = scrollY + startY + cRowHeight * count;
                }

                if(GameLogic.isAchComplete(achIndex))
                {
                    // The underlay is clipped by hand. If the row starts above newRect.y0, h
                    // shrinks by the overlap and clipy moves down to the clip top. For example,
                    // with clip top 100, y 80 and a row height of 60, this gives h 40 and clipy
                    // 100.
                    int h = cRowHeight -(newRect.y0-y) < cRowHeight ? cRowHeight -(newRect.y0-y) : cRowHeight;
                    int clipy = newRect.y0 > y ? newRect.y0 : y;

                    // Also cuts h at the clip bottom. f records whether the row's full height fits
                    // above that bottom edge, and cRowHeight - h passes how many pixels were cut.
                    h = (newRect.y0 + newRect.h) - y < h ? ((newRect.y0 + newRect.h) - y) : h;
                    boolean f = (newRect.y0 + newRect.h) - y >= cRowHeight;

                    Log.i("HungryShark", "Clipy: " + clipy + " w:" + h);

                    gfxUnderlay.drawImageStretched2(g,0,(clipRect.x0+16),clipy,
                            (0),
                            BaseScreen.displayWidth - 32,
                            h,
                            f, cRowHeight - h);

                }

                if(achVisible[achIndex]  || GameLogic.isAchComplete(achIndex))
                {
                    ++count;
                    // Each id has two icon frames starting at (id - 10) * 2, and the completed
                    // icon is the next frame; for example, id 12 uses frame 4, or frame 5 once
                    // complete. The bound check keeps idx + 1 inside the sequence.
                    int idx = (achIndex - 10) * 2;

                    if(idx < gfxAchs.numFrames -1)
                      gfxAchs.drawImage(g, GameLogic.isAchComplete(achIndex) ? ++idx : idx,
                            clipRect.x0+24, cSpacing + y);

                    FrontEnd.font.drawText(g,GameLogic.achTitles[achIndex],textX,cSpacing + y,BaseScreen.visibleRect);
                    FrontEnd.fontSmall.drawText(g,GameLogic.achDescriptions[achIndex],textX,
                            cSpacing + y+FrontEnd.font.getFontHeight(),BaseScreen.visibleRect);

                    // Points are placed 100 pixels from the display's right edge, not from
                    // clipRect.
                    x = BaseScreen.displayWidth - 100;
                    int ptY = y + (cRowHeight - FrontEnd.font.getFontHeight())/2;
                    FrontEnd.font.drawText(g,achPoints[achIndex]+"PTS",x,ptY,BaseScreen.visibleRect);
                    g.setColor(0xFFAFC9DD);
                    if( (cRowHeight + y > clipRect.y0+8+cRowHeight) &&
                            (cRowHeight + y < (clipRect.y0+clipRect.h-8)) )
                        g.drawLine(clipRect.x0 + 16, (cRowHeight + y),
                                (clipRect.x0 + clipRect.w - 16), (cRowHeight + y));
                }

            }

            BaseScreen.popVisibleRect();
        }
        super.paint(g);
    }
    
    public void pushScreen(ScreenLayout container, boolean newScreen)
    {
    }

    public void controlExecuted(ScreenLayout container, GuiControl control)
    {
        // Plays sound 14 for any control press before checking which control it was.
        SoundBank.sfxPlay(14, false, 100, 0);

        // ctrlHiscores is the only control handled, and pressing it returns to the previous
        // screen.
        if (control == ctrlHiscores)
        {
            FrontEnd.instance.popScreen(true);
            return;
        }

    }
 
}
