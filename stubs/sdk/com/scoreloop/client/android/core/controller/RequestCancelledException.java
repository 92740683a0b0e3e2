// Stand-in for the Scoreloop SDK's RequestCancelledException: the failure of a cancelled request; the stand-in never cancels, so never raises it.
package com.scoreloop.client.android.core.controller;

public class RequestCancelledException extends Exception
{
	private static final long serialVersionUID = 1L;
}
