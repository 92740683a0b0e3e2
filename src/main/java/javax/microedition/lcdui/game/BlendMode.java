package javax.microedition.lcdui.game;

// Draw-list record: blend mode for the entries after it

public class BlendMode
{
	public int blendMode;	// 0 alpha blending, 1 additive
}
