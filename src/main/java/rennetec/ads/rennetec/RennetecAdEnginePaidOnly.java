/*
 * Creates the same placeholder ad as its parent but flags it as paid, under provider id "s".
 */
package rennetec.ads.rennetec;

import rennetec.ads.SpaceAd;

public class RennetecAdEnginePaidOnly extends RennetecAdEngine
{
  public RennetecAdEnginePaidOnly()
  {
    providerId = "s";
  }
  
  @Override
  public 
  SpaceAd createAd(final int maxW,final int maxH)
  {
    RennetecAd ad = (RennetecAd)super.createAd(maxW, maxH);
    ad.paid = true;
    return ad;
  }
  
}
