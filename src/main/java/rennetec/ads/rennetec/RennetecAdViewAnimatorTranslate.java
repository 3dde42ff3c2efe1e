/*
 * Slides the outgoing item out and the incoming one in along one of four directions by giving each
 * item a translation matrix for the current progress.
 */
package rennetec.ads.rennetec;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class RennetecAdViewAnimatorTranslate extends RennetecAdViewAnimator
{
  static public final int LEFT=1,RIGHT=2,TOP=3,BOTTOM=4;
  
  protected int direction = TOP;
  
  public RennetecAdViewAnimatorTranslate(RennetecAdView view)
  {
    super(view);
  }

  protected void onAnimate(Canvas c,Paint paint) 
  {
    float cf = calcProgress();
    
    // Square-root easing moves fast at first and slows near the end. At progress 0.25, cf is 0.5,
    // so with TOP item1 is shifted up by half its height and item2 sits half its height below.
    cf = (float)Math.sqrt(cf);

    Matrix mat1 = new Matrix();
    Matrix mat2 = new Matrix();
    
    if (direction==TOP)
    {
      mat1.postTranslate(0, -cf*item1.h);
      mat2.postTranslate(0, (1.0f-cf)*item2.h);
    }
    else if (direction==BOTTOM)
    {
      mat1.postTranslate(0, cf*item1.h);
      mat2.postTranslate(0, -(1.0f-cf)*item2.h);
    }
    else if (direction==RIGHT)
    {
      mat1.postTranslate(cf*item1.w, 0);
      mat2.postTranslate(-(1.0f-cf)*item2.w, 0);
    }
    else if (direction==LEFT)
    {
      mat1.postTranslate(-cf*item1.w, 0);
      mat2.postTranslate((1.0f-cf)*item2.w, 0);
    }
    
    item1.drawingMatrix = mat1;
    item2.drawingMatrix = mat2;
    
    item2.draw(c, paint);
    item1.draw(c, paint);
    // Once the slide is finished, the matrices are cleared so that later static draws are not
    // shifted.
    if (cf>=1) 
    {
      item1.drawingMatrix = null;
      item2.drawingMatrix = null;
    }
  }

  public int getDirection() {
    return direction;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }
  
}
