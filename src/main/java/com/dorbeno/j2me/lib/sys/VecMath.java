/*
 * Vector helpers for 16.16 fixed-point int arrays. Each length, normalize and distance routine
 * turns the int components into floats, does the math in float with Math.sqrt, and packs the float
 * back into 16.16 with the same sign-split expression. Vectors are plain int arrays read at
 * indices 0..1 or 0..2. Matrices are flat arrays of 9 or 16 entries that the toString helpers
 * print row by row through FixedPoint.toString_fp. The squared-length and squared-distance
 * routines log and print a stack trace when the result passes 32767, then return it anyway, and
 * unitTest drives norm3d and norm2d over a vector that doubles at each step.
 */
package com.dorbeno.j2me.lib.sys;

import android.util.Log;

public class VecMath {
  // toString helpers (for debugging)
  public final static String toString_v2(int[] vec)
  {
    return ("[" + FixedPoint.toString_fp(vec[0]) + "," + FixedPoint.toString_fp(vec[1]) + "]");
  }
  
  public final static String toString_v3(int[] vec)
  {
    return ("[" + FixedPoint.toString_fp(vec[0]) + "," + FixedPoint.toString_fp(vec[1]) + "," + FixedPoint.toString_fp(vec[2]) + "]");
  }
  
  public final static String toString_m33(int[] mat)
  {
    String str = new String();
    // i steps by 3, so each pass prints one row of the flat row-major array: i=0 covers entries
    // 0-2, i=3 covers 3-5 and i=6 covers 6-8, and each row ends with a newline.
    for (int i = 0; i < 9; i += 3)
      str = str + "[" + FixedPoint.toString_fp(mat[i + 0]) + "," + FixedPoint.toString_fp(mat[i + 1]) + "," + FixedPoint.toString_fp(mat[i + 2]) + "]\n";
    return str;
  }
  
  public final static String toString_m44(int[] mat)
  {
    String str = new String();
    // Same row-by-row walk for a flat 4x4 array, stepping i by 4 over entries 0-15.
    for (int i = 0; i < 16; i += 4)
      str = str + "[" + FixedPoint.toString_fp(mat[i + 0]) + "," + FixedPoint.toString_fp(mat[i + 1]) + "," + FixedPoint.toString_fp(mat[i + 2]) + "," + FixedPoint.toString_fp(mat[i + 3]) + "]\n";
    return str;
  }
  
  // Determine the length of a 3D vector
  public final static int len3d(int[] in)
  {
    // 16.16 fixed point to float
    float x = in[0] * 1.5258789e-05F;
    float y = in[1] * 1.5258789e-05F;
    float z = in[2] * 1.5258789e-05F;
    // The return puts the whole part into the upper 16 bits and ORs the fraction times 65536 into
    // the low bits, so 1.5 becomes 1<<16 | 32768 = 98304. A negative value converts its magnitude
    // and then negates, so -1.5 gives -98304. The result only fits while the length stays below
    // 32768.
    float len = (float) Math.sqrt(x*x + y*y + z*z);
    // float back to 16.16 fixed point
    return len < 0.0F ? -((int) -len << 16 | (int) ((-len - (int) -len) * 65536.0F))
        : (int) len << 16 | (int) ((len - (int) len) * 65536.0F);
  }

  // Normalize a 3D vector
  public final static int norm3d(int[] out, int[] in)
  {
    // Writes the unit vector into out and returns the original length, both in 16.16. out and in
    // may be the same array, because every component is read into a float before any write.
    float x = in[0] * 1.5258789e-05F;
    float y = in[1] * 1.5258789e-05F;
    float z = in[2] * 1.5258789e-05F;
    
    float len2 = x*x + y*y + z*z;
    // Near-zero vectors yield zeros and a zero return instead of a division by a tiny length. For
    // example, raw (256,-256,128) is about (0.0039,-0.0039,0.002) with a squared length near
    // 3.4e-5, so it is zeroed. Doubled to (512,-512,256) it reaches about 1.4e-4 and is
    // normalized.
    if (len2 < 0.00010681152F)
    {
      out[0] = out[1] = out[2] = 0;
      return 0;
    }
    
    float len = (float) Math.sqrt(len2);
    
    // One reciprocal followed by three multiplies replaces three divisions.
    float oolen = 1.0F / len;
    x *= oolen;
    y *= oolen;
    z *= oolen;
    
    // After scaling, each component lies in -1..1, so the whole part is 0 or 1 and the fraction
    // fills the low 16 bits; 0.6 becomes 0.6*65536 truncated, which is 39321.
    out[0] = x < 0.0F ? -((int) -x << 16 | (int) ((-x - (int) -x) * 65536.0F))
        : (int) x << 16 | (int) ((x - (int) x) * 65536.0F);
    out[1] = y < 0.0F ? -((int) -y << 16 | (int) ((-y - (int) -y) * 65536.0F))
        : (int) y << 16 | (int) ((y - (int) y) * 65536.0F);
    out[2] = z < 0.0F ? -((int) -z << 16 | (int) ((-z - (int) -z) * 65536.0F))
        : (int) z << 16 | (int) ((z - (int) z) * 65536.0F);
    
    // Returns the length measured before normalizing: for (3,4,0) that is 5<<16 = 327680, while
    // out holds about (0.6,0.8,0) as 39321 and 52428.
    return len < 0.0F ? -((int) -len << 16 | (int) ((-len - (int) -len) * 65536.0F))
        : (int) len << 16 | (int) ((len - (int) len) * 65536.0F);
  }

  // Determine the length of a 2D vector
  public final static int len2d(int[] in)
  {
    float x = in[0] * 1.5258789e-05F;
    float y = in[1] * 1.5258789e-05F;
    // Same packing as len3d using only x and y; any third array entry is ignored.
    float len = (float) Math.sqrt(x*x + y*y);
    return len < 0.0F ? -((int) -len << 16 | (int) ((-len - (int) -len) * 65536.0F))
        : (int) len << 16 | (int) ((len - (int) len) * 65536.0F);
  }
  
  // Normalize a 2D vector
  public final static int norm2d(int[] out, int[] in)
  {
    // Two-component form of norm3d with the same near-zero cutoff; only out[0] and out[1] are read
    // and written.
    float x = in[0] * 1.5258789e-05F;
    float y = in[1] * 1.5258789e-05F;
    
    float len2 = x*x + y*y;
    if (len2 < 0.00010681152F)
    {
      out[0] = out[1] = 0;
      return 0;
    }
    
    float len = (float) Math.sqrt(len2);
    
    float oolen = 1.0F / len;
    x *= oolen;
    y *= oolen;
    
    out[0] = x < 0.0F ? -((int) -x << 16 | (int) ((-x - (int) -x) * 65536.0F))
        : (int) x << 16 | (int) ((x - (int) x) * 65536.0F);
    out[1] = y < 0.0F ? -((int) -y << 16 | (int) ((-y - (int) -y) * 65536.0F))
        : (int) y << 16 | (int) ((y - (int) y) * 65536.0F);
    
    return len < 0.0F ? -((int) -len << 16 | (int) ((-len - (int) -len) * 65536.0F))
        : (int) len << 16 | (int) ((len - (int) len) * 65536.0F);
  }

  // Determine the squared length of a 3D vector
  public final static int lensq3d(int[] a)
  {
    float x = a[0] * 1.5258789e-05F;
    float y = a[1] * 1.5258789e-05F;
    float z = a[2] * 1.5258789e-05F;
    float len2 = x*x + y*y + z*z;
  
    // A 16.16 int holds a whole part of at most 32767, so larger squared lengths cannot be packed.
    // The check only logs, and the value is still converted below.
    if (len2 > 32767.0f) {
      Log.i("HungryShark", "\n\n*******************************************************\nFP_LENSQ_3D: input out of range!\n*******************************************************\n\n");
      // Throwing and catching at once puts a stack trace of the calling path in the log without
      // leaving the method.
      try {
        throw new Exception();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    return len2 < 0.0F ? -((int) -len2 << 16 | (int) ((-len2 - (int) -len2) * 65536.0F))
        : (int) len2 << 16 | (int) ((len2 - (int) len2) * 65536.0F);
  }
  
  // Determine the squared length of a 2D vector
  public final static int lensq2d(int[] a)
  {
    float x = a[0] * 1.5258789e-05F;
    float y = a[1] * 1.5258789e-05F;
    float len2 = x*x + y*y;
  
    if (len2 > 32767.0f) {
      Log.i("HungryShark", "\n\n*******************************************************\nFP_LENSQ_2D: input out of range!\n*******************************************************\n\n");
      try {
        throw new Exception();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    return len2 < 0.0F ? -((int) -len2 << 16 | (int) ((-len2 - (int) -len2) * 65536.0F))
        : (int) len2 << 16 | (int) ((len2 - (int) len2) * 65536.0F);
  }
  
  // Determine the squared distance between two 3D points
  public final static int distsq3d(int[] a, int[] b)
  {
    // The difference is taken on the raw 16.16 ints before scaling, since a difference of two
    // 16.16 values is itself 16.16.
    float x = (a[0] - b[0]) * 1.5258789e-05F;
    float y = (a[1] - b[1]) * 1.5258789e-05F;
    float z = (a[2] - b[2]) * 1.5258789e-05F;
    
    float len2 = x*x + y*y + z*z;
  
    if (len2 > 32767.0f) {
      Log.i("HungryShark", "\n\n*******************************************************\nFP_DISTSQ_3D: input out of range!\n*******************************************************\n\n");
      try {
        throw new Exception();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    return len2 < 0.0F ? -((int) -len2 << 16 | (int) ((-len2 - (int) -len2) * 65536.0F))
        : (int) len2 << 16 | (int) ((len2 - (int) len2) * 65536.0F);
  }
  
  // Determine the squared distance between two 2D points
  public final static int distsq2d(int[] a, int[] b)
  {
    float x = (a[0] - b[0]) * 1.5258789e-05F;
    float y = (a[1] - b[1]) * 1.5258789e-05F;
    
    float len2 = x*x + y*y;
  
    // Same out-of-range report as the 3D form; execution continues and the packed value is
    // returned.
    if (len2 > 32767.0f) {
      Log.i("HungryShark", "\n\n*******************************************************\nFP_DISTSQ_2D: input out of range!\n*******************************************************\n\n");
      try {
        throw new Exception();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    return len2 < 0.0F ? -((int) -len2 << 16 | (int) ((-len2 - (int) -len2) * 65536.0F))
        : (int) len2 << 16 | (int) ((len2 - (int) len2) * 65536.0F);
  }
  
  // Determine the distance between two 3D points
  public final static int dist3d(int[] a, int[] b)
  {
    float x = (a[0] - b[0]) * 1.5258789e-05F;
    float y = (a[1] - b[1]) * 1.5258789e-05F;
    float z = (a[2] - b[2]) * 1.5258789e-05F;
    // Unlike the squared forms there is no range check here; the packed result holds only for
    // distances below 32768.
    float len = (float) Math.sqrt(x*x + y*y + z*z);
    return len < 0.0F ? -((int) -len << 16 | (int) ((-len - (int) -len) * 65536.0F))
        : (int) len << 16 | (int) ((len - (int) len) * 65536.0F);
  }
  
  // Determine the distance between two 2D points
  public final static int dist2d(int[] a, int[] b)
  {
    float x = (a[0] - b[0]) * 1.5258789e-05F;
    float y = (a[1] - b[1]) * 1.5258789e-05F;
    float len = (float) Math.sqrt(x*x + y*y);
    return len < 0.0F ? -((int) -len << 16 | (int) ((-len - (int) -len) * 65536.0F))
        : (int) len << 16 | (int) ((len - (int) len) * 65536.0F);
  }
 
  /**
   * Logs the norm3d and norm2d results for a vector that starts at raw (256,-256,128) or
   * (256,-256) and doubles 22 times across 23 passes. The first pass falls under the near-zero
   * cutoff and logs zeros, and later passes log the unit direction. The last logged 3D vector is
   * (16384,-16384,8192) in real units, with length 24576.
   */
  public final static void unitTest()
  {
    Log.i("HungryShark", "------------------------------------------------------------");
    Log.i("HungryShark", "VecMath::unitTest()");
    Log.i("HungryShark", ""); 

    int[] vec3  = new int[]{ 256, -256, 128 };
    int[] norm3 = new int[]{ 0, 0, 0 };
    int iter = 0;
    while (iter < 23)
    {
      int len = VecMath.norm3d(norm3, vec3);
      Log.i("HungryShark", "vec3=" + VecMath.toString_v3(vec3) + " |vec3|=" + FixedPoint.toString_fp(len) + " => " + VecMath.toString_v3(norm3));
      // scale each component by 2.0 in fixed point
      vec3[0] = ((vec3[0] ^ 0x20000) & 0x8000000) != 0 ? -(int) (-vec3[0] * 131072L >> 16)
          : (int) (vec3[0] * 131072L >> 16);
      // 131072 is 2.0 in 16.16, and the product is shifted right 16, so each component doubles:
      // 256*131072 = 33554432, and >>16 gives 512. The long multiply keeps that intermediate out
      // of int overflow.
      vec3[1] = ((vec3[1] ^ 0x20000) & 0x8000000) != 0 ? -(int) (-vec3[1] * 131072L >> 16)
          : (int) (vec3[1] * 131072L >> 16);
      vec3[2] = ((vec3[2] ^ 0x20000) & 0x8000000) != 0 ? -(int) (-vec3[2] * 131072L >> 16)
          : (int) (vec3[2] * 131072L >> 16);
      ++iter;
    }
    
    int[] vec2  = new int[]{ 256, -256 };
    int[] norm2 = new int[]{ 0, 0 };
    iter = 0;
    while (iter < 23)
    {
      int len = VecMath.norm2d(norm2, vec2);
      Log.i("HungryShark", "vec2=" + VecMath.toString_v2(vec2) + " |vec2|=" + FixedPoint.toString_fp(len) + " => " + VecMath.toString_v2(norm2));
      vec2[0] = ((vec2[0] ^ 0x20000) & 0x8000000) != 0 ? -(int) (-vec2[0] * 131072L >> 16)
          : (int) (vec2[0] * 131072L >> 16);
      vec2[1] = ((vec2[1] ^ 0x20000) & 0x8000000) != 0 ? -(int) (-vec2[1] * 131072L >> 16)
          : (int) (vec2[1] * 131072L >> 16);
      ++iter;
    }
    
    Log.i("HungryShark", "------------------------------------------------------------");
    Log.i("HungryShark", "");    
  }
}
