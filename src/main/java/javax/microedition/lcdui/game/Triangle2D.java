package javax.microedition.lcdui.game;

// Draw-list record: a filled triangle

public class Triangle2D
{
	public int x0, y0, x1, y1, x2, y2;
	public int colour;		// ARGB
}
