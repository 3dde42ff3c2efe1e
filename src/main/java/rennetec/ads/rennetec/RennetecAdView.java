/*
 * Shows a list of ad items one at a time and handles taps on them. Each draw either paints the
 * current item plainly or lets the current animator paint it and asks for another frame. A single
 * background thread waits for the item's sleep time and then installs the next animator on the UI
 * thread. A first tap slides in a dark overlay with the click text and an arrow, and a second tap
 * while that overlay shows calls the ad's click.
 */
package rennetec.ads.rennetec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import rennetec.ads.SpaceAds;

public class RennetecAdView extends View
{
  protected RennetecAd ad;
  protected RennetecAdViewAnimator animator;
  protected List<RennetecAdViewItem> items = new ArrayList<RennetecAdViewItem>();
  protected int itemIndex;
  protected Thread updateThread;
  /**
   * Set on a down event, so that only an up that follows a down in this view counts as a tap.
   */
  private boolean touched = false;
  /**
   * While this is true, the overlay is shown and animation is suspended; firstClickAt holds the
   * overlay's start time in milliseconds.
   */
  private boolean firstClicked = false;
  private long firstClickAt;
  protected Paint paint = new Paint();
  /**
   * Read from SpaceAds.live once; when it is false, every frame carries a test banner.
   */
  private boolean live;

  public RennetecAdView(final Context context) 
  {
    super(context);
    paint.setAntiAlias(true);
    updateUI();
    live = SpaceAds.live;
  }

  public void dispose() 
  {
    
  }
  
  public void addItem(final RennetecAdViewItem item)
  {
    items.add(item);
  }
  
  public void clearItems()
  {
    items.clear();
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    updateUI();
    triggerUpdateThread();
  }
  
  private void triggerUpdateThread()
  {
    // At most one waiting thread exists; the posted runnable clears the field, and the next draw
    // starts a new thread, so the cycle lasts as long as the view keeps drawing.
    if (updateThread==null)
    {
      updateThread = new Thread(new Runnable()
        {
          public void run() 
          {
            int sleepTime=2000;
            if (itemIndex<items.size())
              sleepTime = items.get(itemIndex).getSleepTime();
            
            try 
            {
              Thread.sleep(sleepTime);
            } 
            catch (InterruptedException e) 
            {
              e.printStackTrace();
            }

            post(new Runnable() // the animator and the index change on the UI thread, where they are drawn
              {
                public void run()
                {
                  updateThread = null;
                  nextItem();
                  postInvalidate();
                }
              });
          }
        });
      updateThread.start();
    }
  }
  
  /**
   * An item without its own animator gets a RennetecAdViewAnimatorNone, and whichever animator is
   * chosen is reset before the next draw uses it.
   */
  private void nextItem()
  {
    if (items.size()<=0)
    {
      postInvalidate();
    }
    else if (items.get(itemIndex).animator!=null)
    {
      animator = items.get(itemIndex).animator;
      animator.reset();
      postInvalidate();
      return;
    }
    else
    {
      animator = new RennetecAdViewAnimatorNone(this);
      animator.reset();
      postInvalidate();
    }
  }
  
  protected int getNextItemIndex()
  {
    // Wraps around: with three items, index 2 gives 3, which resets to 0.
    int i=itemIndex+1;
    if (i>=items.size()) i=0;
    return i;
  }

  public int getNbItems()
  {
    return items.size();
  }
  
  public void updateUI()
  {
    for (int i=0;i<items.size();i++)
    {
      RennetecAdViewItem item = items.get(i);
      item.updateUI(getWidth(),getHeight());
    }
  }

  @Override
  public void draw(Canvas c)
  {
    if (items.size()==0) return;
    
    RennetecAdViewItem item = items.get(itemIndex);
    
    // A shown overlay or a missing animator means a static draw; the item matrices are cleared and
    // the animator is dropped so that no leftover translation stays on the items.
    if (firstClicked || animator==null)
    {
      if (animator!=null)
      {
        if (animator.item1!=null) animator.item1.drawingMatrix = null;
        if (animator.item2!=null) animator.item2.drawingMatrix = null;
        animator = null;
      }
      item.draw(c, paint);
    }
    else
    {
      animator.animate(c, paint);      
      // Keeps frames coming until the animator is dropped.
      postInvalidate();
    }
    
    if (updateThread==null)
      triggerUpdateThread();
    
    if (!live)
    {
      paint.setColor(0x99000000);
      paint.setTextSize(0.20f*getHeight());
      c.drawRect(getWidth()*0.7f, 0, getWidth(), paint.getTextSize()*1.3f,paint);
      paint.setColor(0xffff0000);
      paint.setTextAlign(Paint.Align.RIGHT);
      c.drawText("TEST MODE",getWidth()*0.98f, paint.getTextSize(), paint);
    }
    
    if (firstClicked)
    {
      // cf grows by 3 per second. Below 1 (the first 333 ms) the overlay slides up from the
      // bottom; from 1 to 15 it stays fully in; after 15 (5 s) it slides back down and ends once
      // cf passes 16. At 1000 ms cf is 3, so t1f is 0.5 and the text is drawn at alpha 127.
      float cf = (float)(0.003*(System.currentTimeMillis()-firstClickAt));
      float t1f = 0;
      if (cf>1)
      {
        t1f = Math.min((cf-1.0f)/4.0f,1.0f);
        if (cf>15.0f)
        {
          cf = 16-cf;
          if (cf<0)
          {
            firstClicked = false;
            firstClickAt = 0;
            // This return comes before save, so the canvas is left untouched, and the reset state
            // lets the next draw animate again.
            return;
          }
        }
        else cf = 1;
      }
      
      c.save();
      c.translate(0, getHeight()*(1.0f-cf));
      RectF rect = new RectF(0, 0, getWidth(), getHeight());
      paint.setColor(0xdd000000);
      c.drawRect(rect, paint);
      paint.setColor(0xffffffff);
      paint.setAlpha((int)(255.0f*t1f));
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTextSize(0.40f*getHeight());
      c.drawText((item.getTextClick()!=null ? item.getTextClick() : "Download now!"), 0.5f*getWidth(), 0.5f*getHeight()+0.35f*paint.getTextSize(), paint);
      
      float n1 = 0.3f;
      float xc = getWidth()-1.2f*n1*getHeight();
      float y1 = 0.1f*getHeight();
      float y2 = 0.55f*getHeight();
      float y3 = 0.9f*getHeight();
      float x1 = 0.14f*getHeight();
      float x2 = 0.30f*getHeight();
    
      // download arrow shape
      Path path = new Path();
      
      path.moveTo(xc-x1, y1);
      path.lineTo(xc+x1, y1);
      path.lineTo(xc+x1, y2);
      path.lineTo(xc+x2, y2);
      path.lineTo(xc, y3);
      path.lineTo(xc-x2, y2);
      path.lineTo(xc-x1, y2);
      path.lineTo(xc-x1, y1);
      path.close();

      c.drawPath(path, paint);
          
      if (item.drawableIcon!=null)
      {
        item.drawableIcon.draw(c);
      }
      else
      {
        // Moves the arrow so that its centre lies 0.36 heights from the left edge, mirroring the
        // one on the right.
        c.translate(-xc+1.2f*n1*getHeight(), 0);
        c.drawPath(path, paint);
      }
      
      postInvalidate();
      c.restore();
    }

  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) 
  {
    boolean handled = false;

    if (event.getAction()==MotionEvent.ACTION_DOWN)
    {
      touched = true;
    }
    else if (event.getAction()==MotionEvent.ACTION_CANCEL)
    {
      touched = false;
      return handled;
    }
    else if (touched && event.getAction()==MotionEvent.ACTION_UP)
    {
      touched = false;
      // A second tap while the overlay is up counts as a click on the current item; the first tap
      // only starts the overlay.
      if (firstClicked)
      {
        firstClickAt = 0;
        firstClicked = false;
        if (ad!=null) ad.click(items.get(itemIndex));
      }
      else
      {
        firstClickAt = System.currentTimeMillis();
        firstClicked = true;
      }
      postInvalidate();
    }
    
    // Every event except a cancel is consumed, so the view keeps receiving the rest of the
    // gesture.
    return true;
  }
  
}
