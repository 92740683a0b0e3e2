/*
 * A 16.16 fixed-point software 3D pipeline that builds view and projection matrices, transforms
 * and projects points to screen coordinates, clips lines and triangles against a near plane, and
 * draws the results through a Graphics object. Matrices use a row-vector convention: a point is
 * multiplied as v*M, and translation lives in row 3. setViewport sets the screen mapping,
 * setCamera fills matrixCamera and the world-space near plane and then resets the world transform,
 * and setWorldTrans may then re-derive the composite matrix and object-space near plane before
 * each object's draw calls. All state is static, and the scratch arrays are shared by every
 * method.
 */
package com.dorbeno.j2me.lib.gfx;

import android.util.Log;

import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.dorbeno.j2me.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class Software3D
{
	static public boolean drawNormals = false;
	/**
	 * Distance threshold (1.0 in 16.16) against the near plane: vertices whose distance is below
	 * it count as clipped.
	 */
	static public int clipMinZ = 0x10000;
	
	/**
	 * View times projection, written by setCamera; setWorldTrans reads it, so it must be set
	 * first.
	 */
	static public int matrixCamera[][] = new int[4][4];
	/**
	 * Either a copy of matrixCamera or worldTrans*matrixCamera; project reads it only through
	 * matrixCompositeFast.
	 */
	static public int matrixComposite[][] = new int[4][4];
	/**
	 * Row-major flat copy of matrixComposite (index row*4+col), refreshed at the end of every
	 * setWorldTrans call.
	 */
	static public int matrixCompositeFast[] = new int[16];
	static public int matrixInvWorldTrans[][] = new int[4][4];
	/**
	 * Holds the last matrix passed to setWorldTrans, or null after setCamera.
	 */
	static private int worldTrans[][] = null;
	
	/**
	 * Screen origin in 16.16, added after project scales to pixels; translate accumulates into it
	 * and setViewport resets it.
	 */
	static public int fp_viewport_x0 = 0;
	static public int fp_viewport_y0 = 0;
	public static int renderWidth = 533;
	public static int renderHeight = 320;
	/**
	 * halfWidth and halfHeight are recomputed only by setViewport, so assigning renderWidth or
	 * renderHeight directly leaves them stale.
	 */
	public static int halfWidth = renderWidth >> 1;
	public static int halfHeight = renderHeight >> 1;
	
	// 16.16 fixed-point multiply
	static private int mul( int a, int b )
	{
		// The product is widened to long before the 16-bit shift so high bits are kept; for
		// example 0x20000 (2.0) times 0x18000 (1.5) is 0x300000000, which shifted gives 0x30000
		// (3.0).
		return ((a ^ b) & 0x8000000) != 0 ? -(int) ((long) -a * b >> 16) : (int) ((long) a * b >> 16);
	}
	
	// 16.16 fixed-point to integer, rounding towards zero
	static private int fixToInt( int v )
	{
		// Shifting the magnitude avoids the floor of an arithmetic shift: -0x18000 (-1.5) gives -1
		// here, whereas -0x18000 >> 16 alone gives -2.
		return v < 0 ? -(-v >> 16) : v >> 16;
	}
	
	/**
	 * Logs the message and prints the stack trace of a freshly thrown exception so the log shows
	 * the call path; execution then continues normally.
	 */
	static private void assertFailure( String msg )
	{
		Log.i( "HungryShark", msg );
		try
		{
			throw new Exception();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A plane stored as a normal and offset, with n·x == offset on the plane; distances are in
	 * units of the normal's length, so they are true distances only for a unit normal.
	 */
	static public class Plane
	{
		public int normal[];
		public int offset;
		
		/**
		 * The normal array is kept by reference, not copied, so later writes to norm move the
		 * plane's normal without updating offset.
		 */
		public void makePlane( int pt[], int norm[] )
		{
			normal = norm;
			offset = mul(pt[0],norm[0])+mul(pt[1],norm[1])+mul(pt[2],norm[2]);
		}
		
		/**
		 * Signed: positive on the side the normal points to; for example normal (0,0,1), offset
		 * 5.0 and pt z=8.0 give 3.0.
		 */
		public int getDistFromPlane( int pt[] )
		{
			return mul(normal[0],pt[0])+mul(normal[1],pt[1])+
			mul(normal[2],pt[2])-offset;
		}
		
		// Returns t with pt + dir*t on the plane, or 0 when dir is nearly parallel to it
		public int intersection( int pt[], int dir[] )
		{
			
			final int vd = mul(normal[0],dir[0])+mul(normal[1],dir[1])+mul(normal[2],dir[2]);
			
			// Magnitude below 0x42 in 16.16 is treated as parallel, which also keeps the division
			// below from dividing by zero.
			if ((vd >= 0 ? vd : -vd) < 0x42) return 0;
			
			final int v0 = -(mul(normal[0],pt[0])+mul(normal[1],pt[1])+mul(normal[2],pt[2])-offset);
			// The numerator is shifted left 16 in long so the quotient stays in 16.16; with normal
			// (0,0,1), offset 5.0, pt z=2.0 and dir (0,0,1), vd is 1.0, v0 is 3.0 and t is 3.0.
			return (int)(((long)v0 << 16) / vd);
		}
	}
	/**
	 * Near plane in the space of the current world transform; clipping and drawLine3D test
	 * object-space vertices against it.
	 */
	static public Plane nearPlane = new Plane();

	/**
	 * World-space near plane through the camera position, built by setCamera; its normal array is
	 * nearNormal itself.
	 */
	static public Plane nearPlaneWS = new Plane();
	/**
	 * Backing arrays for the near planes; nearNormalOS is rewritten by each non-null setWorldTrans
	 * call.
	 */
	static private int nearFrom[] = new int[3];
	static private int nearNormal[] = new int[3];
	static private int nearNormalOS[] = new int[3];
	
	/**
	 * Uses the world-space plane, so pt must be in world coordinates, unlike the clipping
	 * routines.
	 */
	static public int getClipPlaneDist( int pt[] )
	{
		return nearPlaneWS.getDistFromPlane( pt );
	}
	
	/**
	 * Scratch shared by the rotate helpers; each call overwrites them.
	 */
	static private int mat33[][] = new int[3][3];
	static private int temp3[] = new int[3];
	/**
	 * Rotates vec3 in place about Z; the copy to temp3 is needed because setMulVec3 reads every
	 * input component after it starts writing the output.
	 */
	static public final void setRotateZVec3( int vec3[], int theta )
	{
		makeRotateZ33( mat33, theta );
		temp3[0] = vec3[0];
		temp3[1] = vec3[1];
		temp3[2] = vec3[2];
		setMulVec3( vec3, temp3, mat33 );
		// Renormalising undoes the length drift that fixed-point rounding adds on each rotation.
		VecMath.norm3d( vec3, vec3 );
	}
	/**
	 * Same as setRotateZVec3 but about an arbitrary axis, which makeRotateAxis33 requires to be
	 * unit length.
	 */
	static public final void setRotateAxisVec3( int vec3[], int axis[], int theta )
	{
		makeRotateAxis33( mat33, axis, theta );
		temp3[0] = vec3[0];
		temp3[1] = vec3[1];
		temp3[2] = vec3[2];
		setMulVec3( vec3, temp3, mat33 );
		VecMath.norm3d( vec3, vec3 );
	}
	/**
	 * The code treats 0x400000 as a quarter turn (cosine is read as the sine shifted by it), and
	 * negative angles are wrapped by adding 0x1000000; with row vectors a quarter turn maps
	 * (1,0,0) to (0,1,0).
	 */
	static public final void makeRotateZ33( int mat33[][], int theta )
	{
		while (theta<0) theta += 0x1000000;
		
		final int sintheta = FixedPoint.sinLut( theta );
		// Cosine as the sine shifted by a quarter turn, for example theta 0 reads
		// sinLut(0x400000).
		final int costheta = FixedPoint.sinLut( 0x400000 + theta );
		
		mat33[0][0] = costheta;
		mat33[0][1] = sintheta;
		mat33[0][2] = 0;
		
		mat33[1][0] = -sintheta;
		mat33[1][1] = costheta;
		mat33[1][2] = 0;
		
		mat33[2][0] = 0;
		mat33[2][1] = 0;
		mat33[2][2] = (1<<16);
	}
	/**
	 * Axis-angle rotation built as t*d*dᵀ plus c on the diagonal plus s times the skew terms of d;
	 * d must be unit length or the result also scales.
	 */
	static public final void makeRotateAxis33( int mat33[][], int d[], int theta )
	{
		while (theta<0) theta += 0x1000000;
		// Note: should be normalized before use
		
		final int s = FixedPoint.sinLut(theta);
		final int c = FixedPoint.sinLut(0x400000+theta);
		// t = 1 - cos, the weight of the outer-product part.
		final int t = (1<<16) - c;
		
		mat33[0][0] = mul(d[0],d[0]);
		mat33[0][0] = mul(mat33[0][0],t);
		
		mat33[0][1] = mul(d[0],d[1]);
		mat33[0][1] = mul(mat33[0][1],t);
		
		mat33[0][2] = mul(d[0],d[2]);
		mat33[0][2] = mul(mat33[0][2],t);
		
		mat33[1][1] = mul(d[1],d[1]);
		mat33[1][1] = mul(mat33[1][1],t);
		
		mat33[1][2] = mul(d[1],d[2]);
		mat33[1][2] = mul(mat33[1][2],t);
		
		mat33[2][2] = mul(d[2],d[2]);
		mat33[2][2] = mul(mat33[2][2],t);
		
		// The symmetric lower half is copied before the sine terms are added, because those terms
		// have opposite signs above and below the diagonal.
		mat33[1][0] = mat33[0][1];
		mat33[2][0] = mat33[0][2];
		mat33[2][1] = mat33[1][2];
		
		mat33[0][0] += c;
		mat33[0][1] += mul(s,d[2]);
		mat33[0][2] -= mul(s,d[1]);

		
		mat33[1][0] -= mul(s,d[2]);
		mat33[1][1] += c;
		mat33[1][2] += mul(s,d[0]);
		
		
		mat33[2][0] += mul(s,d[1]);
		mat33[2][1] -= mul(s,d[0]);
		mat33[2][2] += c;
	}
	

	
	static public void copyMatrix( int newmatrix[][], int oldmatrix[][] )
	{
		for( int j=0; j<4; j++ )
		{
			for( int i=0; i<4; i++ )
			{
				newmatrix[j][i] = (oldmatrix[j][i]);
			}
		}
		
	}


	/**
	 * Copies only columns 0 to 2, leaving column 3 of newmatrix as it was.
	 */
	static public void copyMatrix43( int newmatrix[][], int oldmatrix[][] )
	{
		for( int j=0; j<4; j++ )
		{
			for( int i=0; i<3; i++ )
			{
				newmatrix[j][i] = (oldmatrix[j][i]);
			}
		}
	}


	/**
	 * Flattens row-major so setMulVec4Fast can index element [j][i] as j*4+i.
	 */
	static public void convertMatrix44( int newmatrix[], int oldmatrix[][] )
	{
		for( int j=0; j<4; j++ )
		{
			for( int i=0; i<4; i++ )
			{
				newmatrix[j*4+i] = (oldmatrix[j][i]);
			}
		}
		
	}

	static public final void setIdentity( int matrix[][] )
	{
		for( int j=0; j<4; j++ )
		{
			for( int i=0; i<4; i++ )
			{
				matrix[j][i] = (j==i) ? (1<<16) : 0;
			}
		}
	}

	/**
	 * Translation goes in row 3 because points are multiplied as row vectors, and setMulVec4 adds
	 * that row.
	 */
	static public final void setTranslate( int matrixWorldTrans[][], int pos[] )
	{
		setIdentity( matrixWorldTrans );
		matrixWorldTrans[3][ 0 ] = pos[0];
		matrixWorldTrans[3][ 1 ] = pos[1];
		matrixWorldTrans[3][ 2 ] = pos[2];
	}
	/**
	 * Overwrites, rather than multiplies in, the four X/Z entries of a rotation about Y and keeps
	 * row 3, so call it after setTranslate; a quarter turn sets [0][0]=0, [0][2]=-1.0, [2][0]=1.0,
	 * [2][2]=0.
	 */
	static public final void preRotateY( int matrixWorldTrans[][], int rot_angle )
	{
		while (rot_angle<0) rot_angle += 0x1000000;
		matrixWorldTrans[ 0 ][ 0] = FixedPoint.sinLut( 0x400000 + rot_angle );
		matrixWorldTrans[ 0 ][ 2] = -FixedPoint.sinLut( rot_angle );
		matrixWorldTrans[ 2 ][ 0] = -matrixWorldTrans[ 0 ][ 2 ];
		matrixWorldTrans[ 2 ][ 2] = matrixWorldTrans[ 0 ][ 0 ];
	}
	/**
	 * Row vector times the upper 3x3 only; out_vec3 must not be the same array as in_vec3.
	 */
	static public void setMulVec3( int out_vec3[], int in_vec3[], int in_matrix[][] )
	{
		out_vec3[0] = mul(in_vec3[0], in_matrix[0][0]) +
		mul(in_vec3[1], in_matrix[1][0]) +
		mul(in_vec3[2], in_matrix[2][0]);
		
		out_vec3[1] = mul(in_vec3[0], in_matrix[0][1]) +
		mul(in_vec3[1], in_matrix[1][1]) +
		mul(in_vec3[2], in_matrix[2][1]);
		
		out_vec3[2] = mul(in_vec3[0], in_matrix[0][2]) +
		mul(in_vec3[1], in_matrix[1][2]) +
		mul(in_vec3[2], in_matrix[2][2]);
		
	}
	/**
	 * Transforms the point as (x,y,z,1), so row 3 is added; out_vec4[3] is the w later divided by
	 * in project.
	 */
	static public void setMulVec4( int out_vec4[], int in_vec3[], int in_matrix[][] )
	{
		out_vec4[0] = mul(in_vec3[0], in_matrix[0][0]) +
		mul(in_vec3[1], in_matrix[1][0]) +
		mul(in_vec3[2], in_matrix[2][0]) +
		in_matrix[3][0];
		
		out_vec4[1] = mul(in_vec3[0], in_matrix[0][1]) +
		mul(in_vec3[1], in_matrix[1][1]) +
		mul(in_vec3[2], in_matrix[2][1]) +
		in_matrix[3][1];
		
		out_vec4[2] = mul(in_vec3[0], in_matrix[0][2]) +
		mul(in_vec3[1], in_matrix[1][2]) +
		mul(in_vec3[2], in_matrix[2][2]) +
		in_matrix[3][2];
		
		out_vec4[3] = mul(in_vec3[0], in_matrix[0][3]) +
		mul(in_vec3[1], in_matrix[1][3]) +
		mul(in_vec3[2], in_matrix[2][3]) +
		in_matrix[3][3];
	}
	// Treats the input as a point with w==1, matrix given as a flat 4x4 array
	static public void setMulVec4Fast( int out_vec4[], int in_vec3[], int in_matrix[] )
	{
		// Indices 0,4,8,12 are column 0 of the flat row-major matrix, so this matches setMulVec4
		// given convertMatrix44's layout.
		out_vec4[0] = mul(in_vec3[0], in_matrix[0]) +
		mul(in_vec3[1], in_matrix[4]) +
		mul(in_vec3[2], in_matrix[8]) +
		in_matrix[12];
		
		out_vec4[1] = mul(in_vec3[0], in_matrix[1]) +
		mul(in_vec3[1], in_matrix[5]) +
		mul(in_vec3[2], in_matrix[9]) +
		in_matrix[13];
		
		out_vec4[2] = mul(in_vec3[0], in_matrix[2]) +
		mul(in_vec3[1], in_matrix[6]) +
		mul(in_vec3[2], in_matrix[10]) +
		in_matrix[14];
		
		out_vec4[3] = mul(in_vec3[0], in_matrix[3]) +
		mul(in_vec3[1], in_matrix[7]) +
		mul(in_vec3[2], in_matrix[11]) +
		in_matrix[15];
	}
	/**
	 * Transforms a direction as (x,y,z,0): the translation row is skipped.
	 */
	static public void setMulRotVec4( int out_vec4[], int in_vec3[], int in_matrix[][] )
	{
		out_vec4[0] = mul(in_vec3[0], in_matrix[0][0]) +
		mul(in_vec3[1], in_matrix[1][0]) +
		mul(in_vec3[2], in_matrix[2][0]);
		
		out_vec4[1] = mul(in_vec3[0], in_matrix[0][1]) +
		mul(in_vec3[1], in_matrix[1][1]) +
		mul(in_vec3[2], in_matrix[2][1]);
		
		out_vec4[2] = mul(in_vec3[0], in_matrix[0][2]) +
		mul(in_vec3[1], in_matrix[1][2]) +
		mul(in_vec3[2], in_matrix[2][2]);
		
		out_vec4[3] = mul(in_vec3[0], in_matrix[0][3]) +
		mul(in_vec3[1], in_matrix[1][3]) +
		mul(in_vec3[2], in_matrix[2][3]);
	}
	/**
	 * Computes arg1*arg2; with row vectors v*(arg1*arg2) applies arg1 first, and out_matrix must
	 * differ from both arguments since entries are read after others are written.
	 */
	static public void setMulMat4( int out_matrix[][], final int arg1[][], final int arg2[][] )		
	{
        out_matrix[0][0] = mul(arg1[0][0] , arg2[0][0]) + mul(arg1[0][1] , arg2[1][0]) + mul(arg1[0][2] , arg2[2][0]) + mul(arg1[0][3] , arg2[3][0]);
        out_matrix[0][1] = mul(arg1[0][0] , arg2[0][1]) + mul(arg1[0][1] , arg2[1][1]) + mul(arg1[0][2] , arg2[2][1]) + mul(arg1[0][3] , arg2[3][1]);
        out_matrix[0][2] = mul(arg1[0][0] , arg2[0][2]) + mul(arg1[0][1] , arg2[1][2]) + mul(arg1[0][2] , arg2[2][2]) + mul(arg1[0][3] , arg2[3][2]);
        out_matrix[0][3] = mul(arg1[0][0] , arg2[0][3]) + mul(arg1[0][1] , arg2[1][3]) + mul(arg1[0][2] , arg2[2][3]) + mul(arg1[0][3] , arg2[3][3]);
        out_matrix[1][0] = mul(arg1[1][0] , arg2[0][0]) + mul(arg1[1][1] , arg2[1][0]) + mul(arg1[1][2] , arg2[2][0]) + mul(arg1[1][3] , arg2[3][0]);
        out_matrix[1][1] = mul(arg1[1][0] , arg2[0][1]) + mul(arg1[1][1] , arg2[1][1]) + mul(arg1[1][2] , arg2[2][1]) + mul(arg1[1][3] , arg2[3][1]);
        out_matrix[1][2] = mul(arg1[1][0] , arg2[0][2]) + mul(arg1[1][1] , arg2[1][2]) + mul(arg1[1][2] , arg2[2][2]) + mul(arg1[1][3] , arg2[3][2]);
        out_matrix[1][3] = mul(arg1[1][0] , arg2[0][3]) + mul(arg1[1][1] , arg2[1][3]) + mul(arg1[1][2] , arg2[2][3]) + mul(arg1[1][3] , arg2[3][3]);
        out_matrix[2][0] = mul(arg1[2][0] , arg2[0][0]) + mul(arg1[2][1] , arg2[1][0]) + mul(arg1[2][2] , arg2[2][0]) + mul(arg1[2][3] , arg2[3][0]);
        out_matrix[2][1] = mul(arg1[2][0] , arg2[0][1]) + mul(arg1[2][1] , arg2[1][1]) + mul(arg1[2][2] , arg2[2][1]) + mul(arg1[2][3] , arg2[3][1]);
        out_matrix[2][2] = mul(arg1[2][0] , arg2[0][2]) + mul(arg1[2][1] , arg2[1][2]) + mul(arg1[2][2] , arg2[2][2]) + mul(arg1[2][3] , arg2[3][2]);
        out_matrix[2][3] = mul(arg1[2][0] , arg2[0][3]) + mul(arg1[2][1] , arg2[1][3]) + mul(arg1[2][2] , arg2[2][3]) + mul(arg1[2][3] , arg2[3][3]);
        out_matrix[3][0] = mul(arg1[3][0] , arg2[0][0]) + mul(arg1[3][1] , arg2[1][0]) + mul(arg1[3][2] , arg2[2][0]) + mul(arg1[3][3] , arg2[3][0]);
        out_matrix[3][1] = mul(arg1[3][0] , arg2[0][1]) + mul(arg1[3][1] , arg2[1][1]) + mul(arg1[3][2] , arg2[2][1]) + mul(arg1[3][3] , arg2[3][1]);
        out_matrix[3][2] = mul(arg1[3][0] , arg2[0][2]) + mul(arg1[3][1] , arg2[1][2]) + mul(arg1[3][2] , arg2[2][2]) + mul(arg1[3][3] , arg2[3][2]);
        out_matrix[3][3] = mul(arg1[3][0] , arg2[0][3]) + mul(arg1[3][1] , arg2[1][3]) + mul(arg1[3][2] , arg2[2][3]) + mul(arg1[3][3] , arg2[3][3]);
	}
	/**
	 * Like setMulMat4 but only fills columns 0 to 2, leaving column 3 of out_matrix untouched
	 * while still reading column 3 of arg1.
	 */
	static public void setMulMat43( int out_matrix[][], final int arg1[][], final int arg2[][] )		
	{
        out_matrix[0][0] = mul(arg1[0][0] , arg2[0][0]) + mul(arg1[0][1] , arg2[1][0]) + mul(arg1[0][2] , arg2[2][0]) + mul(arg1[0][3] , arg2[3][0]);
        out_matrix[0][1] = mul(arg1[0][0] , arg2[0][1]) + mul(arg1[0][1] , arg2[1][1]) + mul(arg1[0][2] , arg2[2][1]) + mul(arg1[0][3] , arg2[3][1]);
        out_matrix[0][2] = mul(arg1[0][0] , arg2[0][2]) + mul(arg1[0][1] , arg2[1][2]) + mul(arg1[0][2] , arg2[2][2]) + mul(arg1[0][3] , arg2[3][2]);
        out_matrix[1][0] = mul(arg1[1][0] , arg2[0][0]) + mul(arg1[1][1] , arg2[1][0]) + mul(arg1[1][2] , arg2[2][0]) + mul(arg1[1][3] , arg2[3][0]);
        out_matrix[1][1] = mul(arg1[1][0] , arg2[0][1]) + mul(arg1[1][1] , arg2[1][1]) + mul(arg1[1][2] , arg2[2][1]) + mul(arg1[1][3] , arg2[3][1]);
        out_matrix[1][2] = mul(arg1[1][0] , arg2[0][2]) + mul(arg1[1][1] , arg2[1][2]) + mul(arg1[1][2] , arg2[2][2]) + mul(arg1[1][3] , arg2[3][2]);
        out_matrix[2][0] = mul(arg1[2][0] , arg2[0][0]) + mul(arg1[2][1] , arg2[1][0]) + mul(arg1[2][2] , arg2[2][0]) + mul(arg1[2][3] , arg2[3][0]);
        out_matrix[2][1] = mul(arg1[2][0] , arg2[0][1]) + mul(arg1[2][1] , arg2[1][1]) + mul(arg1[2][2] , arg2[2][1]) + mul(arg1[2][3] , arg2[3][1]);
        out_matrix[2][2] = mul(arg1[2][0] , arg2[0][2]) + mul(arg1[2][1] , arg2[1][2]) + mul(arg1[2][2] , arg2[2][2]) + mul(arg1[2][3] , arg2[3][2]);
        out_matrix[3][0] = mul(arg1[3][0] , arg2[0][0]) + mul(arg1[3][1] , arg2[1][0]) + mul(arg1[3][2] , arg2[2][0]) + mul(arg1[3][3] , arg2[3][0]);
        out_matrix[3][1] = mul(arg1[3][0] , arg2[0][1]) + mul(arg1[3][1] , arg2[1][1]) + mul(arg1[3][2] , arg2[2][1]) + mul(arg1[3][3] , arg2[3][1]);
        out_matrix[3][2] = mul(arg1[3][0] , arg2[0][2]) + mul(arg1[3][1] , arg2[1][2]) + mul(arg1[3][2] , arg2[2][2]) + mul(arg1[3][3] , arg2[3][2]);
	}
	/**
	 * Scratch for setMatInv.
	 */
	private static int dst[] = new int[16];
	private static int tmp[] = new int[12];
	private static int src[] = new int[16];
	/**
	 * Inverts a 4x4 matrix by cofactors: src holds the transpose, dst its cofactors, and dividing
	 * them by the determinant gives the inverse in row-major order.
	 */
	static public void setMatInv( int out_matrix[][], int in_matrix[][] )
	{
		for (int i=0; i<4; i++)
		{
			// src[i + k*4] = in_matrix[i][k], so row k of src is column k of the input.
			src[i+0*4] = in_matrix[i][0];
			src[i+1*4] = in_matrix[i][1];
			src[i+2*4] = in_matrix[i][2];
			src[i+3*4] = in_matrix[i][3];
		}
		
		// Pair products of the bottom two src rows, reused across the 2x2 minors of the first
		// eight cofactors; the second batch below does the same for the top two rows.
		tmp[0] = mul(src[10],src[15]);
		tmp[1] = mul(src[11],src[14]);
		tmp[2] = mul(src[9],src[15]);
		tmp[3] = mul(src[11],src[13]);
		tmp[4] = mul(src[9],src[14]);
		tmp[5] = mul(src[10],src[13]);
		tmp[6] = mul(src[8],src[15]);
		tmp[7] = mul(src[11],src[12]);
		tmp[8] = mul(src[8],src[14]);
		tmp[9] = mul(src[10],src[12]);
		tmp[10] = mul(src[8],src[13]);
		tmp[11] = mul(src[9],src[12]);
		
		dst[0] = mul(tmp[0],src[5]) + mul(tmp[3],src[6]) + mul(tmp[4],src[7]);
		dst[0] -= ( mul(tmp[1],src[5]) + mul(tmp[2],src[6]) + mul(tmp[5],src[7]));
		dst[1] = mul(tmp[1],src[4]) + mul(tmp[6],src[6]) + mul(tmp[9],src[7]);
		dst[1] -= ( mul(tmp[0],src[4]) + mul(tmp[7],src[6]) + mul(tmp[8],src[7]));
		dst[2] = mul(tmp[2],src[4]) + mul(tmp[7],src[5]) + mul(tmp[10],src[7]);
		dst[2] -= ( mul(tmp[3],src[4]) + mul(tmp[6],src[5]) + mul(tmp[11],src[7]));
		dst[3] = mul(tmp[5],src[4]) + mul(tmp[8],src[5]) + mul(tmp[11],src[6]);
		dst[3] -= ( mul(tmp[4],src[4]) + mul(tmp[9],src[5]) + mul(tmp[10],src[6]));
		dst[4] = mul(tmp[1],src[1]) + mul(tmp[2],src[2]) + mul(tmp[5],src[3]);
		dst[4] -= ( mul(tmp[0],src[1]) + mul(tmp[3],src[2]) + mul(tmp[4],src[3]));
		dst[5] = mul(tmp[0],src[0]) + mul(tmp[7],src[2]) + mul(tmp[8],src[3]);
		dst[5] -= ( mul(tmp[1],src[0]) + mul(tmp[6],src[2]) + mul(tmp[9],src[3]));
		dst[6] = mul(tmp[3],src[0]) + mul(tmp[6],src[1]) + mul(tmp[11],src[3]);
		dst[6] -= ( mul(tmp[2],src[0]) + mul(tmp[7],src[1]) + mul(tmp[10],src[3]));
		dst[7] = mul(tmp[4],src[0]) + mul(tmp[9],src[1]) + mul(tmp[10],src[2]);
		dst[7] -= ( mul(tmp[5],src[0]) + mul(tmp[8],src[1]) + mul(tmp[11],src[2]));
		
		tmp[0] = mul(src[2],src[7]);
		tmp[1] = mul(src[3],src[6]);
		tmp[2] = mul(src[1],src[7]);
		tmp[3] = mul(src[3],src[5]);
		tmp[4] = mul(src[1],src[6]);
		tmp[5] = mul(src[2],src[5]);
		tmp[6] = mul(src[0],src[7]);
		tmp[7] = mul(src[3],src[4]);
		tmp[8] = mul(src[0],src[6]);
		tmp[9] = mul(src[2],src[4]);
		tmp[10] = mul(src[0],src[5]);
		tmp[11] = mul(src[1],src[4]);
		
		dst[8] = mul(tmp[0],src[13]) + mul(tmp[3],src[14]) + mul(tmp[4],src[15]);
		dst[8] -= ( mul(tmp[1],src[13]) + mul(tmp[2],src[14]) + mul(tmp[5],src[15]));
		dst[9] = mul(tmp[1],src[12]) + mul(tmp[6],src[14]) + mul(tmp[9],src[15]);
		dst[9] -= ( mul(tmp[0],src[12]) + mul(tmp[7],src[14]) + mul(tmp[8],src[15]));
		dst[10] = mul(tmp[2],src[12]) + mul(tmp[7],src[13]) + mul(tmp[10],src[15]);
		dst[10] -= ( mul(tmp[3],src[12]) + mul(tmp[6],src[13]) + mul(tmp[11],src[15]));
		dst[11] = mul(tmp[5],src[12]) + mul(tmp[8],src[13]) + mul(tmp[11],src[14]);
		dst[11] -= ( mul(tmp[4],src[12]) + mul(tmp[9],src[13]) + mul(tmp[10],src[14]));
		dst[12] = mul(tmp[2],src[10]) + mul(tmp[5],src[11]) + mul(tmp[1],src[9]);
		dst[12] -= ( mul(tmp[4],src[11]) + mul(tmp[0],src[9]) + mul(tmp[3],src[10]));
		dst[13] = mul(tmp[8],src[11]) + mul(tmp[0],src[8]) + mul(tmp[7],src[10]);
		dst[13] -= ( mul(tmp[6],src[10]) + mul(tmp[9],src[11]) + mul(tmp[1],src[8]));
		dst[14] = mul(tmp[6],src[9]) + mul(tmp[11],src[11]) + mul(tmp[3],src[8]);
		dst[14] -= ( mul(tmp[10],src[11]) + mul(tmp[2],src[8]) + mul(tmp[7],src[9]));
		dst[15] = mul(tmp[10],src[10]) + mul(tmp[4],src[8]) + mul(tmp[9],src[9]);
		dst[15] -= ( mul(tmp[8],src[9]) + mul(tmp[11],src[10]) + mul(tmp[5],src[8]));
		
		// Determinant expanded along src row 0 with its cofactors.
		final int determinant = mul(src[0],dst[0]) + mul(src[1],dst[1]) + mul(src[2],dst[2]) + mul(src[3],dst[3]);
		// Reciprocal in 16.16: 1<<32 divided by a 16.16 value; a determinant of 2.0 (0x20000)
		// gives 0x8000 (0.5), and a zero determinant throws ArithmeticException.
		final int det = (int)((1L<<32)/determinant);
		
		for (int j = 0; j<16; j++) dst[j] = mul(dst[j],det);
		
		for( int i=0; i<4; i++ )
		{
			out_matrix[i][0] = dst[i*4+0];
			out_matrix[i][1] = dst[i*4+1];
			out_matrix[i][2] = dst[i*4+2];
			out_matrix[i][3] = dst[i*4+3];
		}
	}
	/**
	 * Scratch edge vectors for the clipping routines.
	 */
	static private int[] vAB = new int[3];
	static private int[] vAC = new int[3];
	static private int[] vNorm = new int[3];
	static private int[] vR = new int[3];
	/**
	 * Builds the view into temp_matView and the projection into temp_matProj, then hands both to
	 * the three-argument overload.
	 */
	static public void setCamera( int camera_from[], int camera_to[], int camera_up[],
								 final int camera_near, final int camera_far, final int camera_fov, final int camera_aspect )
	{
		makeView( temp_matView, camera_from, camera_to, camera_up );
		makeProjection( temp_matProj, camera_near, camera_far, camera_fov, camera_aspect );
		setCamera( temp_matView, temp_matProj, camera_from );
	}
	/**
	 * Sets matrixCamera and the world-space near plane, then clears the world transform so
	 * matrixComposite equals the camera matrix until setWorldTrans is called again.
	 */
	static public void setCamera( final int matView[][], final int matProj[][], final int camera_from[] )
	{
		setMulMat4( matrixCamera, matView, matProj );
		// Column 2 of the view matrix is the forward axis, so the plane's distance is depth along
		// the view direction measured from the eye.
		nearNormal[0] = matView[0][2];
		nearNormal[1] = matView[1][2];
		nearNormal[2] = matView[2][2];
		
		nearFrom[0] = camera_from[0];
		nearFrom[1] = camera_from[1];
		nearFrom[2] = camera_from[2];
		nearPlaneWS.makePlane( nearFrom, nearNormal );
		// Must run after nearNormal and nearPlaneWS are updated, because the null branch copies
		// them into nearPlane.
		setWorldTrans((int[][])null);
	}
	
	/**
	 * Passing null means world space; otherwise vertices given to project and the clippers are
	 * object-space and go through worldtrans first.
	 */
	static public void setWorldTrans( final int worldtrans[][] )
	{
		if( worldtrans == null )
		{
			copyMatrix( matrixComposite, matrixCamera );
			// nearPlane shares the normal array of nearPlaneWS here; the other branch gives it an
			// object-space copy.
			nearPlane.normal = nearPlaneWS.normal;
			nearPlane.offset = nearPlaneWS.offset;
		}
		else
		{
			// worldtrans first, then the camera, following the row-vector order of setMulMat4.
			setMulMat4( matrixComposite, worldtrans, matrixCamera );
			// The near plane is carried into object space: each row of the 3x3 part dotted with
			// the normal, and the offset less the normal dotted with the translation row.
			nearNormalOS[0] = mul(worldtrans[0][0],nearNormal[0])+mul(worldtrans[0][1],nearNormal[1])+mul(worldtrans[0][2],nearNormal[2]);
			nearNormalOS[1] = mul(worldtrans[1][0],nearNormal[0])+mul(worldtrans[1][1],nearNormal[1])+mul(worldtrans[1][2],nearNormal[2]);
			nearNormalOS[2] = mul(worldtrans[2][0],nearNormal[0])+mul(worldtrans[2][1],nearNormal[1])+mul(worldtrans[2][2],nearNormal[2]);
			nearPlane.normal = nearNormalOS;
			// For translation (0,0,10), normal (0,0,1) and world offset 3.0 the object offset is
			// -7.0: object z=0 lies at world z=10, distance 7.0 either way.
			nearPlane.offset = nearPlaneWS.offset - (mul(worldtrans[3][0],nearNormal[0])+mul(worldtrans[3][1],nearNormal[1])+mul(worldtrans[3][2],nearNormal[2]));

		}
		// Must follow both branches because project reads only the flat copy.
		convertMatrix44( matrixCompositeFast, matrixComposite );
		worldTrans = worldtrans;
	}
	static private int temp_matView[][] = new int[4][4];
	static private int temp_matProj[][] = new int[4][4];
	
	static private int newup[] = new int[3];
	static private int right[] = new int[3];
	static private int view[] = new int[3];
	/**
	 * Builds a view matrix from eye, target and up: up must not be parallel to to-from, since
	 * right would then be zero.
	 */
	static public void makeView( int data[][], int from[], int to[], int up[] )
	{
		view[0] = to[0] - from[0];
		view[1] = to[1] - from[1];
		view[2] = to[2] - from[2];
		VecMath.norm3d( view, view );
		
		// right = up × view; with view (0,0,1) and up (0,1,0) this gives (1,0,0).
		right[0] = mul(up[1] ,view[2]) - mul(up[2] ,view[1]);
		right[1] = mul(up[2] ,view[0]) - mul(up[0] ,view[2]);
		right[2] = mul(up[0] ,view[1]) - mul(up[1] ,view[0]);
		// newup = view × right, rebuilt so it is exactly perpendicular to view; the example above
		// gives (0,1,0).
		newup[0] = mul(view[1] ,right[2]) - mul(view[2] ,right[1]);
		newup[1] = mul(view[2] ,right[0]) - mul(view[0] ,right[2]);
		newup[2] = mul(view[0] ,right[1]) - mul(view[1] ,right[0]);
		VecMath.norm3d( right, right );
		VecMath.norm3d( newup, newup );
		makeView( data, from, right, newup, view );
	}
	/**
	 * The basis vectors go in as columns, so a row vector times the matrix yields its coordinates
	 * along right, up and view.
	 */
	static public void makeView( int out_view[][], int from[], int right[], int up[], int view[] )
	{
		out_view[0][0] = right[0];
		out_view[1][0] = right[1];
		out_view[2][0] = right[2];
		
		out_view[0][1] = up[0];
		out_view[1][1] = up[1];
		out_view[2][1] = up[2];
		
		out_view[0][2] = view[0];
		out_view[1][2] = view[1];
		out_view[2][2] = view[2];
		
		// Row 3 is minus each axis dotted with the eye, mapping the eye to the origin; view
		// (0,0,1) and from (0,0,-5) give [3][2] = 5.0.
		out_view[3][0] = -(mul(right[0] , from[0]) + mul(right[1] , from[1]) + mul(right[2] , from[2]));
		out_view[3][1] = -(mul(up[0] , from[0]) + mul(up[1] , from[1]) + mul(up[2] , from[2]));
		out_view[3][2] = -(mul(view[0] , from[0]) + mul(view[1] , from[1]) + mul(view[2] , from[2]));
		
		out_view[0][3] = 0;
		out_view[1][3] = 0;
		out_view[2][3] = 0;
		out_view[3][3] = (1<<16);
	}
	/**
	 * Perspective matrix for row vectors; depth ends in column 2 and w in column 3.
	 */
	public static void makeProjection( int data[][],
									  final int near_plane,
									  final int far_plane, final int fov, final int aspect )
	{
		int fov_horiz = fov;
		// fov times 0.5 (0x8000), in the same angle units as sinLut.
		final int half_fov = mul(fov_horiz, 0x8000);
		final int s = FixedPoint.sinLut( half_fov );
		final int c = FixedPoint.sinLut( half_fov + 0x400000 );
		
		// w = cos/sin of the half angle, found by inverting tan in 16.16; fov 0x400000 gives half
		// angle 0x200000, equal sine and cosine, and w = 1.0; a zero sine or cosine throws
		// ArithmeticException.
		final int w = (int)((1L<<32L) / (int)(((long)s<<16)/c));
		// Vertical scale is the horizontal one times aspect.
		final int h = mul(aspect, w);
		// Q = far/(far - near), positive for near < far. With -Q*near in row 3, depth becomes Q*(z
		// - near) before the divide, and the 1.0 at [2][3] copies z into w.
		final int Q = (int)(((long)far_plane<<16L)/(far_plane-near_plane));
		
		data[ 0 ][ 0] = w;
		data[ 0 ][ 1 ] = 0;
		data[ 0 ][ 2 ] = 0;
		data[ 0 ][ 3 ] = 0;
		
		data[ 1 ] [0] = 0;
		data[ 1 ] [1] = h;
		data[ 1 ]  [2]= 0;
		data[ 1 ] [3] = 0;
		
		data[ 2 ] [0] = 0;
		data[ 2 ] [1] = 0;
		data[ 2 ]  [2]= Q;
		data[ 2 ] [3] = (1<<16);
		
		data[ 3 ] [0] = 0;
		data[ 3 ] [1] = 0;
		data[ 3 ]  [2]= -mul(Q,near_plane);
		data[ 3 ] [3] = 0;
	}
	/**
	 * Reads camera transforms from a resource and returns the number of cameras declared in its
	 * header.
	 */
	static public int loadCameras( String filename, int z_offset, int unit_scale )
	{
		int c;
		InputStream inputstream = Application.openResourceAsStream( filename );
		if( inputstream == null ) assertFailure( "Assertion Failure: inputstream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/Software3D.java[390]" );
		DataInputStream datain = new DataInputStream( inputstream );
		if( datain == null ) assertFailure( "Assertion Failure: datain != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/Software3D.java[394]" );
		
		int num_cams = 0;
		try
		{
			// Format is a count, then per camera twelve ints (four rows of three) and one FOV int.
			num_cams = datain.readInt();
			loadedCameraMatrix = new int[num_cams][4][3];
			loadedCameraFOV = new int[num_cams];
			loadedCameraNearClip = new int[num_cams];
			loadedCameraFarClip = new int[num_cams];
			for( c=0; c<num_cams; c++ )
			{
				for( int j=0; j<4; j++ )
				{
					for( int i=0; i<3; i++ )
					{
						loadedCameraMatrix[c][j][i] = datain.readInt();
						// Only row 3, the translation, is scaled by unit_scale, and z_offset is
						// added after scaling to the Z translation.
						if( j==3 ) loadedCameraMatrix[c][j][i] = mul(loadedCameraMatrix[c][j][i], unit_scale);
						if( j==3 && i==2 ) loadedCameraMatrix[c][j][i] = loadedCameraMatrix[c][j][i] + z_offset;
					}
				}
				loadedCameraFOV[c] = (int)(datain.readInt());
			}
		}
		catch( Exception err )
		{
			// On a read failure the arrays stay partly filled and the declared count is still
			// returned; a null stream fails here at the first read, giving 0.
			Log.i( "HungryShark", "\n\n*******************************************************\nError reading camera data: "+filename+
				  " e:"+err+"\n*******************************************************\n\n" );
		}
		try
		{
			datain.close();
		}
		catch( Exception err )
		{
		}
		// Closing errors are ignored; the count returned may exceed the cameras actually read.
		return num_cams;
	}
	/**
	 * Drops the arrays so callers must run loadCameras again before reading them.
	 */
	public static void releaseCameras()
	{
		loadedCameraMatrix = null;
		loadedCameraFOV = null;
		loadedCameraNearClip = null;
		loadedCameraFarClip = null;
	}
	/**
	 * Filled by loadCameras and indexed by camera number.
	 */
	public static int loadedCameraMatrix[][][];
	public static int loadedCameraFOV[];
	public static int loadedCameraNearClip[];
	public static int loadedCameraFarClip[];
	
	/**
	 * Projects a point (object-space if a world transform is set) into outpos as 16.16 screen x,
	 * screen y, depth over w, and 1/w; returns true when depth is not negative.
	 */
	static public boolean project( int outpos[], int pos[] )
	{
		setMulVec4Fast( outpos, pos, matrixCompositeFast );
	
		// 1/w in 16.16; w is the eye-space depth, so a point in the eye plane (w == 0) throws
		// ArithmeticException.
		int fRHW = (int) ((1L << 32) / outpos[3]);
		
		// x/w = 0 maps to halfWidth pixels, +1 to the viewport's left edge and -1 to its right;
		// multiplying by the plain int halfWidth keeps 16.16.
		outpos[0] = mul(outpos[0],-fRHW) + (1<<16);
		outpos[0] = (outpos[0]*halfWidth)+fp_viewport_x0;
		
		outpos[1] = mul(outpos[1],-fRHW) + (1<<16);
		outpos[1] = (outpos[1]*halfHeight)+fp_viewport_y0;
		 
		// Depth over w is Q*(1 - near/z), which is 0 at the near distance and nears Q far away.
		outpos[2] = mul(outpos[2],fRHW);
		
		outpos[3] = fRHW;
		
		// Negative depth means the point lies nearer than the projection's near distance.
		return outpos[2] >= 0;
	}
	
	/**
	 * Offsets are whole pixels, shifted into 16.16 and added to the existing origin.
	 */
	static public void translate( int tx, int ty )
	{
		fp_viewport_x0 += tx<<16;
		fp_viewport_y0 += ty<<16;
	}
	/**
	 * Resets the origin instead of adding to it, unlike translate.
	 */
	static public void setViewport( int x0, int y0, int w, int h )
	{
		renderWidth = w;
		renderHeight = h;
		halfWidth = renderWidth >> 1;
		halfHeight = renderHeight >> 1;
		fp_viewport_x0 = x0<<16;
		fp_viewport_y0 = y0<<16;
	}
 
	/**
	 * Clips the segment against nearPlane and projects into p[0] and p[1]; returns 2 when they
	 * hold a drawable segment, 0 when both ends are clipped.
	 */
	static public int clipProjectLine( int p[][], int v0[], int v1[] )
	{
		vdist[0] = nearPlane.getDistFromPlane( v0 );
		vdist[1] = nearPlane.getDistFromPlane( v1 );
		
		int count = 0;
		int i;
		for( i=0; i<2; i++ )
		{
			// Distances below clipMinZ count as clipped, so the case number is how many endpoints
			// fall behind.
			if( vdist[i] < clipMinZ ) count ++; 
		}
		switch( count )
		{
			case 2:
				return 0;
			case 1:
				// Works on copies so the caller's vertices are never moved by clipping.
				for( i = 0; i < 3; i++ )
				{
					vert[0][i] = v0[i];
					vert[1][i] = v1[i];
				}
				for( i=0; i<2; i++ )
				{
					int a = i;
					int b = (1-a);
					// The loop runs from the kept endpoint toward the clipped one.
					if( vdist[i] < clipMinZ ) continue;
					
					vAB[0] = vert[b][0] - vert[a][0];
					vAB[1] = vert[b][1] - vert[a][1];
					vAB[2] = vert[b][2] - vert[a][2];
					VecMath.norm3d( vAB, vAB );
					
					// Distance along the unit direction from the kept endpoint to where the
					// segment crosses the plane.
					int d_b = nearPlane.intersection( vert[a], vAB );
					// Stopping 1.0 short of the crossing keeps the new endpoint on the kept side;
					// for a unit normal, a kept end at 5.0 moving straight toward the plane gives
					// t 5.0, then 4.0, and the new end sits at distance 1.0.
					d_b -= (1<<16);
					vert[b][0] = vert[a][0] + mul(vAB[0],d_b);
					vert[b][1] = vert[a][1] + mul(vAB[1],d_b); 
					vert[b][2] = vert[a][2] + mul(vAB[2],d_b);
					
					project( p[0], vert[a] );
					project( p[1], vert[b] ); 
					return 2;
				}
				break;
			case 0:
				project( p[0], v0 );
				project( p[1], v1 );
				return 2;
		}
		return 0;
	}
	
	/**
	 * Clips the triangle against the near plane and projects the result into the shared p array.
	 * It returns how many points p holds: 0 when all three vertices lie closer than clipMinZ, 3
	 * for a triangle, or 4 for a quad p[0..3] that callers split into (p0,p1,p2) and (p3,p0,p2).
	 */
	static public int clipProjectTriangle( int v0[], int v1[], int v2[] )
	{
		// Works like clipProjectLine but with three vertices and results left in the shared p
		// array.
		vdist[0] = nearPlane.getDistFromPlane( v0 );
		vdist[1] = nearPlane.getDistFromPlane( v1 );
		vdist[2] = nearPlane.getDistFromPlane( v2 );
		
		int count = 0;
		int i;
		for( i=0; i<3; i++ ) { if( vdist[i] < clipMinZ ) count ++; }
		switch( count )
		{
			case 3:
				return 0;
			case 0:
				project( p[0], v0 );
				project( p[1], v1 );
				project( p[2], v2 );
				return 3;
			case 1:
				// One vertex is behind, so the result is a quad: the two edges from it are cut and
				// the kept vertices b and c stay.
				for( i = 0; i < 3; i++ )
				{
					vert[0][i] = v0[i];
					vert[1][i] = v1[i];
					vert[2][i] = v2[i];
				}
				for( i=0; i<3; i++ )
				{
					int a = i;
					int b = (a+1)%3;
					int c = (a+2)%3;
					// Here a is the clipped vertex.
					if( vdist[i] >= clipMinZ ) continue;
					
					vAB[0] = vert[b][0] - vert[a][0];
					vAB[1] = vert[b][1] - vert[a][1];
					vAB[2] = vert[b][2] - vert[a][2];
					vAC[0] = vert[c][0] - vert[a][0];
					vAC[1] = vert[c][1] - vert[a][1];
					vAC[2] = vert[c][2] - vert[a][2];
					VecMath.norm3d( vAB, vAB );
					VecMath.norm3d( vAC, vAC );
					
					int d_b = nearPlane.intersection( vert[a], vAB );
					int d_c = nearPlane.intersection( vert[a], vAC );
					// Adding 1.0 pushes each cut point past the crossing into the kept side; a
					// vertex at -3.0 moving straight toward the plane gives t 3.0, then 4.0,
					// landing at 1.0.
					d_b += (1<<16);
					d_c += (1<<16);
					vAB[0] = vert[a][0] + mul(vAB[0],d_b);
					vAB[1] = vert[a][1] + mul(vAB[1],d_b); 
					vAB[2] = vert[a][2] + mul(vAB[2],d_b);
					vAC[0] = vert[a][0] + mul(vAC[0],d_c);
					vAC[1] = vert[a][1] + mul(vAC[1],d_c); 
					vAC[2] = vert[a][2] + mul(vAC[2],d_c);
					
					// Order AB-cut, b, c, AC-cut keeps the winding and lets callers split the quad
					// as (p0,p1,p2) and (p3,p0,p2).
					project( p[0], vAB );
					project( p[1], vert[b] ); 
					project( p[2], vert[c] );
					project( p[3], vAC );
					return 4;
				}
				// fall through to the two-clipped case
			case 2:
				for( i = 0; i < 3; i++ )
				{
					vert[0][i] = v0[i];
					vert[1][i] = v1[i];
					vert[2][i] = v2[i];
				}
				for( i=0; i<3; i++ )
				{
					int a = i;
					int b = (a+1)%3;
					int c = (a+2)%3;
					// Here a is the single kept vertex, and b and c are pulled toward it to 1.0
					// short of each crossing.
					if( vdist[i] < clipMinZ ) continue;
					
					
					vAB[0] = vert[b][0] - vert[a][0];
					vAB[1] = vert[b][1] - vert[a][1];
					vAB[2] = vert[b][2] - vert[a][2];
					vAC[0] = vert[c][0] - vert[a][0];
					vAC[1] = vert[c][1] - vert[a][1];
					vAC[2] = vert[c][2] - vert[a][2];
					VecMath.norm3d( vAB, vAB );
					VecMath.norm3d( vAC, vAC );
					
					int d_b = nearPlane.intersection( vert[a], vAB );
					int d_c = nearPlane.intersection( vert[a], vAC );
					d_b -= (1<<16);
					d_c -= (1<<16);
					vert[b][0] = vert[a][0] + mul(vAB[0],d_b);
					vert[b][1] = vert[a][1] + mul(vAB[1],d_b); 
					vert[b][2] = vert[a][2] + mul(vAB[2],d_b);
					vert[c][0] = vert[a][0] + mul(vAC[0],d_c);
					vert[c][1] = vert[a][1] + mul(vAC[1],d_c); 
					vert[c][2] = vert[a][2] + mul(vAC[2],d_c);
					
					project( p[0], vert[a] );
					project( p[1], vert[b] ); 
					project( p[2], vert[c] );
					return 3;
				}
				break;
		}
		return 0;
	}
	/**
	 * Shared scratch: p keeps the last projected points and is also rewritten by drawPoint3D and
	 * drawLine3D.
	 */
	static private int vdist[] = new int[3];
	static private int vert[][] = new int[3][3];
	static private int p[][] = new int[4][4];
	static private int near_dist[] = new int[2];
	/**
	 * Draws only when at least one endpoint lies inside the render area, so a line crossing it
	 * with both ends outside is skipped.
	 */
	static public void drawScreenClippedLine(Graphics g, int x0, int y0, int x1, int y1 )
	{
		if( ((x0 >=0 && x0 < renderWidth) && (y0 >=0 && y0 < renderHeight)) ||
		   ((x1 >=0 && x1 < renderWidth) && (y1 >=0 && y1 < renderHeight)) )
		{
			g.drawLine( x0,y0,x1,y1 );
		}
	}
	/**
	 * Same endpoint test as drawScreenClippedLine, applied to three corners.
	 */
	static public void drawScreenClippedTri(Graphics g, int x0, int y0, int x1, int y1, int x2, int y2 )
	{
		if( ((x0 >=0 && x0 < renderWidth) && (y0 >=0 && y0 < renderHeight)) ||
		   ((x1 >=0 && x1 < renderWidth) && (y1 >=0 && y1 < renderHeight)) ||
		   ((x2 >=0 && x2 < renderWidth) && (y2 >=0 && y2 < renderHeight)) )
		{
			GfxUtils.drawTriangle( g, x0,y0,x1,y1,x2,y2 );
		}
	}
	/**
	 * Draws a dot at the projected point plus a circle whose radius shrinks with depth.
	 */
	static public void drawPoint3D( Graphics g, int pt[], int fp_size )
	{
		project( p[0], pt );
		GfxUtils.drawPoint( g, fixToInt(p[0][0]), fixToInt(p[0][1]) );

		// Radius = fp_size * (1 - depth), clamped between 2.0 and 16.0 pixels; fp_size 8.0 at
		// depth 0.5 gives 4 pixels.
		int r = mul(fp_size, (1<<16)-p[0][2]);
		if( r < (1<<17) ) r = (1<<17); else if( r > (1<<20) ) r = (1<<20);
		GfxUtils.drawCircle( g, fixToInt(p[0][0]), fixToInt(p[0][1]), fixToInt(r), 12 );
	}
	/**
	 * Draws the polyline through points start to end-1 without clipping: a segment appears only
	 * when both ends lie beyond clipMinZ.
	 */
	static public void drawLine3D( Graphics g, int line_pts[][], int start, int end )
	{
		// end is clamped to [start, length] and then start to [0, end-1]; start 5 with end 3
		// becomes start 4, end 5, one point and no segment.
		if( end < start )
		{
			end = start;
		}
		else if( end > line_pts.length )
		{
			end = line_pts.length;
		}
		if( start < 0 )
		{
			start = 0;
		}
		else if( start > end-1 )
		{
			start = end-1;
		}
		// p[db] receives the current point and p[1-db] keeps the previous one.
		int db = 0;
		for( int i=start; i<end; i++ )
		{
			project( p[db], line_pts[i] );
			near_dist[db] = nearPlane.getDistFromPlane( line_pts[i] );
			
			// The test is strict, so a point exactly at clipMinZ drops both of its segments.
			if( i > start && near_dist[db] > clipMinZ && near_dist[1-db] > clipMinZ )
			{
				g.drawLine( fixToInt(p[db][0]), fixToInt(p[db][1]), fixToInt(p[1-db][0]), fixToInt(p[1-db][1]) );
				// Drawn again one pixel to the right to give the line a width of two pixels.
				g.drawLine( fixToInt(p[db][0])+1, fixToInt(p[db][1]), fixToInt(p[1-db][0])+1, fixToInt(p[1-db][1]) );
			}
			// Copies the current point into the other slot before swapping, so after the swap it
			// serves as the previous point.
			p[1-db][0] = p[db][0];
			p[1-db][1] = p[db][1];
			near_dist[1-db] = near_dist[db];
			db = 1-db;
		}
	}
	/**
	 * Treats line_idx as a strip: each consecutive pair of indices is one segment, clipped and
	 * then drawn twice a pixel apart.
	 */
	static public void drawIndexedLine3D( Graphics g, int line_pts[][], short line_idx[] )
	{
		for( int i=1; i<line_idx.length; i++ )
		{
			switch( clipProjectLine( p, line_pts[line_idx[i-1]], line_pts[line_idx[i]] ))
			{
				case 2:
					drawScreenClippedLine( g, fixToInt(p[0][0]), fixToInt(p[0][1]), fixToInt(p[1][0]), fixToInt(p[1][1]) );
					drawScreenClippedLine( g, fixToInt(p[0][0])-1, fixToInt(p[0][1]), fixToInt(p[1][0])-1, fixToInt(p[1][1]) );
					break;
			}
		}
	}
	/**
	 * Treats line_idx as triangles in groups of three, so its length must be a multiple of three.
	 */
	static public void drawIndexedTri3D( Graphics g, int line_pts[][], short line_idx[] )
	{
		int verts = 0;
		int a,b,c;
		for( int i=0; i<line_idx.length; i+=3 )
		{
			// Out-of-range indices are only logged here; the clamping below keeps the array
			// accesses in bounds.
			if( line_idx[i+0] >= line_pts.length ) assertFailure( "Assertion Failure: line_idx[i+0]<line_pts.length\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/Software3D.java[791]" );
			if( line_idx[i+1] >= line_pts.length ) assertFailure( "Assertion Failure: line_idx[i+1]<line_pts.length\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/Software3D.java[792]" );
			if( line_idx[i+2] >= line_pts.length ) assertFailure( "Assertion Failure: line_idx[i+2]<line_pts.length\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gfx/Software3D.java[793]" );
			
			// Negative indices become 0 and large ones the last point, so a bad index draws a
			// distorted triangle instead of throwing.
			if( line_idx[i+0] < 0 ) a = 0;	else if( line_idx[i+0] > line_pts.length-1 ) a = line_pts.length-1; else	a = line_idx[i+0];
			if( line_idx[i+1] < 0 ) b = 0;	else if( line_idx[i+1] > line_pts.length-1 ) b = line_pts.length-1; else	b = line_idx[i+1];
			if( line_idx[i+2] < 0 ) c = 0;	else if( line_idx[i+2] > line_pts.length-1 ) c = line_pts.length-1; else	c = line_idx[i+2];
			verts = clipProjectTriangle( line_pts[a], line_pts[b], line_pts[c] );
			// Fully clipped triangles return 0 and are skipped.
			if( verts < 3 ) continue;
			drawScreenClippedTri(g, fixToInt(p[0][0]), fixToInt(p[0][1]),
								 fixToInt(p[1][0]), fixToInt(p[1][1]),
								 fixToInt(p[2][0]), fixToInt(p[2][1]) );
			// A clipped quad comes back as four points; its second half is (p3,p0,p2).
			switch( verts )
			{
				case 4:
					drawScreenClippedTri(g, fixToInt(p[3][0]), fixToInt(p[3][1]),
										 fixToInt(p[0][0]), fixToInt(p[0][1]),
										 fixToInt(p[2][0]), fixToInt(p[2][1]) );
					break;
			}
		}
	}
	
}
