/*
 * Provides 16.16 fixed-point maths, where 65536 is 1.0. It covers table-driven sine and arcsine,
 * two square-root methods, linear interpolation, parsing and printing, and bit-mask helpers.
 * startup must run first, after Application's instance and resource package are set, because it
 * fills sinlut and asinlut from the math.bin resource that sinLut and asinLut index. Angles use
 * 256 units per full circle, so 64<<16 is a quarter turn. unitTest logs sine, cosine, square-root
 * and arcsine results with their round-trip errors and times the two square-root methods.
 */
package com.dorbeno.j2me.lib.sys;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FixedPoint
{
	public static int[] sinlut = null;
	public static int[] asinlut = null;
	
	/**
	 * Maps the 0..0.75 sine range onto table indices 0..64: 49152 (0.75) times 85.33333 gives
	 * 64.0.
	 */
	private static final int asinLutLowIndexScalar = stringToFP("85.33333");
	
	public static final void startup()
	{
		InputStream inputstream = Application.openResourceAsStream("/math.bin");
		if ( inputstream == null )
		{
			Log.i(Application.TAG, "Assertion Failure: inputstream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/sys/FixedPoint.java[32]");
			try { throw new Exception(); }
			catch (Exception e) { e.printStackTrace(); }
		}
		DataInputStream datain = new DataInputStream( inputstream );
		if ( datain == null )
		{
			Log.i(Application.TAG, "Assertion Failure: datain != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/sys/FixedPoint.java[36]");
			try { throw new Exception(); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		try 
		{
			// Data is big-endian, as DataInputStream reads it: a short count followed by that many
			// ints for sine, then two short counts whose combined ints form the arcsine table, low
			// range first.
			short sinsize = datain.readShort();
			sinlut = new int[sinsize];			
			
			for ( int i=0; i<sinsize; i++ )
				sinlut[i] = datain.readInt();
					
			short asinsize = datain.readShort(),
			      asinsize2= datain.readShort();
			asinlut = new int[asinsize + asinsize2]; 
			for ( int i=0; i<asinsize + asinsize2; i++ )
				asinlut[i] = datain.readInt();
		}
		catch(IOException e)
		{
			Log.i(Application.TAG, "\n\n*******************************************************\nError reading math.bin!\n*******************************************************\n\n");
		}
		finally
		{
			if ( inputstream != null )
			{
				try { inputstream.close(); }
				catch (IOException e) { }
			}
		}
	}
	
    // LINEAR INTERPOLATION (LERP)
	public static final int linearInterpolate( int t/* interpolator*/, int t0, int t1 )
    {
    	// t is the fraction between t0 and t1, clamped to 0..1.0; for example t=32768, t0=0,
    	// t1=10<<16 gives 5<<16.
    	if ( t < 0 )
    		t = 0;
    	else if ( t > 65536 )
    		t = 65536;
    	
    	int a = t1-t0;
    	// fixed-point multiply, rounding toward zero
    	return t0 + ((((a ^ t) & 0x8000000) != 0) ? -(int)(((long)-a*t)>>16) : (int)(((long)a*t)>>16));
    }

	public static final int sinLut( int fp_angle )
	{
		// A negative angle is only logged; the masking below still wraps it into 0..255.
		if ( fp_angle < 0 )
		{
			Log.i(Application.TAG, "Assertion Failure: fp_angle>=0\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/sys/FixedPoint.java[114]");
			try { throw new Exception(); }
			catch (Exception e) { e.printStackTrace(); }
		}
		// The integer part, masked to 0..255, picks the table entry, and the fraction weights it
		// against the next entry, so the table needs an entry at index 256. For example, 64<<16
		// gives angle 64 and frac 0, which is exactly sinlut[64]; adding 64<<16 to an angle gives
		// its cosine, as unitTest does.
		int   angle = (fp_angle>>16) & 0xff;
		int fp_frac = fp_angle & 0xffff;
		int inv_frac = 65536-fp_frac;
		return ((((sinlut[angle] ^ inv_frac) & 0x8000000) != 0) ? -(int)(((long)-sinlut[angle]*inv_frac)>>16) : (int)(((long)sinlut[angle]*inv_frac)>>16))
			+ ((((sinlut[angle+1] ^ fp_frac) & 0x8000000) != 0) ? -(int)(((long)-sinlut[angle+1]*fp_frac)>>16) : (int)(((long)sinlut[angle+1]*fp_frac)>>16));	
	}
	
	public static final int asinLut( int fp_sin )
	{
		int fp_asin;
		int fp_index;
		int lowOffset = 0;
		boolean neg = false;
		
		if ( fp_sin < 0 )
		{
			neg = true;
			fp_sin = -fp_sin;
		}
				
		if ( fp_sin < 49152 )
		{
			// Below 0.75 the index grows by 85.33 per unit of sine, so 0.5 (32768) gives index
			// 42.67.
			fp_index = (int)(((long)fp_sin*asinLutLowIndexScalar)>>16);
		}
		else
		{
			// Above 0.75 the steeper part gets 768 table steps per unit: 1.0 gives
			// (65536-49152)*768 = 192<<16, the end of the upper range.
			fp_index = (fp_sin - 49152) * 768;
			// Offset the indices by 65 on the table to account for the low range
			lowOffset = 65; 
		}
		
		// Inputs at or beyond 1.0 return a quarter turn without reading the table.
		if ( fp_index >= (192<<16) )
			fp_asin = (64<<16); // pi/2, with 256 units per full circle
		else
		{
			int   index = (fp_index < 0) ? -(-fp_index>>16) : (fp_index>>16); 
			int frac = fp_index & 0xffff;
			int inv_frac = 65536-frac;
			// lo and hi are blended as in sinLut: lo is weighted by 1-frac and hi by frac.
			int lo = asinlut[lowOffset+index];
			int hi = asinlut[lowOffset+index+1];
			fp_asin = ((((lo ^ inv_frac) & 0x8000000) != 0) ? -(int)(((long)-lo*inv_frac)>>16) : (int)(((long)lo*inv_frac)>>16))
				+ ((((hi ^ frac) & 0x8000000) != 0) ? -(int)(((long)-hi*frac)>>16) : (int)(((long)hi*frac)>>16));
		}
		
		// Arcsine is odd, so a negative input returns the negated result.
		if ( neg )
			fp_asin = -fp_asin;
		
		return fp_asin;
	}	
	
	// SQUARE ROOT (using division in 8 iterations)
	public static final int sqrt_div( int fp )
	{
		// Newton's iteration s = (s + fp/s)/2 in fixed point, starting from (fp+1.0)/2. For 4.0
		// the guesses run 2.5, 2.05, about 2.0006, closing on 2.0.
		int s = (fp+(1<<16))>>1;
		for ( int i=0; i<8; i++ )
		{
		  // fp is widened to long before the 16-bit shift, so the dividend keeps its fixed-point
		  // scale without overflowing.
		  s = ((s + (int)((((long)fp)<<16)/s)))>>1;
		}
		return s;
	}
	
	public static final int sqrt_bits( int M )
	{
		// delta starts at the larger of 1.0 and M, so the first trial can reach the root of values
		// above 1.0; it then halves each pass until it reaches zero.
		int delta = 65536;
		if ( delta < M )
			delta = M;
		int root = 0;
		
		do
		{
			// (2*root + delta)*delta is how much the square grows when root becomes root+delta,
			// and M keeps what is left of the input. For M=4.0, delta 4.0 would add 16.0 and is
			// skipped, then delta 2.0 adds exactly 4.0, leaving M=0 and root=2.0.
			int A = ((root<<1)+delta);
			long B = A*(long)delta; // overflows int
			long C = (B>>16);
			if ( C <= M )
			{
				M -= C;
				root += delta;
			}
			
			delta = delta >> 1;
		}
		while (delta != 0) ;

		return root;
	}
	
	public static final int sqrt_bits( long M )
	{
		// Same bit-by-bit method as the int version, but every step is done in long, so the
		// squared terms of larger inputs do not overflow; the root is narrowed to int on return.
		long delta = 65536;
		if ( delta < M )
			delta = M;
		long root = 0;
		
		do
		{
			long A = ((root<<1)+delta);
			long B = A*delta;
			long C = (B>>16);
			if ( C <= M )
			{
				M -= C;
				root += delta;
			}
			
			delta = (delta >> 1);
		}
		while (delta != 0) ;

		return (int)root;
	}
	
	public static final String toString_fp( int fp )
	{
		boolean neg = (fp < 0);
		if ( neg ) fp = -fp;

		// The 16-bit fraction becomes five decimal digits, truncated: 1.5 (0x18000) gives
		// 32768*100000>>16 = 50000, printed as '1.50000'.
		long fr = (((long)(fp & 0xffff))*100000)>>16;

		String leadingZeros;
		// Zero padding keeps small fractions in place: 1/65536 gives fr 1 and prints '0.00001'.
		if ( fr < 10 )
			leadingZeros = "0000";
		else if ( fr < 100 )
			leadingZeros = "000";
		else if ( fr < 1000 )
			leadingZeros = "00";
		else if ( fr < 10000 )
			leadingZeros = "0";
		else
			leadingZeros = "";
		
		return (neg?"-":"") + (fp>>16) + "." + leadingZeros + fr;
	}
	
    public static final int stringToFP( String str )
    {
        long num=0;
        int div=0;
        boolean negative = false;
        
        // Digits accumulate into num, and after a '.' div gains one factor of ten per digit, so
        // '2.5' ends with num 25 and div 10 and returns (25<<16)/10 = 163840. Characters other
        // than digits, '.' and '-' are ignored, and the format errors below are only logged.
        for ( int i=0; i<str.length(); i++ )
        {
            char c = str.charAt(i);
            
            if ( c == '.' )
            {
                if (div != 0)
                    Log.i(Application.TAG, "\n\n*******************************************************\nFixedPoint.stringToFP() - " + str + " BAD NUMBER FORMAT: found 2+ decimal points\n*******************************************************\n\n");
                
                div = 1;
            }            
            else if ( c == '-' )
            {
                if ( negative || num != 0 )
                    Log.i(Application.TAG, "\n\n*******************************************************\nFixedPoint.stringToFP() - " + str + " BAD NUMBER FORMAT: found 2+ minus signs or minus sign not at start of number\n*******************************************************\n\n");
                
                negative = true;
            }            
            else if ( c >= '0' && c <= '9' )
            {
                num *= 10;
                div *= 10;
                num += (c-'0');  
            }
        }
        
        if ( negative )
            num *= -1;
        
        int res;
        
        // div stays 1 when nothing follows the point (for example '5.'), so such inputs take the
        // whole-number path.
        if ( div > 1 )
            res = (int)((((long)(int)num) << 16)/div);
        else if ( (int)num < 0 )
        	res = (-((int)num) << 16) * -1;
        else
        	res = ((int) num) << 16;
        
        return res;
    }
    
	public static String maskToString( int mask, int start )
	{
		String ret = "";
		
		// Bits are written from start-1 down to 0, with a space after each bit whose index is a
		// multiple of 8: mask 5 with start 4 gives '0101 '.
		for ( int i=start-1;i>=0;i-- )
		{
			if ( ((1<<i)&mask) != 0 )
				ret = ret.concat("1");
			else
				ret = ret.concat("0");
			
			if ( (i&7) == 0 )
				ret = ret.concat(" ");
		}
		
		return ret;
	}
	
	// 'start' is the first bit considered
	// (e.g. to get all, start = -1)
	// returns INDEX of next set bit
	// returns -1 if none can be found
	public static int getNextSetBit( int mask, int start )
	{
		if ( mask == 0 || start == 31 )
			return -1;
		
		// The search begins one bit above start; start 31 has no bits above it, hence the early
		// return.
		start += 1;
				
		int startnibble = start >>2;
		if ( start >= 32 || start < 0 )
			Log.i(Application.TAG, "Assertion Failure: start < 32 && start >= 0 with msg: " + start + " is out of range\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/sys/FixedPoint.java[250]");
		
		// Nibbles with no set bits are skipped whole, and within the starting nibble only bits
		// from start upward count. For example, mask 0x12 with start 1 scans bits 2 and 3 of
		// nibble 0, then finds bit 4.
		for ( int nibble=startnibble; nibble<8; nibble++ )
		{						
			if ( (mask & (0xf<<(nibble<<2))) != 0 )
			{
				int firstbit = 0;
				
				if ( startnibble == nibble )
					firstbit = start & 3;
				
				for ( int bit=firstbit; bit<4; bit++ )
				{
					int index = (nibble<<2) + bit;
					if ( ((1<<index) & mask) != 0 )
						return index;
				}
				
			}
		}
		
		return -1;
	}
	
	// Either input actual bit to start at or pass in -1 for the last bit
	// returns INDEX of next set bit
	// returns -1 if none can be found
	public static int getPrevSetBit( int mask, int start )
	{
		if ( mask == 0 || start == 0 )
			return -1;
		
		// The search starts one bit below start, or at bit 31 for -1; start 0 has nothing below
		// it, hence the early return.
		start = (start == -1 )?31:(start-1);
		if ( start >= 32 || start < 0 )
			Log.i(Application.TAG, "Assertion Failure: start < 32 && start >= 0 with msg: " + start + " is out of range\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/sys/FixedPoint.java[271]");
		int startnibble = start >>2;
		
		// For example, mask 0x12 with start 4 begins at bit 3 and returns 1, since bits 3 and 2
		// are clear.
		for ( int nibble=startnibble; nibble>=0; nibble-- )
		{						
			if ( (mask & (0xf<<(nibble<<2))) != 0 )
			{
				int lastbit = 3;
				
				if ( startnibble == nibble )
					lastbit = start & 3;
				
				for ( int bit=lastbit; bit>=0; bit-- )
				{
					int index = (nibble<<2) + bit;
					if ( ((1<<index) & mask) != 0 )
						return index;
				}
			}
		}
		
		return -1;
	}	
	
	// Counts the set bits (population count)
	public static int getBitCount( int v ) 
	{
		// Each step sums neighbouring counts, first in 2-bit fields, then 4-bit fields, then
		// bytes; the multiply adds all four byte counts into the top byte, which the shift
		// returns. For 0xFF the bytes hold 8,0,0,0, giving 8.
		v = v - ((v >> 1) & 0x55555555);
		v = (v & 0x33333333) + ((v >> 2) & 0x33333333);
		return ((v + (v >> 4) & 0xF0F0F0F) * 0x1010101) >> 24;
	}		
	
	public static final void unitTest()
	{
		// About 1/11 in fixed point, so each sine and cosine sweep logs roughly 11 samples per
		// angle unit across the 256-unit circle.
		int inc = stringToFP("0.0909091");
		
		for ( int i=0; i<FixedPoint.stringToFP("256"); i+=inc )
			Log.i(Application.TAG, "sin(" + FixedPoint.toString_fp(i) + ")=" + FixedPoint.toString_fp(FixedPoint.sinLut( i )));
		for ( int i=0; i<FixedPoint.stringToFP("256"); i+=inc )
			Log.i(Application.TAG, "cos(" + FixedPoint.toString_fp(i) + ")=" + FixedPoint.toString_fp(FixedPoint.sinLut( FixedPoint.stringToFP("64") + i)));
		
		for ( int i=1; i<65536; i<<=1 )
		{			
			int sqrt = FixedPoint.sqrt_bits( FixedPoint.stringToFP("" + i) );
			Log.i(Application.TAG, "sqrt(" + i + ")=" + FixedPoint.toString_fp( sqrt ));
		}
		
		inc = stringToFP("0.0909091");
		int maxerr = 0;
		
		// Squares each root back and records the largest shortfall between input and root squared
		// over 0..5.
		for ( int i=inc; i/65536<5; i+=inc )
		{
			int sqrt = FixedPoint.sqrt_bits( i );
			int roundthru = (int)(((long)sqrt*sqrt)>>16);
			int err = i-roundthru;
			if ( err > maxerr )
				maxerr = err;
			Log.i(Application.TAG, "sqrt(" + FixedPoint.toString_fp(i) + ")=" + FixedPoint.toString_fp(sqrt) + " err:"+FixedPoint.toString_fp(err));			
		}

		Log.i(Application.TAG, "-- sqrt max err = " + toString_fp(maxerr));
		
		inc = stringToFP("0.3333333");
		
		// Both loops use the same inputs, so the two timings compare sqrt_bits and sqrt_div over
		// the same number of calls.
		long start_bits = System.currentTimeMillis();
		int num_tests = 0;
		
		for ( int i=inc; i/65536<16384; i+=inc )
		{
			FixedPoint.sqrt_bits(i);
			num_tests += 1;
		}
		long end_bits = System.currentTimeMillis();
		
		long start_div = System.currentTimeMillis();
		for ( int i=inc; i/65536<16384; i+=inc )
		{
			FixedPoint.sqrt_div(i);
		}
		long end_div = System.currentTimeMillis();
		
		System.out.println("SQRT timings: " + num_tests + " iterations.");
		System.out.println("sqrt_bits = " + (end_bits-start_bits) + "ms");
		System.out.println("sqrt_div= " + (end_div-start_div) + "ms");
		
		inc = 58;
		maxerr = 0;
		
		for ( int i=-65536; i<=65536; i+=inc )
		{
			int asin = FixedPoint.asinLut( i );
			// Negative arcsine results are folded into the non-negative range before sinLut, which
			// logs negative angles.
			while ( asin < 0 )
				asin += 16777217;
			while ( asin > 16777216 )
				asin -= 16777217;
			int roundthru = FixedPoint.sinLut(asin);
			int err = i - roundthru;			
			if ( Math.abs(err) > maxerr )
				maxerr = err<0?-err:err;
			Log.i(Application.TAG, "asin(" + FixedPoint.toString_fp(i) + ")=" + FixedPoint.toString_fp(asin) + " err:"+FixedPoint.toString_fp(err));			
		}
		
		Log.i(Application.TAG, "-------");
		
		inc = FixedPoint.stringToFP("0.00002");
		
		// A finer sweep from 0.995 to 1.0 checks the steep upper range, where the table uses 768
		// steps per unit; maxerr carries over, so the final log gives the largest error from both
		// sweeps.
		for ( int i=FixedPoint.stringToFP("0.995"); i<=65536; i+=inc )
		{
			int asin = FixedPoint.asinLut( i );
			while ( asin < 0 )
				asin += 16777217;
			while ( asin > 16777216 )
				asin -= 16777217;
			int roundthru = FixedPoint.sinLut(asin);
			int err = i - roundthru;			
			if ( Math.abs(err) > maxerr )
				maxerr = err>0?err:-err;
			Log.i(Application.TAG, "asin(" + FixedPoint.toString_fp(i) + ")=" + FixedPoint.toString_fp(asin) + " err:"+FixedPoint.toString_fp(err));			
		}
		
		Log.i(Application.TAG, "-- asin max err = " + toString_fp(maxerr));
	}
}
