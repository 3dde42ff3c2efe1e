/*
 * Ties an ad to the view that draws it, asks AdCom for an ad only when the network is available
 * and fails otherwise, and on a click reports it to AdCom and opens the item's URL in a viewing
 * activity.
 */
package rennetec.ads.rennetec;

import android.content.Intent;
import android.net.Uri;

import rennetec.ads.SpaceAd;
import rennetec.ads.SpaceAds;

public class RennetecAd extends SpaceAd 
{
  public RennetecAdView rennetecAdView;
  public String adId;
  public String adRequestId;
  public int adType;
  public boolean paid;
  
  public RennetecAd(RennetecAdView view)
  {
    // Both fields point at the same view, and the view gets this ad back so that its touch
    // handling can call click.
    this.view = view;
    this.rennetecAdView = view;
    view.ad = this;
  }

  public void onDispose() 
  {
    rennetecAdView.dispose();
  }
  
  public void doLoad() 
  {
    if (AdCom.getInstance().isNetworkAvailable())
      AdCom.getInstance().requestAd(this);
    else
      fail();
  }

  public void click(RennetecAdViewItem item) 
  {
    if (item!=null && (item.url!=null || item.textClick!=null))
    {
      AdCom.getInstance().click(this);
      if (item.url!=null) // a page with a click text only has nothing to open
      {
        Uri uri = Uri.parse(item.url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        SpaceAds.instance.activity.startActivity(i);
      }
    }
  }
}
