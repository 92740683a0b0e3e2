// Stand-in for the GetJar SDK's CloseResponse: the rewards page was closed; Serializable so a test can put it in the result Bundle.
package com.getjar.sdk.response;

import java.io.Serializable;

public class CloseResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	public CloseResponse()
	{
	}
}
