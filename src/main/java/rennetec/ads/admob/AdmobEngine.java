package rennetec.ads.admob;

import rennetec.ads.AdEngine;
import rennetec.ads.SpaceAd;
import rennetec.ads.SpaceAds;

/**
 * Ad engine for AdMob.
 *
 */
public class AdmobEngine extends AdEngine {

	protected String admobId;
	private volatile SpaceAdAdmob _ad;
	private int _maxW, _maxH;

	/**
	 * Create a new Admob Engine
	 * @param admobId AdMob ad unit ID
	 */
	public AdmobEngine(String admobId) {
		this.admobId = admobId;
		providerId = "A";
	}

	@Override
	public SpaceAd createAd(final int maxWidth,final int maxHeight) {
		// Cleared first so the loop below waits for the new view rather than returning one from an
		// earlier call.
		_ad = null;
		_maxW = maxWidth;
		_maxH = maxHeight;
		// The ad view has to be created on the UI thread; wait until it exists
		SpaceAds.instance.activity.runOnUiThread(new Runnable() {
			public void run() {
				_ad = new SpaceAdAdmob(admobId, _maxW, _maxH);
			}
		});
		// Polls every millisecond; _ad is volatile so the UI thread's write is seen here.
		while (_ad == null) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt(); //cancelled: no ad from this engine
				return null;
			}
		}
		return _ad;
	}

}
