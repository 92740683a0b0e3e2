// Stand-in for the Scoreloop SDK's ScoresController: loads one page of a leaderboard (mode, search list) from the in-memory ScoreServer.
package com.scoreloop.client.android.core.controller;

import java.util.ArrayList;
import java.util.List;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.ScoreServer;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

/**
 * Pages are rangeLength rows long and start at rank 1, 1 + rangeLength, ...; a request made
 * with loadRangeAtRank starts where it is asked to. The page, its first rank and the table size
 * change when a response arrives.
 */
public class ScoresController extends RequestController
{
	private int rangeLength = 25;
	private int mode = 0;
	private SearchList searchList = SearchList.getGlobalScoreSearchList();

	private volatile List<Score> scores = new ArrayList<Score>();
	private volatile int start = 1;
	private volatile int loadedLength = 25;
	private volatile int total = 0;

	public ScoresController(Session session, RequestControllerObserver observer)
	{
		super(session, observer);
	}

	public void setRangeLength(int length)
	{
		rangeLength = Math.max(1, length);
	}

	public void setMode(Integer mode)
	{
		this.mode = mode != null ? mode : 0;
	}

	public void setSearchList(SearchList searchList)
	{
		this.searchList = searchList != null ? searchList : SearchList.getGlobalScoreSearchList();
	}

	/** Rank 1 is the top of the table. */
	public void loadRangeAtRank(int rank)
	{
		load(rank, null);
	}

	/** The page that holds the user's rank, or the first page when the user has no score in the list. */
	public void loadRangeForUser(User user)
	{
		load(1, user != null ? user.getIdentifier() : null);
	}

	public void loadNextRange()
	{
		load(start + rangeLength, null);
	}

	public void loadPreviousRange()
	{
		load(start - rangeLength, null);
	}

	public boolean hasNextRange()
	{
		return start + loadedLength - 1 < total;
	}

	public boolean hasPreviousRange()
	{
		return start > 1;
	}

	/** The last page loaded, at most rangeLength rows, each with its rank. */
	public List<Score> getScores()
	{
		return scores;
	}

	private void load(int rank, final String userIdentifier)
	{
		final int first = Math.max(1, rank);
		final int length = rangeLength;
		final int pageMode = mode;
		final SearchList list = searchList;
		send(new Request()
		{
			@Override
			public boolean perform()
			{
				List<Score> board = ScoreServer.leaderboard(session, list, pageMode);
				int pageStart = first;
				if (userIdentifier != null)
				{
					for (Score score : board)
					{
						if (score.getUser().getIdentifier().equals(userIdentifier))
						{
							pageStart = (score.getRank() - 1) / length * length + 1;
							break;
						}
					}
				}
				int from = Math.min(pageStart - 1, board.size());
				int to = Math.min(from + length, board.size());
				loadedLength = length;
				total = board.size();
				start = pageStart;
				scores = new ArrayList<Score>(board.subList(from, to));
				return true;
			}
		});
	}
}
