package javax.microedition.midlet;

import android.content.Context;
import android.opengl.GLU;
import android.util.Log;

import com.dorbeno.j2me.lib.sys.FixedPoint;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.game.Line2D;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.SpriteEx;
import javax.microedition.lcdui.game.Triangle2D;
import javax.microedition.lcdui.game.Triangle2DVertexColoured;
import javax.microedition.lcdui.j2meImage;

/**
 * SimpleGLRenderer that draws runs of SpriteEx entries sharing one image and one colour with a
 * single glDrawArrays. Quads are collected in triangle_pts (positions) and line_pts (texture
 * coordinates), which are sized for 128 quads.
 */
public class BatchGLRenderer extends SimpleGLRenderer 
{
	static final int cMaxBatchQuads = cMaxPolygonsPerDraw / 2;	// 2 triangles per quad
	
	private int batchQuads = 0;
	private j2meImage batchImage = null;
	private int batchColour = 0;
	
	///////////////////////////////////////////////
	public BatchGLRenderer(Context context, GLGameView game_view) 
	{
		super(context, game_view);
	}
	
	///////////////////////////////////////////////
	// Quads still queued at the end of the list are drawn before the frame ends.
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		super.onDrawFrame(gl);
		flushBatch(gl);
	}
	
	///////////////////////////////////////////////
	// Queued quads are drawn with the mode they were queued under.
	@Override
	protected void setGLBlendMode(GL10 gl, int blend_mode)
	{
		flushBatch(gl);
		super.setGLBlendMode(gl, blend_mode);
	}
	
	///////////////////////////////////////////////
	// Primitives that are not batched draw the queued quads first, so the list order is kept.
	
	@Override
	protected void drawSprite(GL10 gl, Sprite spr)
	{
		flushBatch(gl);
		super.drawSprite(gl, spr);
	}
	
	@Override
	protected void drawLine2D(GL10 gl, Line2D line)
	{
		flushBatch(gl);
		super.drawLine2D(gl, line);
	}
	
	@Override
	protected void drawTriangle2D(GL10 gl, Triangle2D triangle)
	{
		flushBatch(gl);
		super.drawTriangle2D(gl, triangle);
	}
	
	@Override
	protected void drawTriangle2DVertexColoured(GL10 gl, Triangle2DVertexColoured triangle)
	{
		flushBatch(gl);
		super.drawTriangle2DVertexColoured(gl, triangle);
	}
	
	///////////////////////////////////////////////
	// Queues the quad; geometry as in SimpleGLRenderer.drawSpriteEx.
	@Override
	protected void drawSpriteEx(GL10 gl, SpriteEx spr)
	{
		// Compared before setGLTexture, which binds (and may upload) at once.
		if (batchQuads > 0 && (spr.image != batchImage || spr.c != batchColour))
		{
			flushBatch(gl);
		}
		
		if (batchQuads == 0)
		{
			if (glState != cGLStateSpriteBatch)
			{
				setGLState(gl, cGLStateSpriteBatch);
			}
			
			setGLColor(gl, spr.c);
			
			if (!setGLTexture(gl, spr.image))
			{
				return;
			}
			
			batchImage = spr.image;
			batchColour = spr.c;
		}
		
		float oo_tex_w = spr.image.ooWidth;
		float oo_tex_h = spr.image.ooHeight;
		
		float u0 = spr.u * oo_tex_w;
		float v0 = spr.v * oo_tex_h;
		float u1 = (spr.u+spr.w) * oo_tex_w;
		float v1 = (spr.v+spr.h) * oo_tex_h;
		
		// raw and PVRTC textures are stored upside down
		if (spr.image.compressedFormat==32856
			||
			spr.image.compressedFormat==35842)
		{
			v0 = 1.0f - v0;
			v1 = 1.0f - v1;
		}
		
		if (spr.trans == 1)
		{
			float tmp = u0;
			u0 = u1;
			u1 = tmp;
		}
		
		// half size, scaled
		float new_scale = spr.s * (0.5f * (1.0f / 65536.0f));
		float new_width = spr.w * new_scale;
		float new_height = spr.h * new_scale;
		
		float centred_x = spr.x;
		float centred_y = viewHeight - spr.y;
		
		float s = FixedPoint.sinLut(spr.r) * 1.5258789e-005f;
		float c = FixedPoint.sinLut(spr.r + 4194304) * 1.5258789e-005f;
		
		float width_times_cosr = new_width * c;
		float width_times_sinr = new_width * s;
		float height_times_cosr = new_height * c;
		float height_times_sinr = new_height * s;
		
		// corners, with game y pointing down
		float p0_x = -width_times_cosr + height_times_sinr;
		float p0_y = -height_times_cosr + -width_times_sinr;
		
		float p1_x = width_times_cosr + height_times_sinr;
		float p1_y = -height_times_cosr + width_times_sinr;
		
		float p2_x = width_times_cosr + -height_times_sinr;
		float p2_y = height_times_cosr + width_times_sinr;
		
		float p3_x = -width_times_cosr + -height_times_sinr;
		float p3_y = height_times_cosr + -width_times_sinr;
		
		int vertex = batchQuads * 6;
		
		// two triangles: p0 p1 p2 and p0 p2 p3
		putVertex(vertex++, centred_x + p0_x, centred_y - p0_y, u0, v0);
		putVertex(vertex++, centred_x + p1_x, centred_y - p1_y, u1, v0);
		putVertex(vertex++, centred_x + p2_x, centred_y - p2_y, u1, v1);
		
		putVertex(vertex++, centred_x + p0_x, centred_y - p0_y, u0, v0);
		putVertex(vertex++, centred_x + p2_x, centred_y - p2_y, u1, v1);
		putVertex(vertex++, centred_x + p3_x, centred_y - p3_y, u0, v1);
		
		batchQuads++;
		
		if (batchQuads == cMaxBatchQuads)
		{
			flushBatch(gl);
		}
	}
	
	///////////////////////////////////////////////
	private static void putVertex(int vertex, float x, float y, float u, float v)
	{
		triangle_pts[vertex*3] = x;
		triangle_pts[vertex*3+1] = y;
		triangle_pts[vertex*3+2] = 0;
		
		line_pts[vertex*2] = u;
		line_pts[vertex*2+1] = v;
	}
	
	///////////////////////////////////////////////
	// Draws the queued quads with the texture and colour set when the batch was started.
	private void flushBatch(GL10 gl)
	{
		if (batchQuads == 0) return;
		
		int vertices = batchQuads * 6;
		batchQuads = 0;
		batchImage = null;
		
		vertexBuffer.position(0);
		vertexBuffer.put(triangle_pts, 0, vertices * 3);
		
		vertexBuffer.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		
		uvBuffer.position(0);
		uvBuffer.put(line_pts, 0, vertices * 2);
		
		uvBuffer.position(0);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
		
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertices);
		
		int error = gl.glGetError();
		if (error!=0)
		{
			Log.i("HungryShark", "BatchGLRenderer.flushBatch GLError #" + error + ": " + GLU.gluErrorString(error));
		}
	}
}
