package javax.microedition.lcdui.game;

// Draw-list record: a triangle with one colour per corner

public class Triangle2DVertexColoured
{
	public int x0, y0, x1, y1, x2, y2;
	public int c0, c1, c2;
}
