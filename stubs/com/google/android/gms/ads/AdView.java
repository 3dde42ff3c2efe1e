// Stand-in for Google AdMob's AdView (not on Maven Central): no ad network here, so every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	/** AdMob's error code for a request that did not reach the ad network. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
	}

	public void destroy() {
	}
}
