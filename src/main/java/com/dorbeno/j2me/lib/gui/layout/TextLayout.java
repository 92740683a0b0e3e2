/*
 * Flows a list of GuiContainer items, usually one TextImage per word, into wrapped lines inside
 * clipRect, then aligns them according to bits of iLayoutFlags. formatText splits a string into
 * words and records forced line breaks in vecNewLines. layout measures the lines in a first pass
 * and offsets the items in a second. paint draws only the items that overlap the visible area
 * after scrolling, and scroll clamps a 16.16 fixed-point vertical offset to the document. The
 * initialised flag is cleared while content changes, so paint draws nothing until layout
 * completes.
 */
package com.dorbeno.j2me.lib.gui.layout;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.control.GuiContainer;
import com.dorbeno.j2me.lib.gui.image.IconImage;
import com.dorbeno.j2me.lib.gui.image.TextImage;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Container for GuiControls, which lays out the controls in order and allows multiple lines
 *
 */
public class TextLayout extends ScreenLayout {
	public Vector vecNewLines=new Vector();
	public int iLayoutFlags=0;
	public int iLineHeight=-1;

	/**
	 * Pending break set by a word that ended in a newline. addControl turns it into a vecNewLines
	 * entry for the index of the next control added, so a break after the last word applies to
	 * whatever is added later.
	 */
	boolean takeNewLine=false;

	public ClipRect rectDocument=new ClipRect(0,0,0,0);

	public int iXScroll=0;
	public int iYScroll=0;
	
	public boolean initialised=true;

	/**
	 * Vertical scroll in 16.16 fixed point; iYScroll holds its integer part.
	 */
	public int fp_y=0;

	@Override
	public void addControl(GuiContainer item){
		controlList.addElement(item);
		
		if(takeNewLine){
			setNewLine(controlList.size());
			takeNewLine=false;
		}
		item.parentLayout=this;
	}

	public void addImage(ImageSequence imgSeq,int nSeq){
		if(imgSeq!=null){
			addControl(new IconImage(imgSeq,nSeq));
		}
	}
	
	public void clearText(){
		takeNewLine=false;
		controlList.removeAllElements();
		vecNewLines.removeAllElements();
		rectDocument.h=0;
		initialised=false;
	}

	@Override
	public void open(){
		layout();
	}

	//text that sizes itself (0x80) takes the height of its document too, so a centring cell keeps it
	@Override
	public void initialise(){
		if((iLayoutFlags&0x80)!=0){
			clipRect.h=rectDocument.h;
		}
	}
	
	@Override
	public void close(){
		clearText();
		Log.i("HungryShark","Clearing text from textlayout");
	}

	public void setNewLine(int word){
		vecNewLines.addElement(new Integer(word));
	}
	public boolean isNewLine(int word){
		for(int i=0;i<vecNewLines.size();i++){
			Integer newlinepos=(Integer)vecNewLines.elementAt(i);
			if(newlinepos.intValue()==word)return true;
		}
		return false;
	}

	@Override
	public void layout(){
		// Scroll is reset on every layout.
		initialised=false;
		iXScroll=0;
		iYScroll=0;
		fp_y=0;

		int iItems=controlList.size();

		//initialise all guicontrols
		for(int i=0;i<iItems;i++){
			GuiContainer container=(GuiContainer)controlList.elementAt(i);
			container.initialise();
		}

		//first pass - changes y and x positions
		int x=0;
		int y=0;
		int word=0;
		Vector vecLineLength=new Vector();
		Vector vecWords=new Vector();
		Vector vecLineHeights=new Vector();
		int maxLineWidth=0;
		
		//get the correct width for this text control
		if((iLayoutFlags&0x80)!=0){
			// Auto-sized text wraps against the full display width, then shrinks to its widest
			// line after the first pass.
			clipRect.w=(short)BaseScreen.displayWidth;
		}
		
		int line_height=0;

		for(int i=0;i<iItems;i++){
			//get GuiContainer
			GuiContainer control=(GuiContainer)controlList.elementAt(i);
			//get ClipRect
			ClipRect itemRect=control.clipRect;
			
			//break line with multiple words if overrunning edge of screen
			if(word>0 && itemRect.w+x>clipRect.w || isNewLine(i)){
				if(iLineHeight!=-1){
					line_height=iLineHeight;
				}
				y+=line_height;

				if(maxLineWidth<=x){
					maxLineWidth=x;
				}
				vecLineLength.addElement(new Integer(x));
				vecWords.addElement(new Integer(word));
				vecLineHeights.addElement(new Integer(line_height));
				x=0;
				word=0;
				line_height=0;
			}
			
			//take item of largest height
			if(line_height<=itemRect.h){
				line_height=itemRect.h;
			}

			//loop position counters
			itemRect.x0=(short)x;itemRect.y0=(short)y;
			x+=itemRect.w;
			word++;
		}
		// The last line is recorded after the loop. Its stored height is the measured one, while y
		// advances by iLineHeight when that is fixed.
		vecLineHeights.addElement(new Integer(line_height));
		y+=(iLineHeight==-1)?(line_height):iLineHeight;

		if(maxLineWidth<=x){
			maxLineWidth=x;
		}
		vecLineLength.addElement(new Integer(x));
		vecWords.addElement(new Integer(word));

		//shrink down text size if set (gets rid of empty text if needs be)
		if((iLayoutFlags&0x80)!=0){
			clipRect.w=(short)maxLineWidth;
		}

		//reposition pass - again changes y and x positions
		int height=y;
		// The second pass runs only when some flag is set; positions from the first pass are
		// relative to clipRect.
		if(iLayoutFlags!=0){
			//set defaults
			int line=0;
			int lines=vecLineLength.size();

			int words=((Integer)vecWords.elementAt(line)).intValue();
			int width=((Integer)vecLineLength.elementAt(line)).intValue();
			word=0;
			y=0;
			line_height=((Integer)vecLineHeights.elementAt(line)).intValue();
			for(int i=0;i<iItems;i++){
				ClipRect itemRect=((GuiContainer)controlList.elementAt(i)).clipRect;
				// A new line shows up as a new y, or as a forced break when a zero-height line
				// left y unchanged.
				if(y!=itemRect.y0 || isNewLine(i)){
					y=itemRect.y0;
					word=0;
					line++;					
					width=((Integer)vecLineLength.elementAt(line)).intValue();
					words=((Integer)vecWords.elementAt(line)).intValue();
					line_height=((Integer)vecLineHeights.elementAt(line)).intValue();
				}

				if(line_height<=itemRect.h){
					line_height=itemRect.h;
				}

				// Example with clipRect.w 100, a line width of 70 and 4 words: bit 1 shifts every
				// word by 15. Bit 4 with 0x10 gives 0, 10, 20, 30, so the line spans the full
				// width. Bit 4 alone gives 30*(k+1)/6, that is 5, 10, 15, 20. Bit 0x200 shifts
				// every word by 30 to the right edge.
				if((iLayoutFlags&1)!=0){
					itemRect.x0+=(clipRect.w-width)/2;
				}else if((iLayoutFlags&4)!=0){
					if((iLayoutFlags&0x10)!=0){
						if(words>1){
							itemRect.x0+=(clipRect.w-width)*word/(words-1);
						}else{
							itemRect.x0+=(clipRect.w-width)/2;
						}
					}else{
						itemRect.x0+=(clipRect.w-width)*(word+1)/(words+2);
					}
				}else if((iLayoutFlags&0x200)!=0){
					itemRect.x0+=clipRect.w-width;
				}


				// Bit 2 centres the whole block only when it fits. Bit 8 with 0x20 spreads the
				// lines so that the last one reaches the bottom. Bit 8 alone centres the block
				// even when the text overflows.
				if((iLayoutFlags&2)!=0){
					int h=(clipRect.h-height)/2;
					if(h>0){
						itemRect.y0+=h;
					}
				}else if((iLayoutFlags&8)!=0){
					if((iLayoutFlags&0x20)!=0){
						if(lines>1){
							itemRect.y0+=(clipRect.h-height)*line/(lines-1);
						}
					}else{
						itemRect.y0+=(clipRect.h-height)/2;
					}
				}

				//centre text vertically within it's control
				if(iLineHeight!=-1 && iLineHeight>itemRect.h){
					itemRect.y0+=(iLineHeight-itemRect.h)>>1;
				}
				// With no fixed height, each item is centred in its line's measured height; for
				// example, a 14-high word on a 20-high line moves down 3.
				if(iLineHeight==-1 && line_height>itemRect.h){
					itemRect.y0+=(line_height-itemRect.h)>>1;
				}
				word++;
			}
		}

		rectDocument.x0=0;
		// The document's top follows bit-2 centring but is clamped to no less than 0; scroll uses
		// it as its upper limit.
		rectDocument.y0=(short)(((iLayoutFlags&2)!=0)?(clipRect.h-height)/2:0);
		rectDocument.y0=(rectDocument.y0<0)?0:rectDocument.y0;
		rectDocument.w=clipRect.w;
		rectDocument.h=(short)height;

		// Bit 0x100 makes the control exactly as tall as its text.
		if((iLayoutFlags&0x100)!=0){
			clipRect.h=rectDocument.h;
		}

		initialised=true;
	}
	
	private int textColour=0xFFFFFFFF;
	
	/**
	 * The colour applies only to words added by this call. textColour is then set to -1, the same
	 * int value as its initial 0xFFFFFFFF.
	 */
	public void formatText(BitmapFont font,String text,int colour){
		textColour=colour;
		formatText(font,text);
		textColour=-1;
	}

	public void formatText(BitmapFont font,String text){
		initialised=false;
		int nextwordstart=0;
		while(nextwordstart<text.length()){
			if(takeNewLine){
				setNewLine(controlList.size());
				takeNewLine=false;
			}

			int wordstart=nextwordstart;
			// Each word keeps its trailing space or newline, and the +1 makes 0 mean not found.
			// For example, "ab cd\nef" gives "ab ", then "cd\n" (which sets takeNewLine), then
			// "ef".
			int nextspace=text.indexOf(' ',wordstart)+1;
			int nextnewline=text.indexOf('\n',wordstart)+1;
			
			if(nextspace>0 && (nextspace<nextnewline || nextnewline==0)){
				nextwordstart=nextspace;
			}else if(nextnewline>0){
				nextwordstart=nextnewline;
				takeNewLine=true;
			}else{
				nextwordstart=text.length();
			}

			String word=text.substring(wordstart,nextwordstart);
			addControl(new TextImage(font,word,textColour));
		}

	}

	ClipRect newRect=new ClipRect(0,0,0,0);
	@Override
	public void paint(Graphics g){
		if(initialised){
			BaseScreen.pushVisibleRect(clipRect);
			for(int i=0;i<controlList.size();i++){
				GuiContainer item=(GuiContainer)controlList.elementAt(i);

				// Visibility is tested in layout coordinates after scrolling. While the item
				// paints, the shared newRect stands in as its rect: absolute on screen and cut off
				// at the layout's right and bottom edges. The item's own rect is restored
				// afterwards.
				if(item.clipRect.x0+item.clipRect.w+iXScroll>0 &&
						item.clipRect.x0+iXScroll<clipRect.w+0 &&
						item.clipRect.y0+item.clipRect.h+iYScroll>0 &&
						item.clipRect.y0+iYScroll<clipRect.h+0){
					if(!initialised)break;
					oldRect=item.clipRect;
					newRect.x0=(short)(clipRect.x0+item.clipRect.x0+iXScroll);
					newRect.y0=(short)(clipRect.y0+item.clipRect.y0+iYScroll);
					newRect.w=(short)((newRect.x0+item.clipRect.w<clipRect.x0+clipRect.w?newRect.x0+item.clipRect.w:clipRect.x0+clipRect.w)-newRect.x0);
					newRect.h=(short)((newRect.y0+item.clipRect.h<clipRect.y0+clipRect.h?newRect.y0+item.clipRect.h:clipRect.y0+clipRect.h)-newRect.y0);
					item.clipRect=newRect;
					item.paint(g);
					item.clipRect=oldRect;
				}
			}
			BaseScreen.popVisibleRect();
		}
	}
	ClipRect oldRect;

	@Override
	public void process(){
		for(int i=0;i<controlList.size();i++){
			GuiContainer ctrl=(GuiContainer)controlList.elementAt(i);
			// translate and untranslate bracket each child's process call, so the change to the
			// child's rect lasts only for that call.
			ctrl.clipRect.translate(clipRect);
			ctrl.process();
			ctrl.clipRect.untranslate(clipRect);
		}
	}

	public boolean scroll(int fp_moveamount){
		int fp_lastY=fp_y;
		// The upper limit is -rectDocument.y0, and the lower limit is minus the overflow, or 0
		// when the document fits. For example, a 300-high document in a 200-high clip with y0 0
		// allows fp_y from -(100<<16) to 0, so scrolling by -(150<<16) from 0 stops at -(100<<16),
		// giving iYScroll -100.
		int imax=-rectDocument.y0;
		int imin=-(rectDocument.h-clipRect.h<0?0:rectDocument.h-clipRect.h);
		fp_y=(fp_y+fp_moveamount<((imin<0)?-(-imin<<16):imin<<16))?
				((imin<0)?-(-imin<<16):imin<<16):
				(fp_y+fp_moveamount>((imax<0)?-(-imax<<16):imax<<16))?
						((imax<0)?-(-imax<<16):imax<<16):
						(fp_y+fp_moveamount);
		// Negating around the shift rounds toward zero, so -5.5 in 16.16 gives -5 rather than -6.
		iYScroll=(fp_y<0)?-(-fp_y>>16):fp_y>>16;
		// Returns false only when a nonzero move was completely blocked by a limit.
		return fp_lastY!=fp_y || fp_moveamount==0;

	}

}
