/*
 * Renders one axis of a bubble level as an Android Drawable: a rounded track with a moving ball, a
 * translucent gradient overlay, marker lines around the level position, borders, and the ball's
 * tilt in degrees. setBounds drives setDimensions, which sizes the track, ball, strokes and text
 * from the bounds. draw then has MyLevel paint the ball and layers the cached gradient bitmap, the
 * marker lines, the borders and the text over it, in that order. One Paint serves every step, so
 * each step sets the style, width, color, shader or path effect it needs. Static helpers round
 * MyBall's degrees and test them against SharedPref.RANGE_FB.
 */
package daltatix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import galmelio.cameracompasslib.MainActivity;
import galmelio.cameracompasslib.MyBall;
import galmelio.cameracompasslib.SharedPref;
import galmelio.handy.stuff.Stuff;

import priritix.MyLevel;

public class LevelDrawable extends Drawable {
	private MyLevel myLevel;
	private float lineWidth;
	private float lineWidthCenterLines;
	private RectF rectBounds=new RectF();
	private RectF rectBoundsForBitmap=new RectF();
	private Paint paint=new Paint();
	private float textSize;
	private float radius;
	private float startX;
	private float stopX;
	private float startY;
	private float stopY;
	private float startXLeftLine;
	private float startXRightLine;
	private float startYTopLine;
	private float startYBottomLine;
	private int colorGrad1=Color.WHITE;
	private int colorGrad2=Color.BLACK;
	private RectF borderBorder=new RectF();
	protected MyBall ball=new MyBall();
	/**
	 * Built in setDimensions only while still null, so it keeps the size of the first layout;
	 * later bound changes do not rebuild it.
	 */
	private LinearGradient grad;
	private String txtDegree="°";

	private String textHor;
	private String textVert;
	private float ballX;
	private float ballY;
	private float lineWidthText;
	protected boolean isHorizontal;
	private float roundRectAngle;
	private int color1_02;
	private int color1;

	/**
	 * Cached track overlay, created lazily by drawGradient and also added to the view's shared
	 * bitmap list.
	 */
	private Bitmap bmpLevelGradient;

	/**
	 * isHorizontal picks which side sets the radius: half the height for a horizontal track, half
	 * the width otherwise, plus the matching MyBall mode.
	 */
	public LevelDrawable(MyLevel l,boolean isHorizontal)
	{
		this.myLevel=l;
		this.isHorizontal=isHorizontal;
		paint.setAntiAlias(true);
		paint.setDither(true);
		updateColors();
	}

	@Override
	public void setBounds(int x, int y, int right, int bottom) {
		super.setBounds(x, y, right, bottom);
		setDimensions();
	}

	public void setDimensions() {
		// rectBounds keeps the on-screen position, while rectBoundsForBitmap has the same size at
		// origin 0,0, so the gradient and bitmap use local coordinates.
		rectBounds.set(getBounds());
		rectBoundsForBitmap.set(0,0,getBounds().width(),getBounds().height());
		// The ball holds this same rect object, so ball.parentRect and rectBounds always agree and
		// drawRectCenterLines can read either.
		ball.parentRect=rectBounds;
		radius=isHorizontal?rectBounds.height()/2:rectBounds.width()/2;
		// Using the half-thickness as corner radius gives fully round ends; a 400x60 horizontal
		// track gets radius 30 and semicircular caps.
		roundRectAngle=radius;
		if(isHorizontal)
			ball.set(rectBounds.centerX(), rectBounds.centerY(), radius, MyBall.IN_HORIZONTAL);
		else
			ball.set(rectBounds.centerX(), rectBounds.centerY(), radius, MyBall.IN_VERTICAL);
		// Strokes scale with size but never drop below 1 px; radius 30 gives 0.9, which is clamped
		// to 1.
		lineWidth=Math.max(1, radius*0.03f);
		lineWidthCenterLines=Math.max(1, ball.radius*0.1f);

		// Text height equals the ball radius, so the degree label is sized to the ball.
		textSize=ball.radius;
		lineWidthText=Math.max(1, textSize*0.15f);
		//the gradient is only created once, on the first layout
		if(grad==null)
			if(isHorizontal)
				grad=new LinearGradient(rectBoundsForBitmap.left, rectBoundsForBitmap.centerY()-rectBoundsForBitmap.height()*0.1f, rectBoundsForBitmap.left, rectBoundsForBitmap.top-rectBoundsForBitmap.height()*0.15f, colorGrad1, colorGrad2, Shader.TileMode.MIRROR);
			else
				grad=new LinearGradient(rectBoundsForBitmap.centerX()-rectBoundsForBitmap.width()*0.1f, rectBoundsForBitmap.top, rectBoundsForBitmap.left-rectBoundsForBitmap.width()*0.15f, rectBoundsForBitmap.top, colorGrad1, colorGrad2, Shader.TileMode.MIRROR);
	}

	public void updateColors() {
		color1=MainActivity.INSTANCE.color1;
		// Same hue as the user's color setting at full saturation but brightness 0.2, a very dark
		// shade.
		color1_02=Color.HSVToColor(new float[]{SharedPref.COLOR,1f,0.2f});
	}

	@Override
	public void draw(Canvas canvas) {
		// Stored in fields so drawText shows the values computed for this frame.
		x=calcXandYofBallsForText()[0];
		y=calcXandYofBallsForText()[1];
		paint.setColor(color1);
		// The ball is moved before MyLevel draws it, and everything after this is painted on top
		// of the bubble.
		ball.moveBall();
		myLevel.drawBubble(canvas, paint, ball,false);
		drawGradient(canvas);
		drawRectCenterLines(canvas);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(Color.BLACK);
		// The border rect grows by half a stroke on each side, so the black stroke lies just
		// outside the track and leaves the inner outline below uncovered.
		borderBorder.set(rectBounds.left-lineWidth/2, rectBounds.top-lineWidth/2, rectBounds.right+lineWidth/2, rectBounds.bottom+lineWidth/2);
		canvas.drawRoundRect(borderBorder,roundRectAngle,roundRectAngle,paint);

		paint.setColor(color1_02);
		paint.setStrokeWidth(lineWidth);
		// The inner outline turns 1.7 times thicker and takes color1 only when visual indication
		// is on and this track's axis reads within range; otherwise it is translucent white.
		if(isHorizontal && SharedPref.IS_INDICATION_VISUALLY && checkIfXisLevelled())
		{
			paint.setColor(color1);
			paint.setStrokeWidth(lineWidth*1.7f);
		}
		else if(!isHorizontal && SharedPref.IS_INDICATION_VISUALLY && checkIfYisLevelled())
		{
			paint.setColor(color1);
			paint.setStrokeWidth(lineWidth*1.7f);
		}
		else
		{
			paint.setColor(0xccffffff);
		}
		canvas.drawRoundRect(rectBounds,roundRectAngle,roundRectAngle,paint);

		drawText(canvas);
	}

	public void drawGradient(Canvas canvas) {
		// radius stays 0 until setBounds has run, so no bitmap is made before layout; once made,
		// it is stretched into rectBounds every frame.
		if(bmpLevelGradient==null && radius!=0)
			createBmpLevelGradient();
		if(bmpLevelGradient!=null && !bmpLevelGradient.isRecycled())
			canvas.drawBitmap(bmpLevelGradient, null, rectBounds, paint);
	}

	public void createBmpLevelGradient() {
		if(rectBoundsForBitmap.width()>0 && myLevel.bounds.width()>0)
		{
			Bitmap.Config conf=Bitmap.Config.ARGB_8888;
			bmpLevelGradient=Bitmap.createBitmap((int)myLevel.bounds.width(), (int)myLevel.bounds.height(), conf);
			if(bmpLevelGradient!=null)
				myLevel.myView.ether.allMyBitmaps.add(bmpLevelGradient);
			Canvas c=new Canvas(bmpLevelGradient);
			// Antialias and dither are switched off for this fill, then restored below together
			// with alpha and shader, because draw keeps using the same Paint.
			paint.setDither(false);
			paint.setAntiAlias(false);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(30);
			paint.setShader(grad);
			c.drawRoundRect(rectBoundsForBitmap,roundRectAngle,roundRectAngle,paint);
			paint.setAlpha(255);
			paint.setShader(null);
			paint.setDither(true);
			paint.setAntiAlias(true);
		}
	}

	public void drawRectCenterLines(Canvas canvas) {

		// Grey at alpha 200 by default; the lines turn white when visual indication is on, no
		// custom range is set and this axis is level.
		paint.setColor(Color.LTGRAY);
		paint.setAlpha(200);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(lineWidthCenterLines);
		if(isHorizontal)
		{
			if(SharedPref.IS_INDICATION_VISUALLY && SharedPref.RANGE_FB==0 && checkIfXisLevelled())
				paint.setColor(Color.WHITE);
			// Each line sits one ball radius plus half a stroke from the centre, just enclosing a
			// centred ball; left 0, width 200, ball radius 20, stroke 2 puts them at x 79 and 121.
			startXLeftLine=(rectBounds.left+rectBounds.width()/2)-(ball.radius)-lineWidthCenterLines/2;
			startXRightLine=(ball.parentRect.left+rectBounds.width()/2)+(ball.radius)+lineWidthCenterLines/2;
			startY=ball.parentRect.top;
			stopY=ball.parentRect.bottom;
			canvas.drawLine(startXLeftLine, startY, startXLeftLine, stopY, paint);
			canvas.drawLine(startXRightLine, startY, startXRightLine, stopY, paint);
			if(MainActivity.INSTANCE.isPayVersion)
				if(SharedPref.IS_INDICATION_VISUALLY && SharedPref.IS_CUSTOM_RANGE_FB && SharedPref.RANGE_FB!=0)
				{
					// With a custom range in the pay version, a dashed pair is pushed outward by
					// RANGE_FB times MyBall.calcAccFactor for this span; it takes color1Full when
					// the axis is within range.
					startXLeftLine=startXLeftLine-(SharedPref.RANGE_FB*MyBall.calcAccFactor(rectBounds.left,rectBounds.right));
					startXRightLine=startXRightLine+(SharedPref.RANGE_FB*MyBall.calcAccFactor(rectBounds.left,rectBounds.right));
					if(checkIfXisLevelled())
						paint.setColor(MainActivity.INSTANCE.color1Full);
					paint.setPathEffect(dpEffect);
					canvas.drawLine(startXLeftLine, startY, startXLeftLine, stopY, paint);
					canvas.drawLine(startXRightLine, startY, startXRightLine, stopY, paint);
					// Clearing the path effect keeps later strokes solid.
					paint.setPathEffect(null);
				}
		}
		else
		{
			if(SharedPref.IS_INDICATION_VISUALLY && SharedPref.RANGE_FB==0 && checkIfYisLevelled())
				paint.setColor(Color.WHITE);
			startX=ball.parentRect.left;
			stopX=ball.parentRect.right;
			// Same layout as the horizontal case turned 90 degrees: lines above and below the
			// centred ball.
			startYTopLine=(ball.parentRect.top+rectBounds.height()/2)-(ball.radius)-lineWidthCenterLines/2;
			startYBottomLine=(ball.parentRect.top+rectBounds.height()/2)+(ball.radius)+lineWidthCenterLines/2;
			canvas.drawLine(startX, startYTopLine, stopX, startYTopLine, paint);
			canvas.drawLine(startX, startYBottomLine, stopX, startYBottomLine, paint);
			if(MainActivity.INSTANCE.isPayVersion)
				if(SharedPref.IS_INDICATION_VISUALLY && SharedPref.IS_CUSTOM_RANGE_FB && SharedPref.RANGE_FB!=0)
				{
					startYTopLine=startYTopLine-(SharedPref.RANGE_FB*MyBall.calcAccFactor(rectBounds.top,rectBounds.bottom));
					startYBottomLine=startYBottomLine+(SharedPref.RANGE_FB*MyBall.calcAccFactor(rectBounds.top,rectBounds.bottom));
					if(checkIfYisLevelled())
						paint.setColor(MainActivity.INSTANCE.color1Full);
					paint.setPathEffect(dpEffect);
					canvas.drawLine(startX, startYTopLine, stopX, startYTopLine, paint);
					canvas.drawLine(startX, startYBottomLine, stopX, startYBottomLine, paint);
					paint.setPathEffect(null);
				}
		}
		// The lines lowered alpha to 200; restoring it stops the border and text from being
		// dimmed.
		paint.setAlpha(255);
	}


	/**
	 * Dash pattern for the tolerance lines: 6 px drawn, 4 px skipped.
	 */
	private DashPathEffect dpEffect=new DashPathEffect(new float[] { 6, 4 }, 0);

	/**
	 * Set by draw from calcXandYofBallsForText and read by drawText.
	 */
	private double x,y;
	public void drawText(Canvas canvas) {

		if(SharedPref.IS_WITH_DECIMAL)
		{
			textHor=String.valueOf(x)+txtDegree;
			textVert=String.valueOf(y)+txtDegree;
		}
		else
		{
			textHor=String.valueOf((int)x)+txtDegree;
			textVert=String.valueOf((int)y)+txtDegree;
		}
		// Labels are centred on the ball's current position; adding textSize/2 to the baseline
		// moves the text toward the ball's middle.
		ballX=Stuff.round(ball.x, 2L);
		ballY=Stuff.round(ball.y, 2L);
		paint.setTextSize(textSize);
		paint.setStrokeWidth(lineWidthText);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.STROKE);
		// Text is drawn twice, a dark grey stroke outline and then a white fill over it, so it
		// stays readable over the bubble and the gradient.
		if(isHorizontal)
			canvas.drawText(textHor, ballX, ballY+textSize/2, paint);
		else
			canvas.drawText(textVert, ballX, ballY+textSize/2, paint);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		if(isHorizontal)
			canvas.drawText(textHor, ballX, ballY+textSize/2, paint);
		else
			canvas.drawText(textVert, ballX, ballY+textSize/2, paint);
	}

	/**
	 * Scratch values shared by all instances and overwritten on every call to
	 * calcXandYofBallsForText.
	 */
	private static double xx,yy;
	public static boolean checkIfXisLevelled()
	{
		// Inclusive range test: with RANGE_FB 2, readings -2 and 2 count as level while -2.5 does
		// not; with RANGE_FB 0 only exactly 0 does.
		return calcXandYofBallsForText()[0]>=SharedPref.RANGE_FB*-1 && calcXandYofBallsForText()[0]<=SharedPref.RANGE_FB;
	}
	public static boolean checkIfYisLevelled()
	{
		return calcXandYofBallsForText()[1]>=SharedPref.RANGE_FB*-1 && calcXandYofBallsForText()[1]<=SharedPref.RANGE_FB;
	}
	/**
	 * Each call reads MyBall's current degrees afresh, rounds them with Stuff.round at precision 1
	 * in decimal mode or precision 0 plus an int cast otherwise, and returns a new array holding x
	 * and the negated y.
	 */
	public static double[] calcXandYofBallsForText() {
		if(SharedPref.IS_WITH_DECIMAL )
			xx=Stuff.round((double)MyBall.calcXdegree(),1L);
		else
			xx=(int)Stuff.round(MyBall.calcXdegree(),0L);

		if(SharedPref.IS_WITH_DECIMAL )
			yy=Stuff.round((double)MyBall.calcYdegree(),1L);
		else
			yy=(int)Stuff.round(MyBall.calcYdegree(),0L);
		return new double[]{ xx,-1*yy };
	}

	@Override
	public int getOpacity() {
		// Opacity is reported as UNKNOWN, and the alpha and color filter calls below do nothing;
		// alpha is set inside the draw steps instead.
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

}
