// Stand-in for the Scoreloop scores service itself: one in-memory server per process that keeps users and scores and answers the controllers; it also holds the test-only hooks.
package com.scoreloop.client.android.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The controllers call the public methods below on the main thread, from the Handler messages
 * that answer their requests. The game never calls this class; tests use reset, addUserWithScore
 * and setFailing. There are no canned rows: other players exist only where a test adds them.
 */
public final class ScoreServer
{
	/** Answers of submitUser. */
	public static final int eUserOk				= 0;
	public static final int eUserNameTaken		= 1;
	public static final int eUserEmailInvalid	= 2;
	public static final int eUserEmailTaken		= 3;

	private static final long cDayMillis = 24L * 60 * 60 * 1000;
	/** Every user lives in the same country, so the country list holds the same rows as the global one. */
	private static final String cCountry = "GB";
	private static final Pattern cEmailForm = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final String cOtherPrefix = "other-";

	private static class Account
	{
		String identifier;
		String login;
		String email;
		String country = cCountry;
	}

	private static class Entry
	{
		Account account;
		double result;
		double minorResult;
		int mode;
		long time;
		long order;
	}

	/** Best result first; ties go to the earlier score. */
	private static final Comparator<Entry> cRanking = new Comparator<Entry>()
	{
		@Override
		public int compare(Entry a, Entry b)
		{
			if (a.result != b.result)
			{
				return a.result > b.result ? -1 : 1;
			}
			if (a.time != b.time)
			{
				return a.time < b.time ? -1 : 1;
			}
			return Long.compare(a.order, b.order);
		}
	};

	private static final List<Account> accounts = new ArrayList<Account>();
	private static final List<Entry> entries = new ArrayList<Entry>();
	/** Default login of each local user ever made, by identifier; kept across reset. */
	private static final Map<String, String> localDefaults = new HashMap<String, String>();
	private static boolean failing = false;
	private static int epoch = 1;
	private static int localUsers = 0;
	private static int otherUsers = 0;
	private static long entryOrder = 0;

	private ScoreServer()
	{
	}

	// ----------------------------------------------------------------- //
	// TEST-ONLY HOOKS (the game never calls these)
	// ----------------------------------------------------------------- //

	/** Forgets every user and score, turns the failure switch off and de-authenticates every Session. */
	public static synchronized void reset()
	{
		accounts.clear();
		entries.clear();
		failing = false;
		epoch++;
		otherUsers = 0;
	}

	/**
	 * Adds another player with one score submitted ageMillis ago. A second call with the same
	 * login (case-insensitive) adds the score to the player the earlier call made. Returns the
	 * player's identifier.
	 */
	public static synchronized String addUserWithScore(String login, String email, double result,
			double minorResult, int mode, long ageMillis)
	{
		Account account = null;
		for (Account a : accounts)
		{
			if (a.identifier.startsWith(cOtherPrefix) && a.login != null && a.login.equalsIgnoreCase(login))
			{
				account = a;
			}
		}
		if (account == null)
		{
			otherUsers++;
			account = new Account();
			account.identifier = cOtherPrefix + otherUsers;
			account.login = login;
			account.email = email;
			accounts.add(account);
		}
		addEntry(account, result, minorResult, mode, System.currentTimeMillis() - ageMillis);
		return account.identifier;
	}

	/** While on, every request ends in requestControllerDidFail with an Exception. */
	public static synchronized void setFailing(boolean fail)
	{
		failing = fail;
	}

	// ----------------------------------------------------------------- //
	// CALLED BY THE CONTROLLERS
	// ----------------------------------------------------------------- //

	public static synchronized boolean isFailing()
	{
		return failing;
	}

	/** Stores the score for the session's user and authenticates the session. */
	public static synchronized void submitScore(Session session, Score score)
	{
		addEntry(account(session.getUser()), score.resultValue(), score.minorResultValue(), score.modeValue(),
				System.currentTimeMillis());
		session.authenticatedEpoch = epoch;
	}

	/**
	 * Checks the login and e-mail sent for the session's user and, when both pass, commits them and
	 * authenticates the session. A null or empty login keeps the committed one; a null or empty
	 * e-mail is accepted and commits no e-mail.
	 */
	public static synchronized int submitUser(Session session, String login, String email)
	{
		Account self = account(session.getUser());
		String newLogin = (login == null || login.length() == 0) ? self.login : login;
		String newEmail = (email == null || email.length() == 0) ? null : email;
		for (Account a : accounts)
		{
			if (a != self && a.login != null && a.login.equalsIgnoreCase(newLogin))
			{
				return eUserNameTaken;
			}
		}
		if (newEmail != null && !cEmailForm.matcher(newEmail).matches())
		{
			return eUserEmailInvalid;
		}
		for (Account a : accounts)
		{
			if (newEmail != null && a != self && newEmail.equalsIgnoreCase(a.email))
			{
				return eUserEmailTaken;
			}
		}
		self.login = newLogin;
		self.email = newEmail;
		session.authenticatedEpoch = epoch;
		return eUserOk;
	}

	/**
	 * The whole leaderboard of one mode and list: each user's best score, highest first, rank set
	 * from 1, showing the committed login. Authenticates the session.
	 */
	public static synchronized List<Score> leaderboard(Session session, SearchList list, int mode)
	{
		Account self = account(session.getUser());
		long now = System.currentTimeMillis();
		Map<Account, Entry> best = new LinkedHashMap<Account, Entry>();
		for (Entry e : entries)
		{
			if (e.mode != mode)
			{
				continue;
			}
			if (list.kind == SearchList.eTwentyFourHour && now - e.time >= cDayMillis)
			{
				continue;
			}
			if (list.kind == SearchList.eUserCountry && !e.account.country.equals(self.country))
			{
				continue;
			}
			Entry old = best.get(e.account);
			if (old == null || cRanking.compare(e, old) < 0)
			{
				best.put(e.account, e);
			}
		}
		List<Entry> ranked = new ArrayList<Entry>(best.values());
		Collections.sort(ranked, cRanking);
		List<Score> rows = new ArrayList<Score>();
		for (int i = 0; i < ranked.size(); i++)
		{
			Entry e = ranked.get(i);
			User user = new User(e.account.identifier, e.account.login, null);
			rows.add(Score.row(user, e.result, e.minorResult, e.mode, i + 1));
		}
		session.authenticatedEpoch = epoch;
		return rows;
	}

	// ----------------------------------------------------------------- //
	// MODEL SIDE
	// ----------------------------------------------------------------- //

	static synchronized User newLocalUser()
	{
		localUsers++;
		String identifier = "local-" + localUsers;
		String login = "Player" + (1000 + localUsers);
		localDefaults.put(identifier, login);
		return new User(identifier, login, null);
	}

	static synchronized boolean isAuthenticated(Session session)
	{
		return session.authenticatedEpoch == epoch;
	}

	/** The server's record of a local user, made on its first request (again after reset) with the default login and no e-mail. */
	private static Account account(User user)
	{
		for (Account a : accounts)
		{
			if (a.identifier.equals(user.getIdentifier()))
			{
				return a;
			}
		}
		Account account = new Account();
		account.identifier = user.getIdentifier();
		account.login = localDefaults.get(account.identifier);
		if (account.login == null)
		{
			account.login = user.getLogin();
		}
		accounts.add(account);
		return account;
	}

	private static void addEntry(Account account, double result, double minorResult, int mode, long time)
	{
		Entry entry = new Entry();
		entry.account = account;
		entry.result = result;
		entry.minorResult = minorResult;
		entry.mode = mode;
		entry.time = time;
		entry.order = entryOrder++;
		entries.add(entry);
	}
}
