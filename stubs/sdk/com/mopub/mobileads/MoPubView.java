// Stand-in for the MoPub SDK's MoPubView: the banner ad view of game_layout_ads; a plain View: there is no ad network here, so it keeps no setting, loads nothing, draws nothing and fires no listener.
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
	}

	public void setKeywords(String keywords)
	{
	}

	public void loadAd()
	{
	}

	public void setAutorefreshEnabled(boolean enabled)
	{
	}

	public void destroy()
	{
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener)
	{
	}

	public void setOnAdWillLoadListener(OnAdWillLoadListener listener)
	{
	}

	public void setOnAdFailedListener(OnAdFailedListener listener)
	{
	}

	public void setOnAdClosedListener(OnAdClosedListener listener)
	{
	}

	public void setOnAdClickedListener(OnAdClickedListener listener)
	{
	}

	public void setOnAdPresentedOverlayListener(OnAdPresentedOverlayListener listener)
	{
	}
}
