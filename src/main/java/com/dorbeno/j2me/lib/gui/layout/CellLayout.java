/*
 * Arranges child GuiContainers in rows, where each row has its own column count. Rows and cells
 * share space by weight; a negative weight marks a row sized to its tallest child, or a cell sized
 * to its own width. The constructor fixes the row count, and setRow must run for a row before
 * setCell or setCellFlags touch it, since they index the arrays it allocates. open() runs
 * layout(), which writes each child's clipRect relative to this layout. paint() and process()
 * offset those rects by this layout's own origin, and close() cascades to nested ScreenLayouts.
 */
package com.dorbeno.j2me.lib.gui.layout;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gui.control.GuiContainer;

import javax.microedition.lcdui.Graphics;

// Layout that arranges containers in rows of proportionally sized cells

public class CellLayout extends ScreenLayout
{
	//--------------------------------------------------------------------------
	
	public GuiContainer[][] cellContainers = null;
	/**
	 * Per cell layout bits: 1 centres horizontally and 2 centres vertically; a clear bit stretches
	 * the cell along that axis.
	 */
	public int cellRows = 0;
	public int[][] cellLayout = null;
	public int[][] cellProportions = null;
	/**
	 * Row weights: non-negative values share the free height, negative values take the height of
	 * the row's tallest child, and rows with weight 0 are skipped by paint().
	 */
	public int[] rowProportions = null;

	//--------------------------------------------------------------------------
	
	public CellLayout(int _cellRows)
	{
		this.init(_cellRows);
	}

	//--------------------------------------------------------------------------
	
	private void init(int _cellRows)
	{
		this.cellRows = _cellRows;

		// Row sub-arrays start null until setRow; paint and process skip null rows, and layout
		// logs them.
		this.cellContainers = new GuiContainer[this.cellRows][];
		this.cellProportions = new int[this.cellRows][];
		this.cellLayout = new int[this.cellRows][];
		
		this.rowProportions = new int[this.cellRows];
	}

	//--------------------------------------------------------------------------

	public void setRow(int row, int cols, int rowProp)
	{
		if (row<0 || row>=this.cellRows)
		{
			Log.i("HungryShark","Assertion Failure: row>=0 && row<cellRows\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/CellLayout.java[56]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		this.rowProportions[row] = rowProp;
		// Calling setRow again discards that row's earlier containers; new cells default to weight
		// 1, so the columns get equal widths.
		this.cellProportions[row] = new int[cols];
		
		for (int i=0; i<cols; i++) this.cellProportions[row][i] = 1;
		
		this.cellLayout[row] = new int[cols];
		this.cellContainers[row] = new GuiContainer[cols];
	}

	//--------------------------------------------------------------------------

	public void setRowFlags(int row, int rowProp)
	{
		if (row<0 || row>=this.cellRows)
		{
			Log.i("HungryShark","Assertion Failure: row>=0 && row<cellRows\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/CellLayout.java[71]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Changes only the row weight and keeps the row's cells.
		this.rowProportions[row] = rowProp;
	}

	//--------------------------------------------------------------------------

	public void setCell(int row, int col, GuiContainer container, int proportion, int layout)
	{
		if (row<0 || row>=this.cellRows)
		{
			Log.i("HungryShark","Assertion Failure: row>=0 && row<cellRows\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/CellLayout.java[79]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// If setRow has not run for this row, cellProportions[row] is null and reading its length
		// throws NullPointerException.
		if (col<0 || col>=this.cellProportions[row].length)
		{
			Log.i("HungryShark","Assertion Failure: cell>=0 && cell<cellProportions[row].length\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/CellLayout.java[80]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		this.cellProportions[row][col] = proportion;
		this.cellLayout[row][col] = layout;
		// A null container leaves its weighted share of the row empty, and the next cell starts
		// after it.
		this.cellContainers[row][col] = container;
		
		if (container != null)
		{
			container.parentLayout = this;
		}
	}

	//--------------------------------------------------------------------------

	public void setCellFlags(int row, int col, int proportion, int layout)
	{
		if (row<0 || row>=this.cellRows)
		{
			Log.i("HungryShark","Assertion Failure: row>=0 && row<cellRows\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/CellLayout.java[95]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (col<0 || col>=this.cellProportions[row].length)
		{
			Log.i("HungryShark","Assertion Failure: cell>=0 && cell<cellProportions[row].length\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/CellLayout.java[96]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		this.cellProportions[row][col] = proportion;
		this.cellLayout[row][col] = layout;
	}

	//--------------------------------------------------------------------------

	public void open()
	{
		// Need to layout the cells...
		
		super.open();
		
		// Cells are positioned again on every open, using the clipRect size current at that time.
		this.layout();
	}

	//--------------------------------------------------------------------------

	public void close()
	{
		// Only children that are ScreenLayouts are closed, and this happens before this layout's
		// own super.close().
		for (int row=0; row<this.cellRows; row++)
		{
			if (this.cellContainers[row]!=null)
			{
				for (int col=0; col<this.cellContainers[row].length; col++)
				{
					final GuiContainer container = this.cellContainers[row][col];

					// Call close() on any contained layouts...
					
					if (container instanceof ScreenLayout)
					{
						final ScreenLayout layoutcontainer = (ScreenLayout)container;
						
						layoutcontainer.close();
					}
				}
			}
		}
		
		super.close();
	}

	//--------------------------------------------------------------------------
	
	public void layout()
	{
		super.layout();
		
		int totalproportion = 0;
		int i = 0;
		
		try
		{
			// Add up the proportion values for the variable rows...
			
			for (; i<this.cellRows; i++)
			{
				// Only non-negative row weights count toward the shared total.
				if (this.rowProportions[i] >= 0)
				{	
					totalproportion += this.rowProportions[i];
				}
			}
			
			if (totalproportion < 0)
			{
				Log.i("HungryShark","Assertion Failure: totalproportion>=0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/CellLayout.java[143]");
				try
				{
					throw new Exception();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			int[] row_y0 = new int[this.cellRows];
			int[] row_h = new int[this.cellRows];
			int sum = 0;
			int fixed_space = 0;
			int variable_space = this.clipRect.h;
			int row;
			
			// Initialise the contents and add up the heights of the fixed
			// size rows (-ve proportions)...
			
			for (row=0; row<this.cellRows; row++)
			{
				int max_h = 0;
				
				if (this.cellContainers[row]!=null)
				{
					for (i=0; i<this.cellContainers[row].length; i++)
					{
						if (this.cellContainers[row][i] != null)
						{
							try
							{
								// Each child is initialised first so that image-based children
								// report their natural size before the tallest child is measured;
								// an exception from one child is logged and that child is skipped.
								this.cellContainers[row][i].initialise();

								if (max_h <= this.cellContainers[row][i].clipRect.h)
								{
									max_h = this.cellContainers[row][i].clipRect.h;
								}
							}
							catch (Exception e)
							{
								Log.i("HungryShark","exception: "+e);
							}
						}
					}
				}
				
				if (this.rowProportions[row] < 0)
				{
					fixed_space += max_h;
				}
			}
			
			variable_space -= fixed_space;
			
			// With no free height or no weighted rows, the layout shrinks to the fixed rows, and
			// the weighted rows get zero height; a total of 1 only avoids division by zero.
			if (variable_space <= 0 || totalproportion == 0)
			{
				// No space left for proportional rows, so shrink to the fixed rows...
				
				variable_space = 0;
				this.clipRect.h = (short)fixed_space;
				
				// Must not be zero...
				
				totalproportion = 1;
			}
			
			// Determine the row positions and heights...
			
			fixed_space = 0;
			
			for (row=0; row<this.cellRows; row++)
			{
				// Both edges of each row come from the running weight sum, so rounding errors do
				// not build up. Example: h 100 with weights {1,-1,1} and a 20-pixel fixed row
				// leaves 80 free out of total 2, giving rows at y 0/40/60 with heights 40/20/40.
				row_y0[row] = sum * variable_space / totalproportion + fixed_space;
				
				if (this.rowProportions[row] >= 0)
				{
					sum += this.rowProportions[row];
				}
				else // If the proportion is -ve then the row uses the height of its contents.
				{
					int max_h = 0;
					
					if (this.cellContainers[row]!=null)
					{
						for (i=0; i<this.cellContainers[row].length; i++)
						{
							if (this.cellContainers[row][i] != null && max_h <= this.cellContainers[row][i].clipRect.h)
							{
								max_h = this.cellContainers[row][i].clipRect.h;
							}
						}
					}
					
					fixed_space += max_h;
				}
				
				row_h[row] = sum * variable_space / totalproportion + fixed_space - row_y0[row];
			}
			
			// Process the rows...
			
			int max_width = 0;

			for (row=0; row<this.cellRows; row++)
			{
				if (this.cellProportions[row]!=null)
				{
					// Lay out the contents of this row...
					
					totalproportion = 0;
					fixed_space = 0;
					sum = 0;
					variable_space = this.clipRect.w;

					// Add up the cell proportions and the fixed pixel widths...
										
					for (i=0; i<this.cellProportions[row].length; i++)
					{
						if (this.cellProportions[row][i] >= 0)
						{	
							totalproportion += this.cellProportions[row][i];
						}
						else // -ve values indicate a fixed pixel width.
						{
							// A fixed-width cell reserves its child's current clipRect.w.
							fixed_space += this.cellContainers[row][i].clipRect.w;
						}
					}
					
					if (totalproportion < 0)
					{
						Log.i("HungryShark","Assertion Failure: totalproportion>=0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/CellLayout.java[218]");
						try
						{
							throw new Exception();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					variable_space -= fixed_space;

					// A row with weighted space claims the full width. For rows with only fixed
					// cells, max_width becomes the widest such total and is only ever raised.
					if (variable_space > 0 && totalproportion != 0)
					{
						max_width = this.clipRect.w;
					}
					else
					{
						// Only fixed size cells: use the widest fixed row...
						
						variable_space = 0;

						if (max_width <= fixed_space)
						{
							max_width = fixed_space;
						}
						
						// Must not be zero...
						
						totalproportion = 1;
					}
					
					fixed_space = 0;
					i = 0;
					
					try
					{
						for (; i<this.cellProportions[row].length; i++)
						{
							final GuiContainer container = this.cellContainers[row][i];
							
							if (container != null)
							{
								// Column edges use the same running-sum scheme. Example: w 120
								// with cells {1, fixed 30, 2} leaves 90 free out of total 3,
								// giving x0 0/30/60 and widths 30/30/60.
								int x0 = sum * variable_space / totalproportion + fixed_space;
								int y0 = row_y0[row];
								
								// Handle -ve sizes (fixed pixel sizes)...

								if (this.cellProportions[row][i] >= 0)
								{
									sum += this.cellProportions[row][i];
								}
								else
								{
									fixed_space += container.clipRect.w;
								}

								int w = sum * variable_space / totalproportion + fixed_space - x0;
								int h = row_h[row];

								// Vertical centring...
								
								if ((this.cellLayout[row][i] & 2) != 0)
								{
									if (h - container.clipRect.h > 0)
									{
										// Calculate the y-offset to centre it...
										
										container.clipRect.y0 = (short)((h - container.clipRect.h)/2 + y0);
									}
									else
									{
										// Resize to fit...
										
										container.clipRect.y0 = (short)y0;
										container.clipRect.h = (short)h;
									}
								}
								else
								{
									// Resize to fit...
									
									container.clipRect.y0 = (short)y0;
									container.clipRect.h = (short)h;
								}

								// Horizontal centring...
								
								if ((this.cellLayout[row][i] & 1) != 0)
								{
									// With bit 1 set, a child wider than its cell is placed at the
									// cell's left edge and keeps its width, unlike the vertical
									// case, which shrinks the child.
									if (w - container.clipRect.w > 0)
									{
										// Calculate the x-offset to centre it...
										
										container.clipRect.x0 = (short)((w - container.clipRect.w)/2 + x0);
									}
									else
									{
										container.clipRect.x0 = (short)x0;
									}
								}
								else
								{
									// Resize to fit...
									
									container.clipRect.x0 = (short)x0;
									container.clipRect.w = (short)w;
								}
								
								if (container instanceof ScreenLayout)
								{
									final ScreenLayout layoutcontainer = (ScreenLayout)container;
									// A nested layout is laid out only after its rect is assigned,
									// so it uses the new size.
									layoutcontainer.layout();
								}
							}
							else
							{
								// Span...
								
								sum += this.cellProportions[row][i];
							}
						}
					}
					catch (Exception e)
					{
						Log.i("HungryShark","CellLayout.layout() Exception: "+e);
					}
				}
				else
				{
					Log.i("HungryShark","CellLayout.layout() - row #"+row+" is not initialised!");
				}
			}

			// A non-zero max_width is written back in to clipRect.w...
			
			if (max_width != 0)
			{
				// The layout width becomes the full width or the widest fixed-only row; with no
				// rows processed, max_width stays 0 and the width is unchanged.
				clipRect.w = (short)max_width;
			}
			
		}
		catch (Exception ex)
		{	
			// An exception here stops the remaining layout, and children already placed keep their
			// new rects.
			Log.i("HungryShark","Exception in CellLayout: "+ex);
			Log.i("HungryShark","Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/CellLayout.java[304]");
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	//--------------------------------------------------------------------------

	ClipRect oldRect;
	/**
	 * newRect is one scratch rect reused for every child, and oldRect holds the child's own rect
	 * while the child paints.
	 */
	ClipRect newRect = new ClipRect(0,0,0,0);
	
	public void paint(Graphics g)
	{
		for (int row=0; row<this.cellRows; row++)
		{
			final GuiContainer[] cellcontainers = this.cellContainers[row];
			
			// Rows with weight 0 are laid out but never painted.
			if (cellcontainers!=null && rowProportions[row]!=0)
			{
				for (int col=0; col<cellcontainers.length; col++)
				{
					final GuiContainer container = cellcontainers[col];
					
					try
					{
						if (container != null)
						{
							// Set the clipping rectangle for the container to the bounding rectangle
							// of the container intersected with the clip dimensions of the panel...
							
							oldRect = container.clipRect;
							
							newRect.x0 = (short)(this.clipRect.x0 + container.clipRect.x0);
							newRect.y0 = (short)(this.clipRect.y0 + container.clipRect.y0);
							
							// The child rect is moved to absolute coordinates and only its right
							// and bottom edges are clipped to this layout. Example: layout x0 10 w
							// 100 and child x0 90 w 30 give newRect x0 100, right edge
							// min(130,110) and w 10.
							newRect.w = (short)(((newRect.x0+container.clipRect.w<this.clipRect.x0+this.clipRect.w)? newRect.x0+container.clipRect.w : this.clipRect.x0+this.clipRect.w) - newRect.x0);
							newRect.h = (short)(((newRect.y0+container.clipRect.h<this.clipRect.y0+this.clipRect.h)? newRect.y0+container.clipRect.h : this.clipRect.y0+this.clipRect.h) - newRect.y0);
							
							// Don't paint controls if they lie completely outside
							// the clip rect...
							
							if (newRect.w > 0 && newRect.h > 0)
							{
								// The child paints with the absolute rect; its layout-relative
								// rect is restored afterwards, and the catch block also restores
								// it if painting throws.
								container.clipRect = newRect;
								
								if (container == null)
								{
									Log.i("HungryShark","Assertion Failure: container != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/CellLayout.java[337]");
									try
									{
										throw new Exception();
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
								container.paint(g);
							}
							
							container.clipRect = oldRect;
						}
					}
					catch (Exception e)
					{
						if (container != null) container.clipRect = oldRect;
						Log.i("HungryShark","CellLayout.paint() Exception: "+e);
						e.printStackTrace();
					}
				}
			}
		}
		
		// Runs after all the cells.
		super.paint(g);
	}

	//--------------------------------------------------------------------------
	
	public void process()
	{
		for (int row=0; row<this.cellRows; row++)
		{
			final GuiContainer[] cellcontainers = this.cellContainers[row];

			if (cellcontainers!=null)
			{
				for (int col=0; col<cellcontainers.length; col++)
				{
					final GuiContainer container = cellcontainers[col];
					
					if (container != null)
					{
						// Workaround to allow utilisation of containers without offset
						// layout data - we translate and untranslate the clipRect accordingly
						// to make a controls container simply a rect with dimensions...
						
						container.clipRect.translate(clipRect);
						
						container.process();
						
						container.clipRect.untranslate(clipRect);
					}
				}
			}
		}
		
		// Process the contents if there are any...

		super.process();
	}
}
