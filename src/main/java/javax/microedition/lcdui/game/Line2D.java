package javax.microedition.lcdui.game;

// Draw-list record: a line

public class Line2D
{
	public int x0, y0, x1, y1;
	public int colour;		// ARGB
}
