// Stand-in for the GetJar SDK's BlacklistedResponse: the user is barred from GetJar; Serializable so a test can put it in the result Bundle.
package com.getjar.sdk.response;

import java.io.Serializable;

public class BlacklistedResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	public BlacklistedResponse()
	{
	}
}
