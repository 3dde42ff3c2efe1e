/*
 * Rebuilds each offline ad that OfflineAdEngine creates as a RennetecAdView holding one item. The
 * item has the launcher icon, the inherited headline1 and text1 in the shared font colour on
 * black, and a 1000 ms translate animation.
 */
package galmelio.spaceadcbbad;

import rennetec.ads.R;
import rennetec.ads.SpaceAd;
import rennetec.ads.SpaceAds;
import rennetec.ads.offline.OfflineAd;
import rennetec.ads.offline.OfflineAdEngine;
import rennetec.ads.rennetec.RennetecAdView;
import rennetec.ads.rennetec.RennetecAdViewAnimatorTranslate;
import rennetec.ads.rennetec.RennetecAdViewItem;

/**
 * The app's offline ad: the texts of OfflineAdEngine, drawn in the font colour the app sets.
 */
public class MyOfflineAdEngine extends OfflineAdEngine {

	/**
	 * Shared by every engine instance and opaque white until setFontColor runs; only ads created
	 * afterwards pick up a new colour.
	 */
	private static int fontColor = 0xFFFFFFFF;

	public static void setFontColor(int color) {
		fontColor = color;
	}

	@Override
	public SpaceAd createAd(int maxWidth, int maxHeight) {
		SpaceAd ad = super.createAd(maxWidth, maxHeight);
		if (!(ad instanceof OfflineAd)) return ad;	// another engine's ad was reused

		RennetecAdView view = new RennetecAdView(SpaceAds.instance.activity);
		// The replacement view takes the layout params of the view super.createAd built, so it
		// keeps the size chosen there.
		view.setLayoutParams(ad.getView().getLayoutParams());
		RennetecAdViewItem item = new RennetecAdViewItem();
		item.setDrawableIcon(SpaceAds.instance.activity.getResources().getDrawable(R.drawable.ic_launcher));
		item.setText1(headline1);
		item.setText2(text1);
		item.setColorText1(fontColor);
		item.setColorText2(fontColor);
		item.setColorBackground(0xFF000000);
		item.setSleepTime(10 * 1000);
		item.setTextClick(textClick);
		item.setUrl(clickUrl);
		RennetecAdViewAnimatorTranslate a = new RennetecAdViewAnimatorTranslate(view);
		a.setDuration(1000);
		item.setAnimator(a);
		view.addItem(item);
		// Only the new view is wrapped, and the OfflineAd returned by super is discarded.
		return new OfflineAd(view);
	}
}
