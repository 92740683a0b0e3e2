package javax.microedition.lcdui;

/**
 * Drawing interface shared by glGraphics (draw list for GL) and j2meGraphics (Android Canvas).
 * Colours are ARGB. Nothing here may be final: glGraphics overrides every method.
 */
public abstract class Graphics 
{
	// ------------------------------------------------------------------------
	
	public abstract void setColor(int ARGB);

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void drawRect(int x, int y, int width, int height);

	public abstract void fillRect(int x, int y, int width, int height);

	public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public abstract void drawImage(j2meImage img, int x, int y, int anchor);

	// transform: 0 none, 1 mirror, 2 flip, 6 both
	public abstract void drawRegion(j2meImage src, int x_src, int y_src, int width, int height, int transform, 
	                                int x_dest, int y_dest, int anchor);

	// ------------------------------------------------------------------------
	// Defaults for targets that cannot scale, rotate or tint (j2meGraphics)
	
	public void drawRegionStretched(j2meImage src, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int width_dest, int height_dest, int anchor) 
	{
		// drawn at its own size
		drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	// (x_dest, y_dest) is the centre; fp_zrot is a FixedPoint.sinLut angle and fp_scale 16.16.
	public void drawSpriteRotated(j2meImage src, int x_src, int y_src, int width, int height, int transform,
	                              int x_dest, int y_dest,
	                              int fp_zrot, int fp_scale) 
	{
		// drawn unrotated and unscaled about the same centre
		drawRegion(src, x_src, y_src, width, height, transform, x_dest - width/2, y_dest - height/2, 0);
	}

	// Tint applied to images drawn after this call; no tint by default.
	public void setBlendColor(int ARGB)
	{
	}

	// 0 alpha blending, 1 additive; alpha blending only by default.
	public void setBlendMode(int bMode)
	{
	}
}
