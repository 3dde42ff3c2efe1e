/*
 * Switches with no transition: forcing progress to 1 makes the base animate finish on the first
 * frame.
 */
package rennetec.ads.rennetec;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RennetecAdViewAnimatorNone extends RennetecAdViewAnimator
{
  public RennetecAdViewAnimatorNone(RennetecAdView view)
  {
    super(view);
    duration = -1;
  }

  protected void onAnimate(Canvas c,Paint paint) 
  {
    progress = 1;

    item1.draw(c, paint);
    
    // The outgoing item is drawn this frame, so a redraw is requested to show the new item.
    view.postInvalidate();
  }
}
