// Stand-in for the Scoreloop SDK's User: the local player (login and e-mail edited locally, sent by UserController) or a leaderboard row's player.
package com.scoreloop.client.android.core.model;

public class User
{
	private final String identifier;
	private String login;
	private String emailAddress;

	/** Set for the local user only; rows on a leaderboard have none. */
	Session session;

	User(String identifier, String login, String emailAddress)
	{
		this.identifier = identifier;
		this.login = login;
		this.emailAddress = emailAddress;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public String getLogin()
	{
		return login;
	}

	public void setLogin(String login)
	{
		this.login = login;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	public String getDisplayName()
	{
		return login;
	}

	public boolean isAuthenticated()
	{
		return session != null && session.isAuthenticated();
	}

	/** There is no account sign-up here: every user stays an anonymous device user, never active, passive or pending. */
	public boolean isActive()
	{
		return false;
	}

	public boolean isAnonymous()
	{
		return true;
	}

	public boolean isPassive()
	{
		return false;
	}

	public boolean isPending()
	{
		return false;
	}
}
