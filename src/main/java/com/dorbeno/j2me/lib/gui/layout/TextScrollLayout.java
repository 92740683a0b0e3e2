package com.dorbeno.j2me.lib.gui.layout;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gui.control.ScrollBar;
import com.dorbeno.j2me.lib.sys.Application;

/**
 * Text fills the first cell and a scroll bar the second, and the bar's cell is collapsed while the
 * bar is hidden.
 */
public class TextScrollLayout extends CellLayout {

	// child layout elements
	public TextLayout textLayout; 
	public ScrollBar scrollBar;
	
	public TextScrollLayout() { 
		super(1); 
		textLayout = new TextLayout();
		scrollBar = new ScrollBar(2);
		
		setRow(0, 2, -1);
		setCell(0,0, textLayout, 1,0);
		// The bar's cell proportion starts at -1; process sets it to 0 while the bar is hidden and
		// back to -1 when it shows.
		setCell(0,1, scrollBar, -1,0);
	}
	
	// layout cells and child elements
	public void layout() {	
		// align & size text layout directly 
		textLayout.clipRect.w = clipRect.w;
		textLayout.clipRect.h = clipRect.h;
		// Laid out at full size first so rectDocument.h is current before it becomes the scroll
		// bar total.
		textLayout.layout();
		
		// set scroll bar size
		scrollBar.clipRect.w = 6;
		scrollBar.clipRect.h = clipRect.h;
		
		// align scrollbar against text layout client coords
		scrollBar.iSize = clipRect.h;				
		// Size and total are in pixels; the bar position is always -iYScroll.
		scrollBar.iTotal = textLayout.rectDocument.h;		
		
		// layout child elements
		super.layout();
		
		// realign text layout
		textLayout.layout();
	}

	// open sets scroll bar position
	public void open() {
		super.open();
		scrollBar.setPosition( -textLayout.iYScroll );
	}

	// process adjusts scroll bar on total/position change
	public void process() {
		super.process();	
		
		scrollBar.setPosition( -textLayout.iYScroll );
		
		// adjust cell size to match scroll bar change
		if (!scrollBar.visible && cellProportions[0][1] != 0) {
			cellProportions[0][1] = 0;
			layout();
		}
		else if (scrollBar.visible && cellProportions[0][1] == 0) {
			cellProportions[0][1] = -1;
			// layout will set proportional sizes
			layout();
		}

		// grab current screen speed and modify speed
		int fp_speed = BaseScreen.fp_sy;
		if (textLayout.rectDocument.h > clipRect.h) {
			// 16.16 multiply by 1<<23 (128.0) on the magnitude, so the shift rounds toward zero;
			// 1.0 (65536) becomes 128.0. The sign is read from bit 27, which holds only while
			// magnitudes stay below 2048.0.
			if (((fp_speed ^ (1<<23)) & (1<<27)) != 0)
				 fp_speed = -(int)( (-(1L<<23) * fp_speed) >> 16 );
			else fp_speed = (int)( ((1L<<23) * fp_speed) >> 16 );
		
			// apply delta time to speed
			int fp_diff;
			// Scroll distance for this frame is speed times delta time, with the same sign
			// handling.
			if (((Application.fp_deltatime ^ fp_speed) & (1<<27)) != 0)
				 fp_diff = -(int)( ((long) -Application.fp_deltatime * fp_speed) >> 16);
			else fp_diff = (int)( ((long) Application.fp_deltatime * fp_speed) >> 16);

			if (keysDown(1))	
				textLayout.scroll(fp_diff);
			else if (keysDown(8)) 	
				textLayout.scroll(-fp_diff);
		
			scrollBar.setPosition( -textLayout.iYScroll );
		}
		
		// check for pressed and dragged inside
		if (keysDown(2048) 
				&& isOver(BaseScreen.pointerStartX, BaseScreen.pointerStartY)) {
			scroll(BaseScreen.pointerStartX, BaseScreen.pointerStartY 
					- BaseScreen.pointerY );
			// Move the drag origin so the next frame scrolls by new movement only, not the total
			// since the press.
			BaseScreen.pointerStartY = BaseScreen.pointerY;

		}
		
	}
		
	// target delta-y
	public void scroll (int x, int y) {	
			
		// iYScroll stays between -(document height minus clip height, floored at 0) and
		// -rectDocument.y0. A 500 high document in a 200 clip with y0 0 gives -300..0.
		textLayout.iYScroll -= y; 

		// check text document size versus size of text clip area
		// min pixel scroll
		textLayout.iYScroll = 
			(textLayout.iYScroll < -
					(textLayout.rectDocument.h - textLayout.clipRect.h < 0 ? 0 :
					textLayout.rectDocument.h - textLayout.clipRect.h)) ? -
					(textLayout.rectDocument.h - textLayout.clipRect.h < 0 ? 0 : 
					textLayout.rectDocument.h - textLayout.clipRect.h) : 

			// max pixel scroll
			( textLayout.iYScroll > -textLayout.rectDocument.y0 ? -textLayout.rectDocument.y0 :  
			
			textLayout.iYScroll);		
		
		// adjust from pixel scroll, to target scroll, in fp_ precision	
		textLayout.fp_y = 
			textLayout.iYScroll < 0 ? -(-textLayout.iYScroll << 16) : textLayout.iYScroll << 16;		
		
		scrollBar.setPosition( -textLayout.iYScroll );
	}

}
