/*
 * Wraps an AdMob banner as a SpaceAd. The constructor picks a banner size that fits the given
 * pixel bounds, builds the AdView on the shared activity and exposes it through the inherited view
 * field. doLoad attaches a listener that reports load success or failure to the base class, then
 * requests an ad on the UI thread. onDispose destroys the view on that thread and nulls it, and
 * the queued load checks for that.
 */
package rennetec.ads.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import rennetec.ads.SpaceAd;
import rennetec.ads.SpaceAds;

public class SpaceAdAdmob extends SpaceAd {
	protected String admobId;
	protected AdView adView;
	
	/**
	 * Read only in the constructor, so changing it affects only views built afterwards.
	 */
	public static boolean useSmartBanner = false;

	public SpaceAdAdmob(String admobId,int maxWidth,int maxHeight) {
		this.admobId = admobId;
		AdSize adSize = getAdSizeByPixelSize(maxWidth,maxHeight);

		adView = new AdView(SpaceAds.instance.activity);
		adView.setAdSize(adSize);
		adView.setAdUnitId(admobId);

		view = adView;
	}
    /**
     * Tries sizes from largest down: leaderboard if both its pixel width and height fit, then full
     * banner, otherwise the plain banner even if it does not fit. The smart-banner flag overrides
     * all of these.
     */
    private AdSize getAdSizeByPixelSize(int width, int height) {
    	if (useSmartBanner)
    		return AdSize.SMART_BANNER;
    	else
	    	if (AdSize.LEADERBOARD.getHeightInPixels(SpaceAds.instance.activity)<=height && AdSize.LEADERBOARD.getWidthInPixels(SpaceAds.instance.activity)<=width ) 
	    		return AdSize.LEADERBOARD; 
	    	else
		    	if (AdSize.FULL_BANNER.getHeightInPixels(SpaceAds.instance.activity)<=height && AdSize.FULL_BANNER.getWidthInPixels(SpaceAds.instance.activity)<=width )
		    		return AdSize.FULL_BANNER;
	    	else
	    		return AdSize.BANNER;
    }

	@Override
	public void onDispose() {
		if (adView != null) {
			SpaceAds.instance.activity.runOnUiThread(new Runnable() {
				public void run() {
					// Checked again inside run because more than one dispose may be queued before
					// either runs.
					if (adView != null) adView.destroy();
					adView = null;
				}
			});
		}
	}

	@Override
	public void doLoad() {

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				fail();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				success();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});

		SpaceAds.instance.activity.runOnUiThread(new Runnable() {
			public void run() {
				AdRequest.Builder b = new AdRequest.Builder();

				AdRequest adRequest = b.build();
				if (adView != null) adView.loadAd(adRequest);	// null once the ad was disposed
			}
		});
	}

}
