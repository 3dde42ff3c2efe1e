/*
 * Draws the incoming item, then enlarges the outgoing item about its centre on top of it. The
 * matrices are reset at the end.
 */
package rennetec.ads.rennetec;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class RennetecAdViewAnimatorGrow extends RennetecAdViewAnimator
{
  public RennetecAdViewAnimatorGrow(RennetecAdView view)
  {
    super(view);
  }

  protected void onAnimate(Canvas c,Paint paint) 
  {
    item2.draw(c, paint);
    
    Matrix mat = new Matrix();
    // Scale runs quadratically from 1 to 4; progress 0.5 gives 1.75.
    float s = 1.0f+progress*progress*3.0f;
    mat.postScale(s, s, item1.w*0.5f, item1.h*0.5f);
    item1.drawingMatrix = mat;
    
    item1.draw(c, paint);
    if (progress>=1) 
    {
      item1.drawingMatrix = null;
      item2.drawingMatrix = null;
    }
  }

}
