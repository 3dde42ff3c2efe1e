/*
 * Wraps a RennetecAdView as an ad that needs no network load: doLoad starts a 30-second reload
 * thread tied to the first configured engine and reports success at once.
 */
package rennetec.ads.offline;

import rennetec.ads.AdEngine;
import rennetec.ads.SpaceAd;
import rennetec.ads.SpaceAds;
import rennetec.ads.rennetec.RennetecAdView;

public class OfflineAd extends SpaceAd {
	
	private RennetecAdView rennetecAdView;
	

	public OfflineAd(RennetecAdView view) {
		this.view = view;
		this.rennetecAdView = view;
	}

	@Override
	public void onDispose() {
		rennetecAdView.dispose();
	}

	@Override
	public void doLoad() {
		AdEngine mainEngine = SpaceAds.instance.config.getEngines().get(0);
		reloadThread = new ReloadThread(30*1000,mainEngine);
		reloadThread.start();
		success();
	}

}
