/*
 * Placeholder ad view with a single "Loading..." item and the launcher icon, sized to the full
 * given width with a 320:50 height ratio capped at maxHeight.
 */
package rennetec.ads.offline;

import android.content.Context;
import android.view.ViewGroup;

import rennetec.ads.R;
import rennetec.ads.SpaceAds;
import rennetec.ads.rennetec.RennetecAdView;
import rennetec.ads.rennetec.RennetecAdViewItem;

public class LoadingFiller extends RennetecAdView {

	public LoadingFiller(Context context,int maxWidth, int maxHeight) {
		super(context);
		final float scale = maxWidth / 320f;
		int width = maxWidth;
		// Example: maxWidth 480 gives scale 1.5 and height 75; with maxHeight 60 the height
		// becomes 60.
		int height = (int) (50f * scale);
		height = height > maxHeight ? maxHeight : height;
		
		this.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				
		RennetecAdViewItem item;
		
		item = new RennetecAdViewItem();
		item.setDrawableIcon(SpaceAds.instance.activity.getResources().getDrawable(R.drawable.ic_launcher));
		item.setText1("Loading...");
		item.setColorBackground(0xFF060606);
		item.setColorText1(0xFFFFFFFF);
		item.setColorText2(0xFFFF00AA);
		item.setSleepTime(10000);
		item.setTextClick("Still loading...");
		this.addItem(item);
	}

}
