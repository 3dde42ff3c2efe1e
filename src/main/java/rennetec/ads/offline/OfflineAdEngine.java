/*
 * Builds a two-item rotating ad from locally held texts. createAd delegates to createDefault,
 * which first hands off to the first successful engine when the network is up and that engine is
 * not an offline one. Otherwise it builds a view whose two items each slide in from the top and
 * both open clickUrl on click. reconfigure replaces the texts used by later createAd calls.
 */
package rennetec.ads.offline;

import android.view.ViewGroup;

import rennetec.ads.AdEngine;
import rennetec.ads.R;
import rennetec.ads.SpaceAd;
import rennetec.ads.SpaceAds;
import rennetec.ads.rennetec.AdCom;
import rennetec.ads.rennetec.RennetecAdView;
import rennetec.ads.rennetec.RennetecAdViewAnimatorTranslate;
import rennetec.ads.rennetec.RennetecAdViewItem;

public class OfflineAdEngine extends AdEngine {

	protected String headline1;
	protected String text1;
	protected String headline2;
	protected String text2;
	protected String textClick;
	protected String clickUrl;

	/**
	 * Defaults used until reconfigure is called; a null headline2 is replaced by the app name when
	 * the view is first built.
	 */
	public OfflineAdEngine() {
		headline1 = "Thanks for using!";
		text1 = "Sample Studio";
		headline2 = null;
		text2 = "";
		textClick = "Sample Studio";
		clickUrl = "http://www.samplestudio.example";
		providerId = "O";
	}

	/**
	 * Reconfigure OfflineEngine
	 * 
	 * @param headline1 Text 1 headline
	 * @param text1 Text 1 content
	 * @param headline2 Text 2 headline
	 * @param text2 Text 2 content
	 * @param textClick Text if clicked
	 * @param clickUrl URL if clicked
	 */
	public void reconfigure(String headline1, String text1, String headline2, String text2, String textClick, String clickUrl) {
		
		this.headline1 = headline1;
		this.text1 = text1;
		this.headline2 = headline2;
		this.text2 = text2;
		this.textClick = textClick;
		this.clickUrl = clickUrl;
	}

	protected SpaceAd createDefault(int maxWidth, int maxHeight) {
		// If any engine other than offline has worked before, use that one
		if (AdCom.getInstance().isNetworkAvailable()) {
			AdEngine firstSucessfulAdEngine = SpaceAds.instance.getFirstSucessfulAdEngine();
			// The instanceof check keeps an offline engine from being chosen, since its createAd
			// would come straight back into createDefault and recurse.
			if (firstSucessfulAdEngine != null && !(firstSucessfulAdEngine instanceof OfflineAdEngine)) {
				return firstSucessfulAdEngine.createAd(maxWidth, maxHeight);
			}
		}

		int width, height;
		final float scale = maxWidth / 320f;

		width = maxWidth;
		// Height keeps a 320:50 ratio to width: maxWidth 640 gives scale 2 and height 100, which
		// is then lowered to maxHeight if that is smaller.
		height = (int) (50f * scale);
		height = height > maxHeight ? maxHeight : height;

		int duration;
		RennetecAdView view = new RennetecAdView(SpaceAds.instance.activity);
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));

		RennetecAdViewAnimatorTranslate a;
		RennetecAdViewItem item;
		RennetecAdViewItem item2;

		item = new RennetecAdViewItem();
		item.setDrawableIcon(SpaceAds.instance.activity.getResources().getDrawable(R.drawable.boxicon144));
		item.setText1(headline1);
		item.setText2(text1);
		item.setColorText1(0xFFFFFFFF);
		item.setColorText2(0xFFFF00AA);
		item.setColorBackground(0xFF000000);
		item.setSleepTime(10 * 1000);
		item.setTextClick(textClick);
		item.setUrl(clickUrl);

		duration = 1000;
		a = new RennetecAdViewAnimatorTranslate(view);
		a.setDirection(RennetecAdViewAnimatorTranslate.TOP);
		a.setDuration(duration);
		item.setAnimator(a);
		view.addItem(item);

		item2 = new RennetecAdViewItem();
		// Writing the app name into the field means later calls see a non-null headline2 and reuse
		// it without looking it up again.
		if (headline2 == null) {
			headline2 = SpaceAds.instance.activity.getString(R.string.app_name);
		}
		item2.setText1(headline2);
		item2.setText2(text2);
		item2.setDrawableIcon(SpaceAds.instance.activity.getResources().getDrawable(R.drawable.ic_launcher));
		item2.setColorText1(0xFFFFFFFF);
		item2.setSleepTime(10 * 1000);
		item2.setTextClick(textClick);
		item2.setUrl(clickUrl);

		item2.setColorBackground(0xFF000000);
		item2.setColorBackground2(0xFF333333);
		item2.setColorText1(0xFFFFFFFF);
		item2.setColorText2(0xFF999999);
		// Each item is given its own animator instance rather than sharing the first one.
		a = new RennetecAdViewAnimatorTranslate(view);
		a.setDirection(RennetecAdViewAnimatorTranslate.TOP);
		a.setDuration(duration);
		item2.setAnimator(a);

		view.addItem(item2);

		return new OfflineAd(view);
	}

	@Override
	public SpaceAd createAd(int maxWidth, int maxHeight) {
		return createDefault(maxWidth, maxHeight);
	}

	@Override
	protected boolean matchesOrderString(String orderStr) {
		// Exact, case-sensitive match against "Offline"; a null orderStr throws
		// NullPointerException.
		return orderStr.equals("Offline");
	}
}
