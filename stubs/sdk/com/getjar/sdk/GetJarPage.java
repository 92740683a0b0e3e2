// Stand-in for the GetJar SDK's GetJarPage: the rewards page for one product; showPage shows nothing and never reports a purchase.
package com.getjar.sdk;

public class GetJarPage
{
	public GetJarPage(GetJarContext context)
	{
	}

	public void setProduct(String productId, String productName, String productDescription, int goldCost)
	{
	}

	/** Nothing is shown and nothing is sent to the app's receiver; only a test sends results. */
	public void showPage()
	{
	}
}
