/*
 * Draws the incoming item under a white overlay that fades out over 300 ms.
 */
package rennetec.ads.rennetec;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class RennetecAdViewAnimatorFlash extends RennetecAdViewAnimator
{
  public RennetecAdViewAnimatorFlash(RennetecAdView view)
  {
    super(view);
    duration = 300;
  }

  protected void onAnimate(Canvas c, Paint paint) 
  {
    item2.draw(c, paint);
    
    c.save();
    c.clipRect(0, 0, view.getWidth(), view.getHeight());
    // Alpha drops linearly with progress: 255 at progress 0, about 127 at 0.5, and 0 at the end.
    c.drawColor(Color.argb((int)(255.0f*(1.0f-progress)), 255, 255, 255));
    c.restore();
  }

}
