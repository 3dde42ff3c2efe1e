/*
 * Shows the compass's magnetic field strength as a labelled bar graph. setBounds splits the area
 * into a left third for the "µT" text and a bar running from there to the right edge minus the
 * view's spaceLevel. draw reads MainActivity.INSTANCE.zCompass on each frame, clamps the value,
 * then paints the background, text, bar fill and frame.
 */
package daltatix;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import galmelio.cameracompasslib.MainActivity;
import galmelio.handy.stuff.Stuff;

import priritix.MyMF;

public class MFDrawable extends Drawable {
	private Paint paint=new Paint();
	private float leftMFBar;
	private int mf;
	/**
	 * Readings are clamped to 0..maxMF, which is also the bar's full-scale value.
	 */
	private int maxMF=200;
	private RectF rectBounds=new RectF();
	private float rightMFBar;
	private float rightBorderMFBarMax;
	private float strokeWidth;
	private RectF rectCurrentVal=new RectF();
	private MyMF myMF;

	private float strokeWidthText;

	public MFDrawable(MyMF myMF) {
		this.myMF=myMF;
		paint.setAntiAlias(true);
		paint.setDither(true);
		updateColors();
	}

	public void updateColors() {

	}

	@Override
	public void setBounds(int x, int y, int right, int bottom) {
		super.setBounds(x, y, right, bottom);
		rectBounds.set(getBounds());
		leftMFBar=rectBounds.left+rectBounds.width()/3;
		strokeWidth=Math.max(1, rectBounds.height()*0.05f);
		strokeWidthText=Math.max(1, rectBounds.height()*0.8f*0.05f);
		rightBorderMFBarMax=rectBounds.right-myMF.myView.spaceLevel;
	}

	@Override
	public void draw(Canvas canvas) {

		mf=(int)Stuff.round(MainActivity.INSTANCE.zCompass.strengthOfMagneticField,0L);

		if(mf>maxMF)
			mf=maxMF;
		else if(mf<0)
			mf=0;

		paint.setColor(0x99666666);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rectBounds, paint);

		paint.setColor(0x99999999);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidthText);
		paint.setTextSize(rectBounds.height()*0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text is drawn twice, a grey stroke outline and then a color2 fill, centred in the left
		// third with its baseline at 80% of the height.
		canvas.drawText(String.valueOf(mf)+" µT",rectBounds.left+(leftMFBar-rectBounds.left)/2, rectBounds.top+rectBounds.height()*0.8f, paint);

		paint.setColor(MainActivity.INSTANCE.color2);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(mf)+" µT",rectBounds.left+(leftMFBar-rectBounds.left)/2, rectBounds.top+rectBounds.height()*0.8f, paint);

		// Linear scale: left 0, width 300 and spaceLevel 30 give leftMFBar 100 and a maximum of
		// 270, so mf 50 ends the bar at 100 + 170/200*50 = 142.5.
		rightMFBar=leftMFBar+((rightBorderMFBarMax-leftMFBar)/maxMF*mf);

		paint.setColor(MainActivity.INSTANCE.color2);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(leftMFBar, rectBounds.top+strokeWidth, rightMFBar, rectBounds.bottom-strokeWidth, paint);

		// The frame outlines the full-scale span and turns reddish while the compass reports a
		// calibration warning.
		if(MainActivity.INSTANCE.zCompass.calibrationWarning)
			paint.setColor(0xccff6666);
		else
			paint.setColor(0xcc666666);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeJoin(Paint.Join.ROUND);
		rectCurrentVal.set(leftMFBar, rectBounds.top+strokeWidth, rightBorderMFBarMax, rectBounds.bottom-strokeWidth);
		canvas.drawRect(rectCurrentVal,paint);
	}
	
	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {

		return PixelFormat.UNKNOWN;
	}

}
