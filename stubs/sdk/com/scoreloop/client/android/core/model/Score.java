// Stand-in for the Scoreloop SDK's Score: a result (minor result, mode) the game submits, or a ranked row of a leaderboard.
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score
{
	private Double result;
	private Double minorResult = 0.0;
	private Integer mode = 0;
	private Integer rank;
	private User user;

	/** The context map is accepted and ignored; the game passes null. */
	public Score(Double result, Map<String, Object> context)
	{
		this.result = result != null ? result : 0.0;
	}

	public void setMinorResult(Double minorResult)
	{
		this.minorResult = minorResult != null ? minorResult : 0.0;
	}

	public void setMode(Integer mode)
	{
		this.mode = mode != null ? mode : 0;
	}

	public Double getResult()
	{
		return result;
	}

	public Double getMinorResult()
	{
		return minorResult;
	}

	/** Set on the rows ScoresController.getScores() returns (1 = top); null on a score the game made. */
	public Integer getRank()
	{
		return rank;
	}

	/** Set on leaderboard rows; null on a score the game made. */
	public User getUser()
	{
		return user;
	}

	static Score row(User user, double result, double minorResult, int mode, int rank)
	{
		Score score = new Score(result, null);
		score.minorResult = minorResult;
		score.mode = mode;
		score.rank = rank;
		score.user = user;
		return score;
	}

	double resultValue()
	{
		return result;
	}

	double minorResultValue()
	{
		return minorResult;
	}

	int modeValue()
	{
		return mode;
	}
}
