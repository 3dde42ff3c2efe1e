/*
 * Base for transitions between two items of a RennetecAdView. reset must run first: it records the
 * current and next item indices and the start time. Each animate call turns elapsed time into
 * progress, lets the subclass draw, and at progress 1 detaches itself from the view and commits
 * the end index.
 */
package rennetec.ads.rennetec;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class RennetecAdViewAnimator 
{
  protected int duration = 1000;
  protected RennetecAdView view;
  RennetecAdViewItem item1,item2;
  protected long startedAt; 
  protected int startIndex,endIndex;

  protected float progress;
  
  public RennetecAdViewAnimator(final RennetecAdView view)
  {
    this.view = view;
  }
  
  public void animate(Canvas c,Paint paint)
  {
    // startedAt stays 0 until reset, so nothing is drawn before that.
    if (startedAt==0) return;
    progress = calcProgress();

    onAnimate(c,paint);
    
    if (progress>=1)
    {
      // Clearing view.animator ends the transition, and setting itemIndex makes the incoming item
      // current.
      view.animator = null;
      view.itemIndex = endIndex;
    }
  }

  abstract protected void onAnimate(Canvas c,Paint paint);
  
  protected float calcProgress()
  {
    long diff = System.currentTimeMillis()-startedAt;
    // Linear in time and clamped to 1. For example, 250 ms elapsed of a 1000 ms duration gives
    // 0.25.
    float _progress = (float)diff/duration; 
    if (_progress>1) _progress=1;
    return _progress;
  }

  public void reset() 
  {
    startIndex = view.itemIndex;
    endIndex = view.getNextItemIndex();
    item1 = view.items.get(startIndex);
    item2 = view.items.get(endIndex);
    startedAt = System.currentTimeMillis();
    progress = 0;
  }

  public int getDuration() 
  {
    return duration;
  }

  public void setDuration(int duration) 
  {
    this.duration = duration;
  }

  public RennetecAdView getView() 
  {
    return view;
  }
  
}
