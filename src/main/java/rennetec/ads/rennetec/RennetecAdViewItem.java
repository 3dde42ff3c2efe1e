/*
 * Holds one ad slide: texts, colours, icon, background drawable and an optional transform.
 * updateUI derives text sizes and positions, plus icon and background bounds, from the slide's
 * width and height. draw lays the slide out from the canvas size when no text position exists yet.
 * It then paints, in order, the background colour or gradient, the background drawable, the icon
 * and the texts. Animators set drawingMatrix to move or scale the whole slide while drawing.
 */
package rennetec.ads.rennetec;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RennetecAdViewItem 
{
  protected String text1,text2;
  protected PointF pText1,pText2;
  protected int colorText1 = 0xffffffff;
  protected int colorText2 = 0xffBBBBBB;
  protected Drawable drawableBackground;
  protected int colorBackground;
  protected int colorBackground2;
  protected Drawable drawableIcon;
  protected RennetecAdViewAnimator animator;
  protected int sleepTime=2000;
  protected int w,h;
  protected float ts1,ts2;
  /**
   * When non-null, draw concatenates it onto the canvas between save and restore.
   */
  protected Matrix drawingMatrix;
  protected String textClick;
  protected String url;

  public void updateUI(int w,int h)
  {
    // For example, 640 by 50 (ratio 12.8) uses one line, while 320 by 50 (ratio 6.4) stacks the
    // two texts.
    boolean singleLine = w/(float)h > 9;
    this.w=w;
    this.h=h;
    
    if (singleLine)
    {
      // Text sizes scale with height: h 50 gives 21 and 17.5 on one line, 15 and 12.5 on two.
      ts1 = 0.42f*h;
      ts2 = 0.35f*h;
    }
    else
    {
      ts1 = 0.3f*h;
      ts2 = 0.25f*h;
    }
    
    int x = (int)(0.1f*h);
    
    if (drawableIcon!=null)
    {
      // The icon is an h by h square after a margin of 0.1h. With h 50 it spans x 5 to 55, and
      // text then starts at 60.
      Rect rect = new Rect(x, 0, x+h, h);
      drawableIcon.setBounds(rect);
      x += 0.1f*h+h;
    }
    
    if (text1!=null)
    {
      if (text2!=null)
      {
        if (singleLine)
        {
          // The baseline sits 0.35 of the text size below the middle, so the glyphs sit about
          // centred vertically.
          pText1 = new PointF(x, 0.5f*h+0.35f*ts1);
          Paint p = new Paint();
          p.setTextSize(ts1);
          // Text2 follows text1's measured width plus two spaces at text1's size.
          float wt1 = text1!=null ? p.measureText(text1+"  ") : 0.5f*(w-x);
          pText2 = new PointF(x+wt1, 0.5f*h+0.35f*ts2);
        }
        else
        {
          // Two-line layout puts the texts around 30% and 70% of the height.
          pText1 = new PointF(x, 0.3f*h+0.35f*ts1);
          pText2 = new PointF(x, 0.7f*h+0.35f*ts2);
        }
      }
      else 
        pText1 = new PointF(x, 0.5f*h+0.35f*ts1);
    }
    
    if (drawableBackground!=null)
    {
      drawableBackground.setBounds(0, 0, w, h);
    }
      
  }
  
  public void draw(Canvas c,Paint paint)
  {
    if (drawingMatrix!=null)
    {
      c.save();
      c.concat(drawingMatrix);
    }
    // Layout is computed lazily from the canvas size. If text1 is null, pText1 stays null and this
    // runs on every draw.
    if (pText1==null)
      updateUI(c.getWidth(),c.getHeight());
    // A colour of 0 means no background fill. A non-zero second colour gives a top-to-bottom
    // gradient, and the shader is removed afterwards so later text is not drawn with it.
    if (colorBackground!=0)
    {
      if (colorBackground2!=0)
      {
        LinearGradient grad = new LinearGradient(0, 0, 0, h, colorBackground, colorBackground2, Shader.TileMode.CLAMP);
        paint.setShader(grad);
        c.drawRect(0,0,w,h,paint);
        paint.setShader(null);
      }
      else
      {
        paint.setColor(colorBackground);
        c.drawRect(0,0,w,h,paint);
      }
    }
    if (drawableBackground!=null)
    {
      drawableBackground.draw(c);
    }
    if (drawableIcon!=null)
    {
      drawableIcon.draw(c);
    }
    if (text1!=null && pText1!=null)
    {
      // The paint is shared with the caller and keeps the alignment, colour and size set here.
      paint.setTextAlign(Paint.Align.LEFT);
      paint.setColor(colorText1);
      paint.setTextSize(ts1);
      c.drawText(text1, pText1.x, pText1.y, paint);
      if (text2!=null && pText2!=null)
      {
        paint.setColor(colorText2);
        paint.setTextSize(ts2);
        c.drawText(text2, pText2.x, pText2.y, paint);
      }
    }
    // Matches the save above under the same condition, so drawingMatrix must not change during
    // draw.
    if (drawingMatrix!=null)
    {
      c.restore();
    }
  }

  public String getText1() {
    return text1;
  }

  public void setText1(String text1) {
    this.text1 = text1;
  }

  public String getText2() {
    return text2;
  }

  public void setText2(String text2) {
    this.text2 = text2;
  }

  public Drawable getDrawableIcon() {
    return drawableIcon;
  }

  public void setDrawableIcon(Drawable drawableIcon) {
    this.drawableIcon = drawableIcon;
  }

  public int getColorText1() {
    return colorText1;
  }

  public void setColorText1(int colorText1) {
    this.colorText1 = colorText1;
  }

  public int getColorText2() {
    return colorText2;
  }

  public void setColorText2(int colorText2) {
    this.colorText2 = colorText2;
  }

  public int getSleepTime() {
    return sleepTime;
  }

  public void setSleepTime(int sleepTime) {
    this.sleepTime = sleepTime;
  }

  public Drawable getDrawableBackground() {
    return drawableBackground;
  }

  public void setDrawableBackground(Drawable drawableBackground) {
    this.drawableBackground = drawableBackground;
  }

  public int getColorBackground() {
    return colorBackground;
  }

  public void setColorBackground(int colorBackground) {
    this.colorBackground = colorBackground;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getTextClick() {
    return textClick;
  }

  public void setTextClick(String textClick) {
    this.textClick = textClick;
  }

  public int getColorBackground2() {
    return colorBackground2;
  }

  public void setColorBackground2(int colorBackground2) {
    this.colorBackground2 = colorBackground2;
  }

  public Matrix getDrawingMatrix() {
    return drawingMatrix;
  }

  public void setDrawingMatrix(Matrix drawingMatrix) {
    this.drawingMatrix = drawingMatrix;
  }

  public RennetecAdViewAnimator getAnimator() {
    return animator;
  }

  public void setAnimator(RennetecAdViewAnimator animator) {
    this.animator = animator;
  }
  
}
