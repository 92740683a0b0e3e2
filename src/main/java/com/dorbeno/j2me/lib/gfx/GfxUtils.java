/*
 * Software drawing helpers for the MIDP Graphics API, plus colour arithmetic and pixel-array
 * processing, mostly in 16.16 fixed point, with FixedPoint supplying the sine table and constant
 * parsing. The shape methods only issue drawLine or fillTriangle calls on the caller's Graphics.
 * The colour methods work on packed 0xAARRGGBB ints, and createDarkImage chains a greyscale
 * conversion, lerpColour and a fixed darkening step for each pixel. The only static state is the
 * colour field written by setColor, and no method needs to be called in any particular order.
 */
package com.dorbeno.j2me.lib.gfx;

import android.util.Log;

import com.dorbeno.j2me.lib.sys.FixedPoint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.j2meImage;

public class GfxUtils
{
	/**
	 * Last colour passed to setColor, always stored with full alpha.
	 */
	private static int colour = 0xffffffff;

	/**
	 * Approximates a circle of radius r around (x, y) with segments straight lines; segments of
	 * zero makes the step computation divide by zero and throw ArithmeticException.
	 */
	public static final void drawCircle (Graphics graphics, int x, int y, int r, int segments)
	{
		int fp_r = r < 0 ? -(-r << 16) : r << 16;
		// Angle step per segment in 16.16 fixed point, a full turn being 256.
		int fp_angle_step = (int)(1099511627776L / (segments < 0 ? -(-segments << 16) : segments << 16));

		int last_x = 0, last_y = 0;
		// Runs segments + 1 times so the last point lands a full turn on, back on the first,
		// closing the outline; with segments 8 the step is 32.0 and the angles go 0, 32, ... 256.
		for (int index = 0; index <= segments; index ++)
		{
			int fp_index = index < 0 ? -(-index << 16) : index << 16;
			// angle is index * step
			int fp_index_to_angle = ((fp_index ^ fp_angle_step) & 0x8000000) != 0
					? -(int)((long)-fp_index * fp_angle_step >> 16) : (int)((long)fp_index * fp_angle_step >> 16);
			int fp_x = FixedPoint.sinLut(fp_index_to_angle);
			// Quarter turn (64.0) added to get the cosine.
			int fp_y = FixedPoint.sinLut(fp_index_to_angle + 4194304);
			// Scales the unit sine and cosine by the radius in fixed point, then keeps only the
			// integer part as the offset from the centre.
			fp_x = ((fp_x ^ fp_r) & 0x8000000) != 0 ? -(int)((long)-fp_x * fp_r >> 16) : (int)((long)fp_x * fp_r >> 16);
			fp_y = ((fp_y ^ fp_r) & 0x8000000) != 0 ? -(int)((long)-fp_y * fp_r >> 16) : (int)((long)fp_y * fp_r >> 16);
			int new_x = x + (fp_x < 0 ? -(-fp_x >> 16) : fp_x >> 16), new_y = y + (fp_y < 0 ? -(-fp_y >> 16) : fp_y >> 16);

			// Index 0 only seeds the previous point, so exactly segments lines are drawn.
			if (index > 0) graphics.drawLine(last_x, last_y, new_x, new_y);
			last_x = new_x; last_y = new_y;
		}
	}

	/**
	 * Draws a 3 by 3 plus shape centred on (x, y) with two short lines.
	 */
	public static final void drawPoint (Graphics graphics, int x, int y)
	{
		graphics.drawLine(x - 1, y,     x + 1, y);
		graphics.drawLine(x,     y - 1, x,     y + 1);
	}

	/**
	 * Forces the alpha byte to 0xff so callers can pass plain 0xRRGGBB values.
	 */
	public static void setColor (Graphics g, int col)
	{
		colour = col | 0xff000000;
		g.setColor(colour);
	}

	public static void drawTriangle (Graphics g, int x0, int y0, int x1, int y1, int x2, int y2)
	{
		g.fillTriangle(x0, y0, x1, y1, x2, y2);
	}

	/**
	 * Draws 45 degree lines running down and to the right: one from every second column along the
	 * top edge, each spanning w pixels both ways, then one from every second row down the left
	 * edge, each spanning h.
	 */
	public static final void drawCrossHatch (Graphics graphics, int colour, int x0, int y0, int w, int h)
	{
		graphics.setColor(colour);
		for (int x = 0; x < w; x += 2)
		{
			graphics.drawLine(x0 + x, y0, x0 + x + w, y0 + w);
		}
		for (int y = 0; y < h; y += 2)
		{
			graphics.drawLine(x0,     y0 + y, x0 + h, y0 + y + h);
		}
	}

	/**
	 * The weights 0.30, 0.59 and 0.11 sum to 1.0 before the divide by three, so the grey in
	 * createDarkImage is about a third of the luminance; white comes out near 85.
	 */
	public static final int rgbToGreyR = FixedPoint.stringToFP("0.30") / 3;
	public static final int rgbToGreyG = FixedPoint.stringToFP("0.59") / 3;
	public static final int rgbToGreyB = FixedPoint.stringToFP("0.11") / 3;

	/**
	 * Moves from rgb0 toward rgb1 by the 16.16 fraction p in each channel, and the result is
	 * always opaque; with p 32768 (0.5), a red of 0 moving toward 200 gives 100.
	 */
	public static final int lerpColour (int p, int rgb0, int rgb1)
	{
		// Lerp each component.
		int dist_r = ((rgb1 >>  16) & 0xff) - ((rgb0 >>  16) & 0xff);
		int dist_g = ((rgb1 >>   8) & 0xff) - ((rgb0 >>   8) & 0xff);
		int dist_b = ((rgb1 >>   0) & 0xff) - ((rgb0 >>   0) & 0xff);

		int r = (rgb0 >> 16) & 0xff;
		int g = (rgb0 >> 8) & 0xff;
		int b = (rgb0 >> 0) & 0xff;

		int fp_r = dist_r < 0 ? -(-dist_r << 16) : dist_r << 16;
		fp_r = ((fp_r ^ p) & 0x8000000) != 0 ? -(int)((long)-fp_r * p >> 16) : (int)((long)fp_r * p >> 16);
		r += fp_r < 0 ? -(-fp_r >> 16) : fp_r >> 16;

		int fp_g = dist_g < 0 ? -(-dist_g << 16) : dist_g << 16;
		fp_g = ((fp_g ^ p) & 0x8000000) != 0 ? -(int)((long)-fp_g * p >> 16) : (int)((long)fp_g * p >> 16);
		g += fp_g < 0 ? -(-fp_g >> 16) : fp_g >> 16;

		int fp_b = dist_b < 0 ? -(-dist_b << 16) : dist_b << 16;
		fp_b = ((fp_b ^ p) & 0x8000000) != 0 ? -(int)((long)-fp_b * p >> 16) : (int)((long)fp_b * p >> 16);
		b += fp_b < 0 ? -(-fp_b >> 16) : fp_b >> 16;

		// Masking keeps each channel in one byte, so a p outside 0 to 1.0 wraps instead of
		// clamping.
		r &= 0xff;
		g &= 0xff;
		b &= 0xff;
		return 0xff000000 | (r << 16) | (g << 8) | b;
	}

	/**
	 * Multiplies each channel pair and scales by >> 8 rather than dividing by 255, so 255 times
	 * 255 gives 254; alpha is forced to 0xff.
	 */
	public static final int modulateColour (int rgb0, int rgb1)
	{
		// Multiply each component.
		int dist_r = (((rgb1 >>  16) & 0xff) * ((rgb0 >>  16) & 0xff)) >> 8;
		int dist_g = (((rgb1 >>   8) & 0xff) * ((rgb0 >>   8) & 0xff)) >> 8;
		int dist_b = (((rgb1 >>   0) & 0xff) * ((rgb0 >>   0) & 0xff)) >> 8;

		return 0xff000000 | ((dist_r & 0xff) << 16) | ((dist_g & 0xff) << 8) | (dist_b & 0xff);
	}

	/**
	 * Same interpolation as lerpColour, except that the alpha byte is interpolated too instead of
	 * being forced opaque.
	 */
	public static final int lerpColourWithAlpha (int p, int rgb0, int rgb1)
	{
		// Lerp each component.
		int dist_r = ((rgb1 >>  16) & 0xff) - ((rgb0 >>  16) & 0xff);
		int dist_g = ((rgb1 >>   8) & 0xff) - ((rgb0 >>   8) & 0xff);
		int dist_b = ((rgb1 >>   0) & 0xff) - ((rgb0 >>   0) & 0xff);
		int dist_a = ((rgb1 >>  24) & 0xff) - ((rgb0 >>  24) & 0xff);

		int r = (rgb0 >> 16) & 0xff;
		int g = (rgb0 >> 8) & 0xff;
		int b = (rgb0 >> 0) & 0xff;
		int a = (rgb0 >> 24) & 0xff;

		int fp_r = dist_r < 0 ? -(-dist_r << 16) : dist_r << 16;
		fp_r = ((fp_r ^ p) & 0x8000000) != 0 ? -(int)((long)-fp_r * p >> 16) : (int)((long)fp_r * p >> 16);
		r += fp_r < 0 ? -(-fp_r >> 16) : fp_r >> 16;

		int fp_g = dist_g < 0 ? -(-dist_g << 16) : dist_g << 16;
		fp_g = ((fp_g ^ p) & 0x8000000) != 0 ? -(int)((long)-fp_g * p >> 16) : (int)((long)fp_g * p >> 16);
		g += fp_g < 0 ? -(-fp_g >> 16) : fp_g >> 16;

		int fp_b = dist_b < 0 ? -(-dist_b << 16) : dist_b << 16;
		fp_b = ((fp_b ^ p) & 0x8000000) != 0 ? -(int)((long)-fp_b * p >> 16) : (int)((long)fp_b * p >> 16);
		b += fp_b < 0 ? -(-fp_b >> 16) : fp_b >> 16;

		int fp_a = dist_a < 0 ? -(-dist_a << 16) : dist_a << 16;
		fp_a = ((fp_a ^ p) & 0x8000000) != 0 ? -(int)((long)-fp_a * p >> 16) : (int)((long)fp_a * p >> 16);
		a += fp_a < 0 ? -(-fp_a >> 16) : fp_a >> 16;

		r &= 0xff;
		g &= 0xff;
		b &= 0xff;
		a &= 0xff;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Box-filters an image to width by height and returns a row-major array of opaque pixels, or
	 * null if the image is null or anything throws; source alpha is dropped.
	 */
	public static final int[] resampleImage (j2meImage image, int width, int height)
	{
		if (image == null) return null;

		int image_width = image.getWidth(), image_height = image.getHeight();
		try
		{
			Log.i("HungryShark", "resampleImage: Alocating "+image_width+"x"+image_height+" = "+(image_width*image_height));
			int[] old_rgb = new int[image_width * image_height];
			if (old_rgb == null) return null;

			Log.i("HungryShark", "resampleImage: gettingRGB data");
			image.getRGB(old_rgb, 0, image_width, 0, 0, image_width, image_height);
			Log.i("HungryShark", "resampleImage: Alocating "+width+"x"+height+" = "+(width*height));
			int rgb[] = new int[width * height];

			// Source pixels per destination pixel, in 16.16 fixed point.
			int scale_x = (int)(((long)(image_width < 0 ? -(-image_width << 16) : image_width << 16) << 16)
					/ (width < 0 ? -(-width << 16) : width << 16));
			int scale_y = (int)(((long)(image_height < 0 ? -(-image_height << 16) : image_height << 16) << 16)
					/ (height < 0 ? -(-height << 16) : height << 16));
			for (int y = 0; y < height; y ++)
			{
				for (int x = 0; x < width; x ++)
				{
					int count = 0;
					long r = 0, g = 0, b = 0;
					// Each destination pixel averages the source pixels from start up to, but not
					// including, end; scaling 100 to 40 gives a scale of 2.5, so x 0 covers sx 0
					// and 1 and x 1 covers sx 2 to 4.
					int sy_start = y * scale_y < 0 ? -(-(y * scale_y) >> 16) : y * scale_y >> 16;
					int sy_end = (y + 1) * scale_y < 0 ? -(-((y + 1) * scale_y) >> 16) : (y + 1) * scale_y >> 16;
					int sx_start = x * scale_x < 0 ? -(-(x * scale_x) >> 16) : x * scale_x >> 16;
					int sx_end = (x + 1) * scale_x < 0 ? -(-((x + 1) * scale_x) >> 16) : (x + 1) * scale_x >> 16;
					for (int sy = sy_start; sy < sy_end; sy ++)
					{
						for (int sx = sx_start; sx < sx_end; sx ++)
						{
							int col = old_rgb[sy * image_width + sx];
							r += (col >> 16) & 0xff;
							g += (col >> 8) & 0xff;
							b += (col >> 0) & 0xff;

							count ++;
						}
					}
					// When enlarging, start and end can be equal and leave the range empty, so the
					// single source pixel at the start is copied instead.
					if (count == 0)
					{
						count = 1;
						int col = old_rgb[sy_start * image_width + sx_start];
						r = (col >> 16) & 0xff;
						g = (col >> 8) & 0xff;
						b = (col >> 0) & 0xff;
					}
					r = (int)(r / count);
					g = (int)(g / count);
					b = (int)(b / count);

					int col = 0xff000000 | ((((int)r) & 0xff) << 16) | ((((int)g) & 0xff) << 8) | ((((int)b) & 0xff) << 0);
					rgb[y * width + x] = col;
				}
			}
			return rgb;
		}
		catch (Exception e)
		{
			Log.i("HungryShark", "resampleImage: Error - " + e);
		}
		return null;
	}

	/**
	 * Tints a paletted PNG byte array in place by multiplying each palette entry by col, using the
	 * same >> 8 scaling as modulateColour.
	 */
	public void colourizePng (byte[] png, int col)
	{
		int PLTE_offset = 0;
		// Stops four bytes short of the end so the three-byte match never reads past the array.
		for (int index = 0; index < png.length - 4; index ++)
		{
			if (png[index] == 'P' && png[index + 1] == 'L' && png[index + 2] == 'T')
			{
				PLTE_offset = index;
				Log.i("HungryShark", "PALETTE offset " + PLTE_offset);
				break;
			}
		}
		// The chunk length is the four big-endian bytes before the chunk type; if no match was
		// found the offset stays 0, this index is -4 and the read throws
		// ArrayIndexOutOfBoundsException.
		int count_offset = (int)(PLTE_offset - 4);
		int palette_count = ((png[count_offset] & 0xff) << 24
						  | (png[count_offset + 1] & 0xff) << 16
						  | (png[count_offset + 2] & 0xff) <<  8
						  | (png[count_offset + 3] & 0xff) <<  0) & 0xffffffff;

		// Skips the length field and the four-byte type to reach the palette data, whose size in
		// bytes is palette_count, three bytes per entry.
		int offset = count_offset + 8;
		int end = offset + palette_count;
		Log.i("HungryShark", "PALETTE numColors " + palette_count);
		int r = (col >> 16) & 0xff, g = (col >> 8) & 0xff, b = (col >> 0) & 0xff;
		for (; offset < end; offset += 3)
		{
			int r_c = png[offset] & 0xff;
			int g_c = png[offset + 1] & 0xff;
			int b_c = png[offset + 2] & 0xff;
			png[offset] = (byte) ((r * r_c) >> 8);
			png[offset + 1] = (byte) ((g * g_c) >> 8);
			png[offset + 2] = (byte) ((b * b_c) >> 8);
		}
	}

	/**
	 * Builds a new opaque image from the width by height region at (x, y): each pixel is turned
	 * grey, moved a quarter of the way back toward its own colour, then cut to three quarters
	 * brightness. Returns null on any exception.
	 */
	public static final j2meImage createDarkImage (j2meImage image, int x, int y, int width, int height)
	{
		try
		{
			Log.i("HungryShark", "createDarkImage() - allocating screen buffer");
			int count = width * height;
			int[] new_rgb = new int[count];
			if (new_rgb == null)
			{
				Log.i("HungryShark", "createDarkImage() - screen buffer alloc, out of memory!");
				return null;
			}

			// The scan length equals width, so the region is packed row-major with no gaps,
			// matching the layout createRGBImage expects below.
			image.getRGB(new_rgb, 0, width, x, y, width, height);

			Log.i("HungryShark", "createDarkImage() - processing...");
			for (int index = 0; index < count; index ++)
			{
				// For pure red, the grey is about 25, the lerp gives about (82, 19, 19), and
				// darkening gives about (62, 15, 15).
				int col = new_rgb[index];

				int r = (col >> 16) & 0xff, g = (col >> 8) & 0xff, b = (col >> 0) & 0xff;
				// RGB -> Grey and convert it back to an RGB.
				int grey = (rgbToGreyR * r + rgbToGreyG * g + rgbToGreyB * b) >> 16;
				col = 0xff000000 | ((grey & 0xff) << 16) | ((grey & 0xff) << 8) | ((grey & 0xff) << 0);

				// Move a quarter of the way from grey back to the original colour.
				col = GfxUtils.lerpColour(16384, col, new_rgb[index]);

				// Reduce by 1/4 to get that dark mode look.
				r = (col >> 16) & 0xff; g = (col >> 8) & 0xff; b = (col >> 0) & 0xff;
				col = 0xff000000 | ((r - (r >> 2)) & 0xff) << 16 |  ((g - (g >> 2)) & 0xff) << 8 | ((b - (b >> 2)) & 0xff);

				new_rgb[index] =  col;
			}

			Log.i("HungryShark", "createDarkImage() - writing buffer to image");
			return j2meImage.createRGBImage(new_rgb, width, height, false);
		}
		catch (Exception e)
		{
			Log.i("HungryShark", "createDarkImage() - exception: " + e);
		}
		return null;
	}
}
