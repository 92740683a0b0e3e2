package com.dorbeno.j2me.game;

/**
 * One row of a HiscoreTable: points, time in seconds and the player's name.
 */
class Score
{
	public int points;
	public int time;
	/**
	 * Never null, so a table that was not filled with default names can still be shown.
	 */
	public String name = "";

	public Score(int _points, int _time)
	{
		points = _points;
		time = _time;
	}

	/**
	 * Orders the highest score first: positive when this score belongs below the other one.
	 */
	public int compareTo(Score other)
	{
		if (points < other.points)
		{
			return 1;
		}
		return (points > other.points) ? -1 : 0;
	}
}
