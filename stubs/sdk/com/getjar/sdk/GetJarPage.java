// Stand-in for the GetJar SDK's GetJarPage: the rewards page for one product; showPage shows nothing and never reports a purchase.
package com.getjar.sdk;

public class GetJarPage
{
	final GetJarContext context;
	String productId;
	String productName;
	String productDescription;
	int goldCost;

	public GetJarPage(GetJarContext context)
	{
		this.context = context;
	}

	public void setProduct(String productId, String productName, String productDescription, int goldCost)
	{
		this.productId = productId;
		this.productName = productName;
		this.productDescription = productDescription;
		this.goldCost = goldCost;
	}

	/** Nothing is shown and nothing is sent to the context's receiver; only a test sends results. */
	public void showPage()
	{
	}
}
