// Stand-in for the MoPub SDK's MoPubView: the banner ad view of game_layout_ads; a plain View that loads nothing, draws nothing and fires no listener.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MoPubView extends View
{
	public interface OnAdLoadedListener
	{
		void OnAdLoaded(MoPubView view);
	}

	public interface OnAdWillLoadListener
	{
		void OnAdWillLoad(MoPubView view, String url);
	}

	public interface OnAdFailedListener
	{
		void OnAdFailed(MoPubView view);
	}

	public interface OnAdClosedListener
	{
		void OnAdClosed(MoPubView view);
	}

	public interface OnAdClickedListener
	{
		void OnAdClicked(MoPubView view);
	}

	public interface OnAdPresentedOverlayListener
	{
		void OnAdPresentedOverlay(MoPubView view);
	}

	private String adUnitId;
	private String keywords;
	/** Last value given to setAutorefreshEnabled. */
	private boolean autorefreshEnabled = true;
	private OnAdLoadedListener onAdLoadedListener;
	private OnAdWillLoadListener onAdWillLoadListener;
	private OnAdFailedListener onAdFailedListener;
	private OnAdClosedListener onAdClosedListener;
	private OnAdClickedListener onAdClickedListener;
	private OnAdPresentedOverlayListener onAdPresentedOverlayListener;

	public MoPubView(Context context)
	{
		super(context);
	}

	public MoPubView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setKeywords(String keywords)
	{
		this.keywords = keywords;
	}

	/** There is no ad network here: nothing is loaded. */
	public void loadAd()
	{
	}

	public void setAutorefreshEnabled(boolean enabled)
	{
		autorefreshEnabled = enabled;
	}

	public void destroy()
	{
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener)
	{
		onAdLoadedListener = listener;
	}

	public void setOnAdWillLoadListener(OnAdWillLoadListener listener)
	{
		onAdWillLoadListener = listener;
	}

	public void setOnAdFailedListener(OnAdFailedListener listener)
	{
		onAdFailedListener = listener;
	}

	public void setOnAdClosedListener(OnAdClosedListener listener)
	{
		onAdClosedListener = listener;
	}

	public void setOnAdClickedListener(OnAdClickedListener listener)
	{
		onAdClickedListener = listener;
	}

	public void setOnAdPresentedOverlayListener(OnAdPresentedOverlayListener listener)
	{
		onAdPresentedOverlayListener = listener;
	}
}
