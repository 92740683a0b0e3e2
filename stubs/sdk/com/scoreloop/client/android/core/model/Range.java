// Stand-in for the Scoreloop SDK's Range: the game modes a Client plays (first mode and count).
package com.scoreloop.client.android.core.model;

public class Range
{
	final int location;
	final int length;

	public Range(int location, int length)
	{
		this.location = location;
		this.length = length;
	}
}
