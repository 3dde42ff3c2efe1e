/*
 * Builds the placeholder banner ad and picks an ad type from the screen orientation. createAd
 * sizes a view to the 320 by 50 banner ratio, fills it with one "Loading Ad..." item, and wraps it
 * in a RennetecAd. getAdType lets a non -1 adTypeOverride win over the orientation check.
 */
package rennetec.ads.rennetec;

import android.content.res.Configuration;
import android.view.ViewGroup;

import rennetec.ads.AdEngine;
import rennetec.ads.R;
import rennetec.ads.SpaceAd;
import rennetec.ads.SpaceAds;

public class RennetecAdEngine extends AdEngine
{
  static public int adTypeDefault = 1;
  static public int adTypeLandscape = 2;
  /**
   * -1 means no override, so getAdType falls back to orientation.
   */
  static public int adTypeOverride = -1;

  public RennetecAdEngine()
  {
    providerId = "S";
  }
  
  @Override
  public SpaceAd createAd(final int maxW,final int maxH)
  {
    // Height keeps the 320:50 ratio of the width. For example, maxW 640 gives scale 2 and height
    // 100; if maxH is 80, the height is clamped to 80.
    float scale = (float)maxW/320.0f;
    int myw = maxW;
    int myh = (int)(50.0f*scale);
    if (myh>maxH) myh=maxH;
    
    RennetecAdView adView = new RennetecAdView(SpaceAds.instance.activity);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(myw,myh);
    adView.setLayoutParams(lp);
    
    RennetecAdViewItem item = new RennetecAdViewItem();
    item.setDrawableIcon(SpaceAds.instance.activity.getResources().getDrawable(R.drawable.boxicon144));
    item.setColorBackground(0xff060606);
    item.setText1("Loading Ad...");
    item.setColorText1(0xffff0000);
    item.setSleepTime(3000);
    adView.addItem(item);

    RennetecAd ad = new RennetecAd(adView);

    return ad;
  }
  
  static public int getAdType()
  {
    int adType;
    if (adTypeOverride!=-1)
      adType = adTypeOverride;
    else
    {
      boolean landscape = SpaceAds.instance.activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE;

      if (landscape) adType = adTypeLandscape;
      else adType = adTypeDefault;
    }
    return adType;
  }
  

}
