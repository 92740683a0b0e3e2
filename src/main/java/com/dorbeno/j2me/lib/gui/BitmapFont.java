package com.dorbeno.j2me.lib.gui;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gfx.ImageSet;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text from one image sequence: the character at position i of the extracted character
 * string is drawn with frame i.
 */
public class BitmapFont
{
    private short iMaxAscii = 0;
    private short iMinAscii = 255;
    private short[] mapAsciiToImage;
    private int iFontHeight = 0;
    public int iSpacing = 1;
    public int    iSpaceWidth      = 4;
    public int iMaxLetterWidth = 0;
    public int   iOffsetTop    = 0;
    public int   iOffsetBottom = 0;
    public int   iOffsetLeft   = 0;
    public int   iOffsetRight  = 0;
    public boolean  uppercaseOnly;
    private static boolean characterRemapped = false;
    public String fontName;
    private String sCharacters;

    public ImageSequence imgCharacters;

    /**
     * Constructor - creates a bitmap font from an image
     *
     * @param imageSet    - the image to extract font from
     * @param _fontName   - the name of the image sequence containing the character graphics
     */
    public BitmapFont(ImageSet imageSet, String _fontName)
    {
        if (imageSet == null)
        {
            Log.i("HungryShark", "\n\n*******************************************************\n"+
                                 "Imageset is null when loading font "+_fontName+"!\n"+
                                 "*******************************************************\n\n");
            return;
        }

        // A null string here is only logged; loading then goes on and relies on it.
        if (ImageSet.sCharacters == null)
        {
            Log.i("HungryShark", "Assertion Failure: imageSet.sCharacters != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/BitmapFont.java[71]");
            try
            {
                throw new Exception();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The static string is taken and cleared so each extracted character set is used by only
        // one font.
        sCharacters = ImageSet.sCharacters;
        //reset
        ImageSet.sCharacters = null;

        fontName = _fontName;
        imgCharacters = imageSet.getImageSequence(fontName);
        if (imgCharacters == null)
        {
            Log.i("HungryShark", "\n\n*******************************************************\n"+
                                 "Failed to open imagesequence "+fontName+" to load font!\n"+
                                 "*******************************************************\n\n");
            return;
        }


        Log.i("HungryShark", "Loading BitmapFont: "+fontName);

        // The widest frame is measured over every frame in the sequence, not just the mapped
        // characters.
        for (short i = 0; i < imgCharacters.numFrames; i++)
        {
            iMaxLetterWidth = imgCharacters.getRectWidth(i) > iMaxLetterWidth ? imgCharacters.getRectWidth(i) : iMaxLetterWidth;
        }

        Log.i("HungryShark", "Extracted Characters: "+sCharacters);

        for (short i = 0; i < sCharacters.length(); i++)
        {
            if (sCharacters.charAt(i) > iMaxAscii)
                iMaxAscii = (short) sCharacters.charAt(i);
            if (sCharacters.charAt(i) < iMinAscii)
                iMinAscii = (short) sCharacters.charAt(i);
        }

        // The table covers only the range from the lowest to the highest character, so 'A'..'Z'
        // needs 26 entries. An empty character string leaves the minimum at 255 and the maximum at
        // 0, which makes the size negative, so at least one character is required.
        mapAsciiToImage = new short[iMaxAscii-iMinAscii+1];
        // -1 marks characters in the range that have no frame.
        for (short i = 0; i < (iMaxAscii-iMinAscii+1); i++)
            mapAsciiToImage[i] = -1;
        
        uppercaseOnly = true;

        for (short i = 0; i < sCharacters.length(); i++)
        {
            // A character listed twice maps to its last position.
            mapAsciiToImage[(short)sCharacters.charAt(i)-iMinAscii] = i;
            // The font height is the tallest frame among the listed characters.
            iFontHeight = imgCharacters.getRectHeight(i) > iFontHeight ? imgCharacters.getRectHeight(i) : iFontHeight;

            //uppercase check
            int ch = sCharacters.charAt(i);
            // One lowercase a..z is enough to turn this off. While it stays on, all text is
            // upper-cased before lookup and measuring.
            if (uppercaseOnly)
            {
              if (ch >= 'a' && ch <= 'z')
              {
                  Log.i("HungryShark", "Font considered not uppercase only because of: "+sCharacters.charAt(i)+" index: "+i);
                  uppercaseOnly = false;
              }
            }

        }



    }

    /**
     * Shares the lookup table and image sequence with the source. Spacing and space width are not
     * copied and start at their defaults.
     */
    public BitmapFont(BitmapFont source)
    {
        sCharacters = source.sCharacters;
        imgCharacters = source.imgCharacters;
        iMaxLetterWidth = source.iMaxLetterWidth;
        iMaxAscii = source.iMaxAscii;
        iMinAscii = source.iMinAscii;
        mapAsciiToImage = source.mapAsciiToImage;
        iFontHeight = source.iFontHeight;
        fontName = source.fontName;
        uppercaseOnly = source.uppercaseOnly;
        iOffsetTop = source.iOffsetTop;
        iOffsetBottom = source.iOffsetBottom;
        iOffsetLeft = source.iOffsetLeft;
        iOffsetRight = source.iOffsetRight;
    }

    /**
     * Returns the same instance when there is no lowercase character. Sharp s becomes two letters,
     * so the result can be longer than the input.
     */
    public static String slgToUpperCase(String text){
        
        if ( text == null || text.length() == 0){ return text; }

        int len = text.length();
        for ( int i=0; i<len; i++ ){
            if ( Character.isLowerCase( text.charAt( i ) ) ){ 
                StringBuffer buf = new StringBuffer(text.length()+6);
                for ( int j=0; j<len; j++ ){
                    char c = text.charAt( j );
                    int code = c; 
                    if ( code == 223 ){ // sharp s has no single uppercase character
                        buf.append( "SS" );
                    }
                    else{
                        buf.append( Character.toUpperCase( c ) );
                    }
                }
                return buf.toString();
            }
        }

        return text;
   }
    
    public final short getFontHeight()
    {
        // Includes the top and bottom offsets that drawing adds.
        return (short)(iFontHeight + iOffsetTop + iOffsetBottom);
    }

    public final short getCharacterIndexInternal(char character)
    {
        // The short cast makes characters above 0x7FFF negative, so they map to -1 like any other
        // character outside the range.
        int idx = (short)character - iMinAscii;
        return idx >= 0 && idx <= iMaxAscii-iMinAscii ? mapAsciiToImage[idx] : -1;
    }

    /**
     * Gets the index in the surface of the specified character

     * @param character - the character required
     * @return the index (-1 if not found)
     */
    public final short getCharacterIndex(char character)
    {
        int i = (short)character - iMinAscii;
        short rtn_idx = getCharacterIndexInternal(character);
        return rtn_idx;
    }

    /**
     * Get the screen width given a string of characters for this font

     * @param text - the string
     * @return the width (in pixels)
     */
    public short getTextWidth(String text)
    {
        // Spacing is added only between characters, so "AB" with widths 5 and 6, spacing 1 and no
        // offsets is 12. Unknown characters add no width but still take spacing. The total is cut
        // to a short.
        if (uppercaseOnly)
            text = slgToUpperCase(text);

        int width = 0;
        int length = text.length();
        for (int i=0; i<length; i++)
        {
            char chr = text.charAt(i);

            if (chr == ' ')
                width += iSpaceWidth;
            else
            {
                int idx = getCharacterIndex(chr);
                if (idx != -1)
                    width +=  imgCharacters.getRectWidth(idx) + iOffsetLeft + iOffsetRight;
            }

            if (i < length-1)
                width += iSpacing;
        }
        return (short)width;
    }
	
	/**
     * Get the width of the widest character of the string for this font

     * @param text - the string
     * @return the width (in pixels)
     */
    public short getFixedWidth(String text)
    {
        // Offsets are not counted. A space only counts if the font has a frame for it.
        if (uppercaseOnly)
            text = slgToUpperCase(text);

        int fixedwidth = 0;
        int length = text.length();
        for (int i=0; i<length; i++)
        {
            short idx = getCharacterIndex(text.charAt(i));
            if (idx != -1)
            {
				int charwidth = imgCharacters.getRectWidth(idx);
				if (fixedwidth <= charwidth)
					fixedwidth = charwidth;
            }
        }
        return (short)fixedwidth;
    }

    /**
     * Get the screen width given a string of characters for this font,
     * with a specified fixedwidth

     * @param text - the string
     * @param fixedwidth - the width (in pixels)
     * @return the width (in pixels)
     */
    public short getTextWidth(String text, int fixedwidth)
    {
        if (uppercaseOnly)
            text = slgToUpperCase(text);

        // Three characters at a fixed width of 8 with spacing 1 give 3*8 + 2 = 26. Offsets are not
        // included here.
        return (short)(fixedwidth == 0 ? getTextWidth(text) : text.length()*fixedwidth+iSpacing*(text.length()-1));
    }

    /**
     * A scratch clip array shared by every font and refilled on each draw.
     */
    private static int[] rect = new int[4];

    /**
     * Draws a textline with this font

     * @param g - the Graphics to use
     * @param x0 - the x position to draw at
     * @param y0 - the y position to draw at
     * @param cliprect - the area of the Graphics to clip against
     */
    public void drawText(Graphics g, String text, int x0, int y0, ClipRect cliprect)
    {
        if (uppercaseOnly)
            text = slgToUpperCase(text);

        rect[0] = cliprect.x0;
        rect[1] = cliprect.y0;
        rect[2] = cliprect.w;
        rect[3] = cliprect.h;

        int x = x0;

        int length = text.length();
        for (int i=0; i<length; i++)
        {
            char chr = text.charAt(i);

            //check if character is space
            if (chr == ' ')
                x += iSpaceWidth;

            //if not a space, then extract the index of the character
            else
            {
                int idx = getCharacterIndex(chr);
                if (idx != -1)
                {
                    imgCharacters.drawImageClipped(g, idx, x+iOffsetLeft, y0+iOffsetTop, rect);
                    x +=  imgCharacters.getRectWidth(idx) + iOffsetLeft + iOffsetRight;
                }
            }

            // Spacing is added after the last character too. This moves only the end position and
            // does not change what is drawn.
            x += iSpacing;
        }
    }

	/**
     * Draws a textline with this font, using a fixedwidth for each character

     * @param g - the Graphics to use
     * @param x0 - the x position to draw at
     * @param y0 - the y position to draw at
     * @param cliprect - the area of the Graphics to clip against
     */
    public void drawText(Graphics g, String text, int x0, int y0, ClipRect cliprect, int fixedwidth)
    {
        if (uppercaseOnly)
            text = slgToUpperCase(text);

        // A fixed width of 0 falls back to proportional drawing.
        if (fixedwidth==0)
        {
            drawText(g, text, x0, y0, cliprect);
            return;
        }

        rect[0] = cliprect.x0;
        rect[1] = cliprect.y0;
        rect[2] = cliprect.w;
        rect[3] = cliprect.h;

        int x = x0;

        int length = text.length();
        for (int i=0; i<length; i++)
        {
            char chr = text.charAt(i);

            //check if character is space
            if (chr == ' ')
                x += fixedwidth;

            //if not a space, then extract the index of the character
            else
            {
                int idx = getCharacterIndex(chr);
                if (idx != -1)
                {
                    //centre the character on the fixedwidth
                    int pad = fixedwidth > imgCharacters.getRectWidth(idx) ?
                        (fixedwidth - imgCharacters.getRectWidth(idx))>>1 : 0;

                    // With a fixed width of 10 and a glyph 6 wide, pad is 2. Unknown characters do
                    // not advance x here; only spacing is added.
                    imgCharacters.drawImageClipped(g, idx, x+iOffsetLeft + pad, y0+iOffsetTop, rect);
                    //this is only correct if all letters use offsetleft and offsetright
                    x +=  iOffsetLeft + fixedwidth + iOffsetRight;
                }
            }

            x += iSpacing;
        }
    }

}
