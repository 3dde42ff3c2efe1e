/*
 * Draws the incoming item, then folds the outgoing item away on top of it by rotating it about its
 * bottom-left corner and dropping it. The matrices are cleared at the end.
 */
package rennetec.ads.rennetec;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class RennetecAdViewAnimatorFold extends RennetecAdViewAnimator
{
  public RennetecAdViewAnimatorFold(RennetecAdView view)
  {
    super(view);
  }

  protected void onAnimate(Canvas c,Paint paint) 
  {
    item2.draw(c, paint);
    
    Matrix mat = new Matrix();
    mat.postRotate(progress*66, 0, item1.h);
    // The drop grows quadratically. At progress 0.5 it is 0.75 item heights, while the rotation
    // has reached 33 degrees.
    mat.postTranslate(0, progress*progress*3.0f*item1.h);
    item1.drawingMatrix = mat;
    
    item1.draw(c, paint);
    if (progress>=1) 
    {
      item1.drawingMatrix = null;
      item2.drawingMatrix = null;
    }
  }

}
