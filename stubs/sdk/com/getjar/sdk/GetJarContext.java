// Stand-in for the GetJar SDK's GetJarContext: what createContext hands back; there is no GetJar service here, so it holds nothing.
package com.getjar.sdk;

public class GetJarContext
{
	GetJarContext()
	{
	}
}
