// Stand-in for the GetJar SDK's DeviceUnsupportedResponse: GetJar does not run on this device; Serializable so a test can put it in the result Bundle.
package com.getjar.sdk.response;

import java.io.Serializable;

public class DeviceUnsupportedResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	public DeviceUnsupportedResponse()
	{
	}
}
