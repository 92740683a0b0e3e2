package com.dorbeno.j2me.lib.util;

// Xorshift pseudo-random generator

public class Rand
{
	private int state = 0x2545F491;

	public void setSeed(int seed)
	{
		// Xorshift sticks at zero, so a zero seed is replaced.
		state = (seed != 0) ? seed : 0x2545F491;
	}

	/**
	 * Next value, non-negative (31 bits), with every bit random.
	 */
	public int val()
	{
		state ^= state << 13;
		state ^= state >>> 17;
		state ^= state << 5;
		return state >>> 1;
	}
}
