// Stand-in for the Scoreloop SDK's SearchList: which scores a leaderboard request ranks (global, last 24 hours, user's country).
package com.scoreloop.client.android.core.model;

public class SearchList
{
	static final int eGlobal = 0;
	static final int eTwentyFourHour = 1;
	static final int eUserCountry = 2;

	private static final SearchList global = new SearchList(eGlobal);
	private static final SearchList twentyFourHour = new SearchList(eTwentyFourHour);
	private static final SearchList userCountry = new SearchList(eUserCountry);

	final int kind;

	private SearchList(int kind)
	{
		this.kind = kind;
	}

	public static SearchList getGlobalScoreSearchList()
	{
		return global;
	}

	public static SearchList getTwentyFourHourScoreSearchList()
	{
		return twentyFourHour;
	}

	public static SearchList getUserCountryLocationScoreSearchList()
	{
		return userCountry;
	}
}
