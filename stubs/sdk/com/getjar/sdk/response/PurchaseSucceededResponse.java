// Stand-in for the GetJar SDK's PurchaseSucceededResponse: the product a purchase was for; Serializable so a test can put it in the result Bundle.
package com.getjar.sdk.response;

import java.io.Serializable;

public class PurchaseSucceededResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String productId;
	private final String productName;

	public PurchaseSucceededResponse(String productId, String productName)
	{
		this.productId = productId;
		this.productName = productName;
	}

	public String getProductId()
	{
		return productId;
	}

	public String getProductName()
	{
		return productName;
	}
}
