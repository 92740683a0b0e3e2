/*
 * Stores a sprite sheet as numbered frames, each a rectangle in the flat short array clipRects,
 * with each frame's rectangle pointing into one of one or more page images. setup must run before
 * any rectangle or image access, because it sizes clipRects, imageIndex and imageFrame from the
 * flags, frame count and page count. Drawing looks up a frame's page through getImage and, when
 * the flags bit with mask 2 is set, adds the frame's stored offset. It then rejects or clips the
 * frame against BaseScreen.visibleRect and hands the source region to Graphics. Filenames kept in
 * vecImageFilenames let unload drop page images and reload fetch them again by index. The static
 * clip and tempClip arrays are shared by every instance and overwritten on each clipped draw.
 */
package com.dorbeno.j2me.lib.gfx;

import android.util.Log;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.j2meGraphics;
import javax.microedition.lcdui.j2meImage;

public class ImageSequence {
      
   /**
    * Set by setup from its frame count.
    */
   public int     numFrames;
   /**
    * Flat rectangle table: frame f's entries start at clipRectsStride*f, and the IS_ constants
    * give each entry's position within that block.
    */
   public short   clipRects[];
   /**
    * Either 4 (x, y, width, height) or IS_MAX (those four plus offsets and original size), chosen
    * once in setup.
    */
   public byte    clipRectsStride;
   /**
    * Page number for each frame; left null when there is only one page, in which case every frame
    * uses page 0.
    */
   public byte    imageIndex[];
   /**
    * One image per page; reload fills slot i from filename i, so the filename order must match the
    * page order.
    */
   public j2meImage imageFrame[];
   public int     currentFrame;
   /**
    * Filenames without duplicates; a name's position is the page index that addImageIfNew returns
    * for it.
    */
   public Vector  vecImageFilenames;
   /**
    * Only the bit with mask 2 is tested here; it selects the eight-entry layout and enables
    * offsets.
    */
   byte           flags;

   public static boolean doNotClip = false;
   
   public static final int IS_X        = 0;
   public static final int IS_Y        = 1;
   public static final int IS_WIDTH    = 2;
   public static final int IS_HEIGHT   = 3;
   public static final int IS_OFFSETX  = 4;
   public static final int IS_OFFSETY  = 5;
   public static final int IS_ORIGWIDTH       = 6;
   public static final int IS_ORIGHEIGHT      = 7;
   /**
    * Entry count per frame in the extended layout, and the stride setup picks when flag mask 2 is
    * set.
    */
   public static final int IS_MAX      = 8;
   
   public static final int IS_SHIFT    = 3; // power to make IS_MAX
   
   public ImageSequence() {
      vecImageFilenames = new Vector();
   }

   /**
    * Calling setup again replaces all three arrays, which drops every rectangle and page image
    * already held. For example, flags 2 with 10 frames gives 80 shorts, and a page count of 1
    * leaves imageIndex null.
    */
   public void setup(byte lFlags, int lFrames, int liTotalNumPages) {
      flags = lFlags;
      numFrames = lFrames;
      // flag bit 2 marks extended frames that also store offsets and the original size
      clipRectsStride = (byte)((flags & 2) != 0 ? IS_MAX : 4);
      clipRects = new short[numFrames*clipRectsStride];

      // With a single page, no per-frame page table is needed, and getImage falls back to page 0.
      if (liTotalNumPages > 1){
          imageIndex = new byte[numFrames];
      }
      
      imageFrame = new j2meImage[liTotalNumPages];
   }

   /**
    * In the extended layout this returns the untrimmed original width; otherwise it returns the
    * same value as getClipRectWidth.
    */
   public short getRectWidth(int frame) {
      return ((flags & 2) != 0 ? clipRects[clipRectsStride*frame + IS_ORIGWIDTH] : clipRects[clipRectsStride*frame + IS_WIDTH]);
   }

   public short getRectHeight(int frame) {
      return ((flags & 2) != 0 ? clipRects[clipRectsStride*frame + IS_ORIGHEIGHT] : clipRects[clipRectsStride*frame + IS_HEIGHT]);
   }
   
   public short getClipRectX(int frame) {
      return clipRects[clipRectsStride*frame + IS_X];
   }

   public short getClipRectY(int frame) {
      return clipRects[clipRectsStride*frame + IS_Y];
   }

   public short getClipRectWidth(int frame) {
      return clipRects[clipRectsStride*frame + IS_WIDTH];
   }

   public short getClipRectHeight(int frame) {
      return clipRects[clipRectsStride*frame + IS_HEIGHT];
   }

   
   /**
    * Returns 0 in the short layout, where no offset slot exists, so the result is valid for any
    * flags.
    */
   private short getOffsetX(int frame) {
      return ((flags & 2) != 0 ? clipRects[clipRectsStride*frame + IS_OFFSETX] : 0);
   }
   
   private short getOffsetY(int frame) {
      return ((flags & 2) != 0 ? clipRects[clipRectsStride*frame + IS_OFFSETY] : 0);
   }
   
   
   /**
    * With flag bit 2, the w/h arguments go to the slots that getClipRectWidth/Height read and
    * originalWidth/originalHeight go to the ORIG slots. Without bit 2 the offset and original-size
    * arguments are ignored.
    */
   public void setRect(int frame, int x0, int y0, int w, int h, int offsetX, int offsetY, int originalWidth, int originalHeight) {
      if ((flags & 2) != 0) {
        clipRects[clipRectsStride*frame + IS_X] = (short)x0;
        clipRects[clipRectsStride*frame + IS_Y] = (short)y0;
        clipRects[clipRectsStride*frame + IS_OFFSETX] = (short)offsetX;
        clipRects[clipRectsStride*frame + IS_OFFSETY] = (short)offsetY;
        clipRects[clipRectsStride*frame + IS_WIDTH]  = (short)w;
        clipRects[clipRectsStride*frame + IS_HEIGHT] = (short)h;
        clipRects[clipRectsStride*frame + IS_ORIGWIDTH]  = (short)originalWidth;
        clipRects[clipRectsStride*frame + IS_ORIGHEIGHT] = (short)originalHeight;
      } else {
        clipRects[clipRectsStride*frame + IS_X] = (short)x0;
        clipRects[clipRectsStride*frame + IS_Y] = (short)y0;
        clipRects[clipRectsStride*frame + IS_WIDTH]  = (short)w;
        clipRects[clipRectsStride*frame + IS_HEIGHT] = (short)h;
      }
   }

   
   /**
    * The two sequences may use different strides, so each side is indexed with its own. The extra
    * four entries are copied only when both are extended; if only this one is, the destination
    * keeps its earlier offset and size values.
    */
   public void copyRect(int dst_frame, ImageSequence other, int src_frame) {
      clipRects[clipRectsStride*dst_frame + IS_X] = other.clipRects[other.clipRectsStride*src_frame + IS_X];
      clipRects[clipRectsStride*dst_frame + IS_Y] = other.clipRects[other.clipRectsStride*src_frame + IS_Y];
      clipRects[clipRectsStride*dst_frame + IS_WIDTH]  = other.clipRects[other.clipRectsStride*src_frame + IS_WIDTH];
      clipRects[clipRectsStride*dst_frame + IS_HEIGHT] = other.clipRects[other.clipRectsStride*src_frame + IS_HEIGHT];
      
      if (
            ((this.flags & 2) != 0)
            &&
            ((other.flags & 2) != 0)
         ) {
        clipRects[clipRectsStride*dst_frame + IS_OFFSETX] = other.clipRects[other.clipRectsStride*src_frame + IS_OFFSETX];
        clipRects[clipRectsStride*dst_frame + IS_OFFSETY] = other.clipRects[other.clipRectsStride*src_frame + IS_OFFSETY];
        clipRects[clipRectsStride*dst_frame + IS_ORIGWIDTH]  = other.clipRects[other.clipRectsStride*src_frame + IS_ORIGWIDTH];
        clipRects[clipRectsStride*dst_frame + IS_ORIGHEIGHT] = other.clipRects[other.clipRectsStride*src_frame + IS_ORIGHEIGHT];
      }
   }

   /**
    * Reuses the existing index for a duplicate name, so adding "a", "b", "a" returns 0, 1, 0 and
    * stores two names.
    */
   public int addImageIfNew(String filename) {
      
      int index = getImageIndex(filename);
      
      if (index == -1) {
         index = vecImageFilenames.size();
         vecImageFilenames.addElement(filename);
      }
      
      return index;      
   }
   
   /**
    * Linear search comparing with equals; returns -1 when the name is not stored.
    */
   public int getImageIndex(String filename) {
      for (int i=0; i<vecImageFilenames.size(); i++) {
         String str_other = (String)vecImageFilenames.elementAt(i);
         
         if (str_other.equals(filename)) {
            return i;
         }
      }
      
      return -1;
   }
   
   /**
    * The frame argument is ignored when imageIndex is null, since every frame then lives on page
    * 0.
    */
   public j2meImage getImage(int frame) {
       if (imageIndex == null){
           return imageFrame[0];
       }
       
       return imageFrame[imageIndex[frame]];
   }
   
   /**
    * The leading slash is stripped before storing so the stored name matches reload, which adds
    * "/" back just as the load below does. The single frame covers the whole image, or is all
    * zeros if loading returns null.
    */
   public static ImageSequence createFromImage(String filename) {
      ImageSequence is = new ImageSequence();
      if (filename.startsWith("/")) {
          filename = filename.substring(1, filename.length());
      }
      
      is.vecImageFilenames = new Vector();
      is.addImageIfNew(filename);
      is.setup((byte) 0, 1, 1);
      is.imageFrame[0] = ImageSet.loadImage("/" + filename);
      if (is.imageFrame[0] != null) {
         is.setRect(0, 0, 0, is.imageFrame[0].getWidth(), is.imageFrame[0].getHeight(), 0, 0, 0, 0);
      } else {
         is.setRect(0, 0, 0, 0, 0, 0, 0, 0, 0);
      }
      
      return is;
   }
   
   /**
    * Returns null rather than an empty sequence when the image is null.
    */
   public static ImageSequence createFromImage(j2meImage image) {
      ImageSequence is = new ImageSequence();
      is.setup((byte) 0, 1, 1);
      is.imageFrame[0] = image;
      if (is.imageFrame[0] != null) {
         is.setRect(0, 0, 0, image.getWidth(), image.getHeight(), 0, 0, 0, 0);
         is.numFrames = 1;
      } else {
         is.setRect(0, 0, 0, 0, 0, 0, 0, 0, 0);
         is = null;
      }      
      return is;      
   }
   
   /**
    * Splits width into equal horizontal strips, one per frame, all on one page. For width 100 and
    * 3 frames, x is 0, 33 and 66 and each strip is 33 wide, so the last column is not covered by
    * any frame. Only the first four entries are written, so in the extended layout the offsets and
    * original sizes stay zero.
    */
   public static ImageSequence createBlank(int width, int height, int frames, byte flags) {
      try {
      ImageSequence is = new ImageSequence();
      is.setup(flags, frames, 1);
      // Indices 0 to 3 here are the same slots as IS_X, IS_Y, IS_WIDTH and IS_HEIGHT.
      for (int i = 0; i < frames; i++) {
         is.clipRects[is.clipRectsStride*i + 0] = (short)((i * width) / frames);
         is.clipRects[is.clipRectsStride*i + 1] = 0;
         is.clipRects[is.clipRectsStride*i + 2] = (short)(width / frames);
         is.clipRects[is.clipRectsStride*i + 3] = (short)height;
      }
      is.imageFrame[0] = j2meImage.createImage(width, height);
      // Any exception is logged and the method returns null.
      return is;
      } catch (Exception e) {
          Log.i("HungryShark","\n\n*******************************************************\nImageSequence.createBlank() - Exception: " + e + "\n*******************************************************\n\n");
          e.printStackTrace();
      }
      return null;
   }
   
   /**
    * Places destination frames side by side at x = dst_frame times the source frame width, so
    * dst_frame 2 with width 40 lands at x 80. The offsets and original size are carried over. The
    * draw goes through seq.drawImage, which applies the source offset and clips to
    * BaseScreen.visibleRect, so only the part inside that rectangle is copied. Exceptions are
    * logged and swallowed.
    */
   public void copyFrame(ImageSequence seq, int src_frame, int dst_frame) {
       try {
          this.setRect(dst_frame, dst_frame*seq.getClipRectWidth(src_frame), 0, seq.getClipRectWidth(src_frame), seq.getClipRectHeight(src_frame), seq.getOffsetX(src_frame), seq.getOffsetY(src_frame), seq.getRectWidth(src_frame), seq.getRectHeight(src_frame));
          // A source frame without an image still gets its rectangle written; only the pixel copy
          // is skipped.
          if (seq.getImage(src_frame) != null) {
             j2meGraphics g_ = this.getImage(dst_frame).getGraphics();
             seq.drawImage(g_, src_frame, this.getClipRectX(dst_frame), this.getClipRectY(dst_frame));
          }
      } catch (Exception e) {
          Log.i("HungryShark","\n\n*******************************************************\nImageSequence.copyFrame() - Exception: " + e + "\n*******************************************************\n\n");
          e.printStackTrace();
      }
      
   }
   
   /**
    * Draws at the destination frame's stored x with y fixed at 0, without changing its rectangle.
    */
   public void copyFrame(j2meImage imgSrc, int dst_frame) {
       try {
          j2meGraphics g_ = this.getImage(dst_frame).getGraphics();
          g_.drawImage(imgSrc, this.getClipRectX(dst_frame), 0, 13);
      } catch (Exception e) {
          Log.i("HungryShark","\n\n*******************************************************\nImageSequence.copyFrame() - Exception: " + e + "\n*******************************************************\n\n");
          e.printStackTrace();
      }
      
   }
   
   /**
    * Rectangle x and draw x both use dst_frame times this image's width, so frames stay packed
    * left to right only when every source image has the same width.
    */
   public void drawIntoFrame(j2meImage src_img, int dst_frame) {
       try {
          this.setRect(dst_frame, dst_frame*src_img.getWidth(), 0, src_img.getWidth(), src_img.getHeight(), 0, 0, 0, 0);
          j2meGraphics g_ = this.getImage(dst_frame).getGraphics();
          g_.drawImage(src_img, src_img.getWidth()*dst_frame, 0, 13);
      } catch (Exception e) {
          Log.i("HungryShark","\n\n*******************************************************\nImageSequence.copyFrame() - Exception: " + e + "\n*******************************************************\n\n");
          e.printStackTrace();
      }
   }
   
   /**
    * After this, getImage returns null and the draw methods return early until reload runs. The
    * null check only logs a stack trace and does not stop the loop.
    */
   public void unload() {
       if (imageFrame == null) {
           Log.i("HungryShark","Assertion Failure: imageFrame != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSequence.java[318]");
           try {
               throw new Exception();
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
       for (int i=0; i<imageFrame.length; i++) {
          if (imageFrame[i] != null) {
             imageFrame[i].deleteFromGraphicsMemory();
          }
           imageFrame[i] = null;
       }
       
   }
   
   /**
    * Only empty slots are loaded, so pages still in memory are kept. Filename i fills page i.
    */
   public void reload() {
       if (imageFrame == null) {
           Log.i("HungryShark","Assertion Failure: imageFrame != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/ImageSequence.java[332]");
           try {
               throw new Exception();
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
      
      for (int i=0; i<vecImageFilenames.size(); i++) {
         String filename = (String)vecImageFilenames.elementAt(i);
         if (imageFrame[i] == null) {
            imageFrame[i] = ImageSet.loadImage("/" + filename);
         }
      }
   }
   
   /**
    * Scratch arrays shared by all instances; clip holds the destination rectangle of the most
    * recent clipped draw.
    */
   private static int[] tempClip = new int[4];
   private static int[] clip     = new int[4];
   public static boolean clipSet = false;
   
   /**
    * Clips against the current visible screen rectangle by copying it into tempClip and
    * delegating.
    */
   public void drawImage(Graphics g, int frame, int x, int y) {
      tempClip[0] = BaseScreen.visibleRect.x0;
      tempClip[1] = BaseScreen.visibleRect.y0;
      tempClip[2] = BaseScreen.visibleRect.w;
      tempClip[3] = BaseScreen.visibleRect.h;

      drawImageClipped(g, frame, x, y, tempClip);
   }
   
   /**
    * Works like drawImageClipped against the visible rectangle, but trims one pixel from every
    * side of the source. The output is two pixels narrower and shorter and starts at the clip
    * origin.
    */
   public void drawImageCropEdges(Graphics g, int frame, int x, int y) {
       if (getImage(frame) == null){
           return;
       }
       
       if ((flags & 2) != 0) {
         x += getOffsetX(frame);
         y += getOffsetY(frame);
      }

      tempClip[0] = BaseScreen.visibleRect.x0;
      tempClip[1] = BaseScreen.visibleRect.y0;
      tempClip[2] = BaseScreen.visibleRect.w;
      tempClip[3] = BaseScreen.visibleRect.h;

      clip[0] = (x > tempClip[0] ? x : tempClip[0]);
      clip[1] = (y > tempClip[1] ? y : tempClip[1]);

      // Caps the frame's right edge at the image width, so a rectangle extending past the image is
      // cut down to the pixels that exist.
      int w = (getClipRectX(frame) + getClipRectWidth(frame) < getImage(frame).getWidth() ? getClipRectX(frame) + getClipRectWidth(frame) : getImage(frame).getWidth()) - getClipRectX(frame);
      int h = (getClipRectY(frame) + getClipRectHeight(frame) < getImage(frame).getHeight() ? getClipRectY(frame) + getClipRectHeight(frame) : getImage(frame).getHeight()) - getClipRectY(frame);

      clip[2] = (x + w < tempClip[0] + tempClip[2] ? x + w : tempClip[0] + tempClip[2]) - clip[0];
      clip[3] = (y + h < tempClip[1] + tempClip[3] ? y + h : tempClip[1] + tempClip[3]) - clip[1];
      
      if (clip[2] > 0 && clip[3] > 0) {
          
        g.drawRegion(getImage(frame), getClipRectX(frame)+(clip[0]-x)+1, getClipRectY(frame)+(clip[1]-y)+1, clip[2]-2, clip[3]-2, 0, clip[0], clip[1], 13);
      }
   }   
   
   /**
    * Skips the draw when the frame lies entirely left of, right of, above or below the visible
    * area. The right and bottom tests measure from the visible origin against the display size.
    */
   public void drawImageTrans(Graphics g, int frame, int x, int y, int trans) {
       if (getImage(frame) == null){
           return;
       }
       
      if ((flags & 2) != 0) {
         x += getOffsetX(frame);
         y += getOffsetY(frame);
      }

      if ((getClipRectWidth(frame) + x <= BaseScreen.visibleRect.x0) || (x - BaseScreen.visibleRect.x0 >= BaseScreen.displayWidth)|| (getClipRectHeight(frame) + y <= BaseScreen.visibleRect.y0) || (y - BaseScreen.visibleRect.y0 >= BaseScreen.displayHeight)) {
          return;
      }

      g.drawRegion(getImage(frame), getClipRectX(frame), getClipRectY(frame), getClipRectWidth(frame), getClipRectHeight(frame), trans, x, y, 13);
   }
   
   /**
    * The visibility test uses the destination size w and h, not the frame's size.
    */
   public void drawImageStretched(Graphics g, int frame, int x, int y, int trans, int w, int h) {
       if (getImage(frame) == null){
           return;
       }
       
      if ((flags & 2) != 0) {
         x += getOffsetX(frame);
         y += getOffsetY(frame);
      }

      if ((x + w <= BaseScreen.visibleRect.x0) || (x - BaseScreen.visibleRect.x0 >= BaseScreen.displayWidth)|| (y + h <= BaseScreen.visibleRect.y0) || (y - BaseScreen.visibleRect.y0 >= BaseScreen.displayHeight)) {
          return;
      }

      g.drawRegionStretched(getImage(frame), getClipRectX(frame), getClipRectY(frame), getClipRectWidth(frame), getClipRectHeight(frame), trans, x, y, w, h, 13);
   }

   public void drawImageStretchedUVNudge(Graphics g, int frame, int x, int y, int trans, int w, int h) {
       if (getImage(frame) == null){
           return;
       }
       
      if ((flags & 2) != 0) {
         x += getOffsetX(frame);
         y += getOffsetY(frame);
      }
       
      if ((x + w <= BaseScreen.visibleRect.x0) || (x - BaseScreen.visibleRect.x0 >= BaseScreen.displayWidth)|| (y + h <= BaseScreen.visibleRect.y0) || (y - BaseScreen.visibleRect.y0 >= BaseScreen.displayHeight)) {
          return;
      }

      // source region shrunk by one pixel on each side
      g.drawRegionStretched(getImage(frame), getClipRectX(frame)+1, getClipRectY(frame)+1, getClipRectWidth(frame)-2, getClipRectHeight(frame)-2, trans, x, y, w, h, 13);
   }
   
   /**
    * offsetY always shortens the source, but only moves its top when bOffsetY is true. With height
    * 40 and offsetY 10, true uses rows 10 to 39 and false uses rows 0 to 29.
    */
   public void drawImageStretched2(Graphics g, int frame, int x, int y, int trans, int w, int h, boolean bOffsetY, int offsetY) {
      if (getImage(frame) == null){
           return;
       }
      
      if ((flags & 2) != 0) {
         x += getOffsetX(frame);
         y += getOffsetY(frame);
      }
       
      if ((x + w <= BaseScreen.visibleRect.x0) || (x - BaseScreen.visibleRect.x0 >= BaseScreen.displayWidth)|| (y + h <= BaseScreen.visibleRect.y0) || (y - BaseScreen.visibleRect.y0 >= BaseScreen.displayHeight)) {
          return;
      }

      g.drawRegionStretched(getImage(frame), getClipRectX(frame), getClipRectY(frame)+(bOffsetY ? offsetY : 0), getClipRectWidth(frame), getClipRectHeight(frame)-offsetY, trans, x, y, w, h, 13);
   }
   
   // Affine transformation
   public void drawImageScaled(Graphics g, int frame, int cx, int cy, int fp_scale, int trans) {
       if (getImage(frame) == null){
           return;
       }
      
      // top-left corner in 16.16 fixed point, centred on (cx, cy)
      int fp_x = ((cx < 0 ? -(-cx << 16) : cx << 16) - (getRectWidth(frame)*fp_scale >> 1));
      int fp_y = ((cy < 0 ? -(-cy << 16) : cy << 16) - (getRectHeight(frame)*fp_scale >> 1));
         
      if ((flags & 2) != 0) {
         fp_x += (getOffsetX(frame)*fp_scale);
         fp_y += (getOffsetY(frame)*fp_scale);
      }
      
      int x = (fp_x < 0 ? -(-fp_x >> 16) : fp_x >> 16);
      int y = (fp_y < 0 ? -(-fp_y >> 16) : fp_y >> 16);
      int w = getClipRectWidth(frame);
      int h = getClipRectHeight(frame);
      int sw = w*fp_scale;
      int sh = h*fp_scale;
      sw = (sw < 0 ? -(-sw >> 16) : sw >> 16);
      sh = (sh < 0 ? -(-sh >> 16) : sh >> 16);
         
      if ((x + sw <= BaseScreen.visibleRect.x0) || (x - BaseScreen.visibleRect.x0 >= BaseScreen.displayWidth)|| (y + sh <= BaseScreen.visibleRect.y0) || (y - BaseScreen.visibleRect.y0 >= BaseScreen.displayHeight)) {
          return;
      }

      // As in drawImageStretchedUVNudge, the source region is shrunk by one pixel on each side.
      g.drawRegionStretched(getImage(frame), getClipRectX(frame)+1, getClipRectY(frame)+1, w-2, h-2, trans, x, y, sw, sh, 13);
   }
   
   /**
    * In the extended layout the centre moves by half the scale times the difference between the
    * left trim and the right trim. For example, an original width of 64, a clip width of 40 and
    * offsetX 4 give a right trim of 20 and a difference of -16. At scale 1.0 the half-scale is
    * 0x8000, so cx moves by -8, which matches the trimmed content centre 4 + 20 - 32.
    */
   public void drawImageRotated(Graphics g, int frame, int cx, int cy, int fp_zrot, int fp_scale, int trans) {
       if (getImage(frame) == null){
           return;
       }
       
       if ((flags & 2) != 0) {
         int fp_halfscale, fp_ox, fp_oy;
         
         if ((fp_scale & 0x8000000) != (0x8000 & 0x8000000)) {
             fp_halfscale = -(int)((-fp_scale * 0x8000L) >> 16);
         } else {
             fp_halfscale = (int)((fp_scale * 0x8000L) >> 16);
         }
         
         fp_ox = fp_halfscale * ((getOffsetX(frame)) - (getRectWidth(frame)-getClipRectWidth(frame)-getOffsetX(frame)) );
         fp_oy = fp_halfscale * ((getOffsetY(frame)) - (getRectHeight(frame)-getClipRectHeight(frame)-getOffsetY(frame)) );

         cx += (fp_ox < 0 ? -(-fp_ox >> 16) : fp_ox >> 16);
         cy += (fp_oy < 0 ? -(-fp_oy >> 16) : fp_oy >> 16);
      }

      g.drawSpriteRotated(getImage(frame), getClipRectX(frame), getClipRectY(frame), getClipRectWidth(frame), getClipRectHeight(frame), trans, cx, cy, fp_zrot, fp_scale);
   }
   
   /**
    * Intersects the frame's destination box with rect, given as x, y, width, height, and moves the
    * source origin by however far the clip start moved. For example, x -10 with rect[0] 0 gives
    * clip[0] 0 and a source x 10 pixels further in. Nothing is drawn when the intersection is
    * empty.
    */
   public void drawImageClipped(Graphics g, int frame, int x, int y, int[] rect) {
        if (getImage(frame) == null){
           return;
       }
      if ((flags & 2) != 0) {
         x += getOffsetX(frame);
         y += getOffsetY(frame);
      }

      clip[0] = (x > rect[0] ? x : rect[0]);
      clip[1] = (y > rect[1] ? y : rect[1]);

      // Caps the frame to the image bounds, as in drawImageCropEdges.
      int w = (getClipRectX(frame) + getClipRectWidth(frame) < getImage(frame).getWidth() ? getClipRectX(frame) + getClipRectWidth(frame) : getImage(frame).getWidth()) - getClipRectX(frame);
      int h = (getClipRectY(frame) + getClipRectHeight(frame) < getImage(frame).getHeight() ? getClipRectY(frame) + getClipRectHeight(frame) : getImage(frame).getHeight()) - getClipRectY(frame);

      clip[2] = (x + w < rect[0] + rect[2] ? x + w : rect[0] + rect[2]) - clip[0];
      clip[3] = (y + h < rect[1] + rect[3] ? y + h : rect[1] + rect[3]) - clip[1];
      
      if (clip[2] > 0 && clip[3] > 0) {
         g.drawRegion(getImage(frame), getClipRectX(frame) + (clip[0]-x), getClipRectY(frame) + (clip[1]-y), clip[2], clip[3], 0, clip[0], clip[1], 13);
      }
   }
}
