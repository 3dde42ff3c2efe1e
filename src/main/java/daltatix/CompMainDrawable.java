/*
 * Draws a round compass dial onto a Canvas. Each frame reads the headings degXY and degZ from the
 * shared ZCompass, and reads flags from SharedPref. setBounds calls setDimensions, which derives
 * the circle's center, radius, text sizes and the heading-text position; draw calls it again when
 * the layout looks stale. Two square bitmaps (tick marks with letters, and a soft gradient) are
 * built lazily, rebuilt when the flat state flips, and tracked in myView.ether.allMyBitmaps. Every
 * method shares one Paint and sets its own color, style and stroke first. Rotated parts are
 * wrapped in canvas save/restore around manageRotation.
 */
package daltatix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import galmelio.camcompasslib.R;
import galmelio.cameracompasslib.MainActivity;
import galmelio.cameracompasslib.MyBall;
import galmelio.cameracompasslib.MyView;
import galmelio.cameracompasslib.SharedPref;
import galmelio.cameracompasslib.ZCompass;
import galmelio.handy.stuff.Stuff;

import priritix.MyCompass;

public class CompMainDrawable extends Drawable
{
	/**
	 * Shared by every drawing step, so alpha, shader and alignment persist between calls; steps
	 * that change alpha or shader set them back before returning.
	 */
	public Paint paint = new Paint();
	private float largeDegreeTextSize, smallDegreeTextSize;
	private float degreeTextX, degreeTextY;
	private float compassTextDistance, compassTextSize;
	/**
	 * Taken from getBounds() in canvas coordinates; radius uses only the width.
	 */
	protected float circleCenterX, circleCenterY, circleRadius;
	public RectF circleBoundsRect = new RectF();
	public Bitmap bmpBgDegreeLines, bmpBgGradient;
	
	/**
	 * Same size as circleBoundsRect but anchored at 0,0, for drawing inside the cached bitmaps;
	 * draw compares the two widths to detect a layout change.
	 */
	private RectF circleBoundsrectForBmp = new RectF();
	private float strokeWidthBorder;
	public int color1, color2;
	private int colorGrad1=Color.WHITE, colorGrad2=Color.TRANSPARENT;

	private float degXY, degZ;
	float angle1, angle2;
	private Path path = new Path(), pUpArrow, path2 = new Path();
		
	private String text;
	private int z;
	private float offset;

	/**
	 * True from setDimensions until the end of draw; drawNeedle rebuilds its paths only while it
	 * is set, so they are rebuilt once per layout.
	 */
	private boolean setBoundsWasCalled;
	
	private float radiusAim;
	private MyBall par;
	
	private MyBall ball = new MyBall();
	private ZCompass zCompass;
	private MyCompass myCompass;
	private MyView myView;
	private float ballRadius;
	
	/**
	 * Last flat state seen; when it changes the tick bitmap is rebuilt, because the N/W/S/O
	 * letters are baked in only when not flat or in level view.
	 */
	private boolean oldDeviceOrientationFlat;
		
	/**
	 * Reads MainActivity.INSTANCE.zCompass and myCompass.myView here, so both must exist before
	 * construction.
	 */
	public CompMainDrawable(MyCompass myCompass) {
		super();
		
		pUpArrow = new Path();
		
		this.myCompass = myCompass;
		myView = myCompass.myView;
		ball.parentBall = new MyBall();
		zCompass = MainActivity.INSTANCE.zCompass;
		oldDeviceOrientationFlat = zCompass.deviceOrientationFlat;
		
		updateColors();
	}
	
	@Override
   public void setBounds(int left, int top, int right, int bottom)
   {
      super.setBounds(left, top, right, bottom);
      setDimensions();
   }
	
	/**
	 * Example with bounds 0,0,400,400: center 200,200, radius 200, border stroke max(1,2)=2,
	 * letter size 40 at distance 136.
	 */
	public void setDimensions() {
		setBoundsWasCalled = true;
		
		circleBoundsRect.set(this.getBounds());
		circleCenterX = circleBoundsRect.centerX();
		circleCenterY = circleBoundsRect.centerY();
		circleRadius = circleBoundsRect.width()/2f;

		circleBoundsrectForBmp.set(0, 0, circleBoundsRect.width(), circleBoundsRect.height());
		
		ballRadius = myView.widthCompass * 0.10f;
		strokeWidthBorder = Math.max(1, circleBoundsRect.width() * 0.005f);
		
		compassTextSize = circleBoundsRect.width() * 0.10f;
		compassTextDistance = circleBoundsRect.width() * 0.34f;
				
	   largeDegreeTextSize = myView.widthCompass * 0.15f;
	   smallDegreeTextSize = largeDegreeTextSize * 0.9f;

	   // Portrait puts the heading text midway between the circle top and the bottom of the MF
	   // area, shifted down 0.4 of the text size toward the baseline; e.g. top 500 and MF bottom
	   // 300 give 400 plus that shift.
	   if (SharedPref.IS_PORTRAIT) {
		   degreeTextX = circleBoundsRect.centerX();
		   degreeTextY = circleBoundsRect.top - (circleBoundsRect.top-(myView.spaceTopMF+myView.heightMF))/2f + largeDegreeTextSize*0.4f;
	   } else {
		   // Landscape centers the text halfway between the left edge and the compass's left side.
		   degreeTextX = (myView.centerCompassX - myView.widthCompass/2f)*0.5f;
		   degreeTextY = circleBoundsRect.top + largeDegreeTextSize*0.9f;
	   }

	   // Ball radius is 10% of the compass width, placed at the activity's current x/y degrees.
	   ball.set(MainActivity.INSTANCE.xDegree, MainActivity.INSTANCE.yDegree, ballRadius, MyBall.IS_BALL);
	}
	
	public void updateColors() {
	   color1 = MainActivity.INSTANCE.color1;
	   color2 = MainActivity.INSTANCE.color2;
	}

	/**
	 * Steps draw in order, each over the last: level ball, tick bitmap, gradient, needle or center
	 * dot, up arrow, calibration wedge, calibration text, heading text, border rings.
	 */
	public void draw(Canvas canvas) {
		degXY = zCompass.degXY;
		degZ = zCompass.degZ;		
		if (SharedPref.IS_CALIBRATED) {
			calcCalDiffDegree();
		}
		paint.setAntiAlias(true);

		// Re-layout when the bitmap rect width no longer matches, when the portrait text position
		// is above the circle bottom, when the width is zero, or when the needle path is still
		// empty.
		if (
				circleBoundsRect.width() != circleBoundsrectForBmp.width() ||
				(SharedPref.IS_PORTRAIT && degreeTextY < circleBoundsRect.bottom) ||
				circleBoundsRect.width() == 0 ||
				path.isEmpty()
				) {
			setDimensions();
		}
		
		if (SharedPref.IS_LEVEL_VIEW) {
			drawLevelBallStuff(canvas);
		}
		drawBmpDegreeLines(canvas);
		if (zCompass.deviceOrientationFlat || SharedPref.IS_CAMERA_VIEW) {
			drawBmpBgGradient(canvas);
		}
		
		// The needle is drawn only when flat and outside level view, in the rotated frame so it
		// turns with the heading.
		if (!SharedPref.IS_LEVEL_VIEW && zCompass.deviceOrientationFlat) {
			canvas.save();
			manageRotation(canvas);
			drawNeedle(canvas);
			canvas.restore();
		} else if (!SharedPref.IS_LEVEL_VIEW) {
			// center dot: outer ring in color1, inner gray dot
			paint.setColor(color1);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(circleCenterX, circleCenterY, circleRadius * 0.05f, paint);
			
			paint.setColor(0xff666666);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(circleCenterX, circleCenterY, circleRadius * 0.04f, paint);
		}
		
			
		
		if (!zCompass.deviceOrientationFlat) {
			drawUpArrow(canvas);
		}
		
		// The calibration wedge is drawn in the rotated frame so its angle stays fixed relative to
		// the dial.
		canvas.save();
			manageRotation(canvas);
			
			drawCalLine(canvas);

		canvas.restore();

		// After restore, -90 points straight up on screen, marking the current heading against the
		// rotated calibration line.
		if ( SharedPref.COMPASS_CAL_PORTRAIT >= 0 && zCompass.deviceOrientationFlat && SharedPref.IS_CALIBRATED) {
			drawCompassDegreeLine(canvas, -90, 0, true);
			drawCalDegreeText(canvas);
		}

		drawCompassDegreeText(canvas);
		
		
		// Two rings sit side by side inside the edge; with radius 200 and stroke 2 they fall at
		// 199.2 (gray) and 197.6 (color2).
		paint.setColor(0xffaaaaaa);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidthBorder);
		canvas.drawCircle(circleBoundsRect.centerX(), circleBoundsRect.centerY(), circleRadius-strokeWidthBorder*0.4f, paint);
		
		paint.setColor(color2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidthBorder);
		canvas.drawCircle(circleBoundsRect.centerX(), circleBoundsRect.centerY(), circleRadius-strokeWidthBorder*1.2f, paint);
		
		// Cleared so later frames reuse the cached needle paths.
		setBoundsWasCalled = false;
	}
	
	
	/**
	 * Rotates about the circle center: first by degXY when not flat, then by -degZ. The caller
	 * must save and restore the canvas around it.
	 */
	public void manageRotation(Canvas canvas) {
		if (!zCompass.deviceOrientationFlat) {
			canvas.rotate(degXY, circleCenterX, circleCenterY);
		}
		canvas.rotate(-degZ, circleCenterX, circleCenterY);
	}
	
	float cDDegree, cDiffDegree;
	int cdRoundedDiffDegree;
	
	
	/**
	 * angle1 is in canvas degrees (0 = right, clockwise); portrait subtracts 90. E.g. portrait
	 * calibration 100 gives angle1 10; with cDiffDegree 20 the wedge sweeps from 10 back to -10.
	 */
	public void drawCalLine(Canvas canvas) {
		if ( SharedPref.COMPASS_CAL_PORTRAIT >= 0 && zCompass.deviceOrientationFlat && SharedPref.IS_CALIBRATED) {
			if (SharedPref.IS_PORTRAIT) {
				angle1 = SharedPref.COMPASS_CAL_PORTRAIT-90f;
			} else {
				angle1 = SharedPref.COMPASS_CAL_PORTRAIT;
			}
			angle2 = angle1 - cDiffDegree;
			
			paint.setColor(0x55000000);
			paint.setStyle(Paint.Style.FILL);
			// A difference that rounds to zero would give a zero-sweep arc, so the wedge is
			// skipped.
			if (Stuff.round(cDiffDegree, 0) != 0) {
				canvas.drawArc(circleBoundsRect, angle1, -cDiffDegree, true, paint);
			}
			
			paint.setColor(0xddffffff);
			drawCompassDegreeLine(canvas, angle1, 0, true);
		}
	}
	
	float d, widthInDegree;
	
	/**
	 * Builds a triangle pointing at the rim along degXY-90. The tip is at radius minus 2% of
	 * width, and the base corners are at 0.85 radius, 9° to each side. degXY 0 gives -90, straight
	 * up. It is stroked gray, then filled color1 at alpha 150, then alpha is reset.
	 */
	public void drawUpArrow(Canvas canvas) {
		d = degXY-90;
		widthInDegree = 9;
		
		pUpArrow.reset();
		
		pUpArrow.moveTo(circleBoundsRect.centerX() + (circleRadius - circleBoundsRect.width()*0.02f) * (float)Math.cos(d*(float)Math.PI/180f),
				circleBoundsRect.centerY() + (circleRadius - circleBoundsRect.width()*0.02f) * (float)Math.sin(d*(float)Math.PI/180f));
		
		pUpArrow.lineTo(circleBoundsRect.centerX() + circleRadius*0.85f * (float)Math.cos((d-widthInDegree)*(float)Math.PI/180f),
				circleBoundsRect.centerY() + circleRadius*0.85f * (float)Math.sin((d-widthInDegree)*(float)Math.PI/180f));
		
		pUpArrow.lineTo(circleBoundsRect.centerX() + circleRadius*0.85f * (float)Math.cos((d+widthInDegree)*(float)Math.PI/180f),
				circleBoundsRect.centerY() + circleRadius*0.85f * (float)Math.sin((d+widthInDegree)*(float)Math.PI/180f));
		
		pUpArrow.close();
		
		paint.setColor(0xff555555);
		paint.setAlpha(150);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(circleBoundsRect.width()*0.01f);
		canvas.drawPath(pUpArrow, paint);
		
		paint.setStrokeWidth(circleBoundsRect.width()*0.05f);
		paint.setColor(color1);
		paint.setAlpha(150);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(pUpArrow, paint);
		paint.setAlpha(255);
	}
		
	/**
	 * The number is right-aligned at degreeTextX plus one digit width, and the letters are
	 * left-aligned 0.3 small-size further right, so both meet near degreeTextX. Each string is
	 * stroked gray and then filled color2 to form an outline.
	 */
	public void drawCompassDegreeText(Canvas canvas) {
		//drawing the text of direction! in large font!
		z = (int) Stuff.round( degZ, 0);
		
		// Rounding 359.5 or more yields 360, which is shown as 0.
		if ( z >= 360) {
			z -= 360;
		}
		
		text = z+"\u00b0";

		paint.setColor(0x99999999);
		paint.setTextSize(largeDegreeTextSize);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1, largeDegreeTextSize*0.05f));
		
		//width of the digit 3 in pixels
		offset = paint.measureText("3");
		
		canvas.drawText(text, degreeTextX+offset, degreeTextY, paint);
		
		paint.setColor(color2);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(text, degreeTextX+offset, degreeTextY, paint);
		//smaller text of N, NO,...
		if (22f < z && z <=67f) {
			text = MainActivity.INSTANCE.getString(R.string.NO);
		} 
		else if (67 < z && z <=112) {
			text = MainActivity.INSTANCE.getString(R.string.O);
		}
		else if (112 < z && z <=157) {
			text = MainActivity.INSTANCE.getString(R.string.SO);
		}
		else if (157 < z && z <=202) {
			text = MainActivity.INSTANCE.getString(R.string.S);
		}
		else if (202 < z && z <=247) {
			text = MainActivity.INSTANCE.getString(R.string.SW);
		}
		else if (247 < z && z <=292) {
			text = MainActivity.INSTANCE.getString(R.string.W);
		}
		else if (292 < z && z <=337) {
			text = MainActivity.INSTANCE.getString(R.string.NW);
		}
		else {
			text = MainActivity.INSTANCE.getString(R.string.N);
		}
		
		paint.setColor(0x99999999);
		paint.setTextSize(smallDegreeTextSize);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1, smallDegreeTextSize*0.05f));
				
		canvas.drawText(text, degreeTextX+offset+smallDegreeTextSize*0.3f, degreeTextY, paint);
		
		paint.setColor(color2);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(text, degreeTextX+offset+smallDegreeTextSize*0.3f, degreeTextY, paint);
		
	}
	

	/**
	 * The bitmap is scaled into myCompass.bounds under the heading rotation, so ticks and letters
	 * turn with the dial.
	 */
	public void drawBmpDegreeLines(Canvas canvas) {
		//lazy init
		if (bmpBgDegreeLines == null && circleBoundsRect != null) {
			createBmpBgDegreeLines();
		}
		if (oldDeviceOrientationFlat != zCompass.deviceOrientationFlat) {
			oldDeviceOrientationFlat = zCompass.deviceOrientationFlat;
			createBmpBgDegreeLines();
		}
		
		if (bmpBgDegreeLines != null && !bmpBgDegreeLines.isRecycled()) {
			canvas.save();
			manageRotation(canvas);
			
			paint.setFilterBitmap(true);
			paint.setAlpha(255);
			canvas.drawBitmap(bmpBgDegreeLines, null,
					new Rect((int)myCompass.bounds.left, (int)myCompass.bounds.top, (int)myCompass.bounds.right, (int)myCompass.bounds.bottom), paint);
			paint.setFilterBitmap(false);

			canvas.restore();
		}
	}
		
	/**
	 * Recycles and unregisters the old bitmap before allocating a new square one of
	 * myCompass.bounds width. It then draws three tick passes: 10°, 30°, and 90° cardinals.
	 */
	public void createBmpBgDegreeLines() {
		if (bmpBgDegreeLines != null) {
			bmpBgDegreeLines.recycle();
			myView.ether.allMyBitmaps.remove(bmpBgDegreeLines);
		}
	   Bitmap.Config conf = Bitmap.Config.ARGB_8888;
	   bmpBgDegreeLines = Bitmap.createBitmap((int)myCompass.bounds.width(), (int)myCompass.bounds.width(), conf);
	   if (bmpBgDegreeLines != null) myView.ether.allMyBitmaps.add(bmpBgDegreeLines);
	   Canvas canvas = new Canvas(bmpBgDegreeLines);

	   paint.setAlpha(255);
	   
	   // Each tick runs from the given distance to the rim: with width 400, 10° ticks span 180–200
	   // at stroke 1.6, 30° ticks 164–200, cardinals 176–200 at stroke 6.
	   drawBgDegreeLines(canvas, 10, circleBoundsRect.width() * 0.004f, circleBoundsRect.width()*0.45f);
	   drawBgDegreeLines(canvas, 30, circleBoundsRect.width() * 0.006f, circleBoundsRect.width()*0.41f);
	   drawBgDegreeLines(canvas, 90, circleBoundsRect.width() * 0.015f, circleBoundsRect.width()*0.44f);

	   // Angles here are counterclockwise from the right (negated in drawBgCompassText), so 90 is
	   // top (N), 180 left, 270 bottom, 0 right.
	   if (SharedPref.IS_LEVEL_VIEW || !zCompass.deviceOrientationFlat) {
		   drawBgCompassText(canvas, MainActivity.INSTANCE.getString(R.string.N), 90, compassTextDistance*0.9f, compassTextSize * 1.7f, true);//N
		   drawBgCompassText(canvas, MainActivity.INSTANCE.getString(R.string.W), 180, compassTextDistance, compassTextSize, false);//W
		   drawBgCompassText(canvas, MainActivity.INSTANCE.getString(R.string.S), 270, compassTextDistance, compassTextSize, false);//S
		   drawBgCompassText(canvas, MainActivity.INSTANCE.getString(R.string.O), 0, compassTextDistance, compassTextSize, false);//O
	   }
	}	
	
	
	
	public void drawBmpBgGradient(Canvas canvas) {
		//lazy init
		if (bmpBgGradient == null && circleBoundsRect != null) {
			createBmpBgGradient();
		}
		
		if (bmpBgGradient != null && !bmpBgGradient.isRecycled()) {
			paint.setAlpha(255);
			canvas.drawBitmap(bmpBgGradient, null,
					new Rect((int)circleBoundsRect.left-1, (int)circleBoundsRect.top-1, (int)circleBoundsRect.right+2, (int)circleBoundsRect.bottom+2), paint);
		}
	}
	
	/**
	 * Fills an oval inset by 0.4 stroke with a white-to-transparent radial gradient of radius
	 * three widths, centered up and left of the middle, at alpha 50. The shader is cleared
	 * afterwards because the paint is shared.
	 */
	public void createBmpBgGradient() {
		if (bmpBgGradient != null) {
			bmpBgGradient.recycle();
			myView.ether.allMyBitmaps.remove(bmpBgGradient);
		}
	   Bitmap.Config conf = Bitmap.Config.ARGB_8888; 
	   bmpBgGradient = Bitmap.createBitmap((int)myCompass.bounds.width(), (int)myCompass.bounds.width(), conf);
	   if (bmpBgGradient != null) myView.ether.allMyBitmaps.add(bmpBgGradient);
	   Canvas canvas = new Canvas(bmpBgGradient);
	   
	   paint.setAntiAlias(true);
	   paint.setDither(true);
	   
	   RadialGradient myRadialGradient = new RadialGradient(
			   circleBoundsrectForBmp.centerX()-circleBoundsrectForBmp.width()*0.15f, circleBoundsrectForBmp.centerX()-circleBoundsrectForBmp.width()*0.20f,
			   circleBoundsrectForBmp.width()*3, colorGrad1, colorGrad2, Shader.TileMode.CLAMP);
	   paint.setStyle(Paint.Style.FILL);
	   
	   paint.setAlpha(50);
	   paint.setShader(myRadialGradient);
	   canvas.drawOval(new RectF(circleBoundsrectForBmp.left+strokeWidthBorder*0.4f, circleBoundsrectForBmp.top+strokeWidthBorder*0.4f, circleBoundsrectForBmp.right-strokeWidthBorder*0.4f, circleBoundsrectForBmp.bottom-strokeWidthBorder*0.4f), paint);
	   paint.setAlpha(255);
	   paint.setShader(null);	   
	}
	
	float degreeBg, bgRad, bgX, bgY;
	/**
	 * Multiples of 90 are skipped unless the step is 90, so cardinal ticks come only from the 90
	 * pass; a 30 step draws 30, 60, 120 … (8 ticks).
	 */
	public void drawBgDegreeLines(Canvas canvas, float degreeVar, float strokeWidth, float distance) {
		paint.setColor(0xff555555);
		paint.setStrokeWidth(strokeWidth);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);
		
		for (degreeBg=0f; degreeBg < 360f; degreeBg += degreeVar) {
			if (degreeBg % 90 != 0f || degreeVar == 90f) {
				drawCompassDegreeLine(canvas, degreeBg, distance, false);
			}
		}
	}
	
	/**
	 * Angle is negated so sin(-90°) = -1 puts 90 at the top. The baseline moves down half the text
	 * size to center the glyph on the point. Letters at 0, 90 and 180 are rotated 90, 180 and 270
	 * about that center; 270 stays upright.
	 */
	public void drawBgCompassText(Canvas canvas, String text, float angle, float distance, float myTSize, boolean isN) {
		bgRad = -angle * (float)Math.PI/180f;
		bgX = (float) (distance * Math.cos(bgRad) + circleBoundsrectForBmp.centerX());
		bgY = (float) (distance * Math.sin(bgRad) + circleBoundsrectForBmp.centerY()) + 0.5f*myTSize;
		
		paint.setTextSize(myTSize);
		paint.setTextAlign(Paint.Align.CENTER);
				
		canvas.save();
		
		if (angle == 0f) {
			canvas.rotate(90, bgX, bgY-myTSize/2f);
		} else if (angle == 90f) {
			canvas.rotate(180f, bgX, bgY-myTSize/2f);
		} else if (angle == 180) {
			canvas.rotate(270, bgX, bgY-myTSize/2f);
		}
		
		paint.setColor(0xff999999);
		paint.setStrokeWidth(Math.max(1f, myTSize*0.06f));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawText(text, bgX, bgY, paint);
		
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(text, bgX, bgY, paint);
		
		canvas.restore();
	}
	
	/**
	 * Degrees follow canvas orientation (0 = right, clockwise since y grows down). Calibration
	 * lines are centered on the circle in canvas space, while other lines are centered at width/2
	 * inside the bitmap. Each line runs from distance out to radius width/2, using the paint's
	 * current settings.
	 */
	public void drawCompassDegreeLine(Canvas canvas, float degree, float distance, boolean isCalStuff) {
		//distance erst ab diesem punkt.. bis zum ende vom compass
		ccRad = (float)Math.PI*degree / 180;
		
		if (isCalStuff) {
			ccx1 = (float) (distance * Math.cos(ccRad) + circleCenterX);
			ccy1 = (float) (distance * Math.sin(ccRad) + circleCenterY);
			ccx2 = (float) (circleBoundsRect.width()/2 * Math.cos(ccRad) + circleCenterX);
			ccy2 = (float) (circleBoundsRect.width()/2 * Math.sin(ccRad) + circleCenterY);
		} else {
			ccx1 = (float) (distance * Math.cos(ccRad) + circleBoundsRect.width()/2);
			ccy1 = (float) (distance * Math.sin(ccRad) + circleBoundsRect.width()/2);
			ccx2 = (float) (circleBoundsRect.width()/2 * Math.cos(ccRad) + circleBoundsRect.width()/2);
			ccy2 = (float) (circleBoundsRect.width()/2 * Math.sin(ccRad) + circleBoundsRect.width()/2);
		}
		
		canvas.drawLine(ccx1, ccy1, ccx2, ccy2, paint);		
	}
	private float ccx1, ccy1, ccx2, ccy2;
	private float ccRad;
	
	/**
	 * Sets the parent to the dial circle each frame before moving and drawing the bubble. It then
	 * draws an aim ring at 1.05 ball radius and four crosshair lines from the rim in to that ring.
	 */
	public void drawLevelBallStuff(Canvas canvas) {		
		ball.parentBall.set(circleCenterX, circleCenterY, circleRadius, MyBall.IS_BALL);
		
		ball.moveBall();

		myCompass.drawBubble(canvas, paint, ball, false);
		
      paint.setColor(Color.DKGRAY);
      paint.setAlpha(200);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(ball.radius * 0.1f);
      
      par = ball.parentBall;
      radiusAim = ball.radius*1.05f;
      
      //circle in middle of compass
      canvas.drawCircle(par.x, par.y, radiusAim, paint);
      
      //lines
			canvas.drawLine(par.x-par.radius, par.y,																// left
							par.x-radiusAim, par.y, paint);
			
			canvas.drawLine(par.x+par.radius, par.y,																// right
					par.x+radiusAim, par.y, paint);
		
			canvas.drawLine(par.x, par.y-par.radius,																//top
							par.x, par.y-radiusAim,	paint);
			
			canvas.drawLine(par.x, par.y+par.radius,																//bottom
					par.x, par.y+radiusAim,	paint);
      
		paint.setAlpha(255);
	}
	
	private float baseUnit;
	
	/**
	 * baseUnit is width/30: at width 300 it is 10, giving a tip 120 above center, wings 60 to each
	 * side and 80 below, and a notch 10 below center. The needle is outlined black with miter
	 * joins and filled color1. path2 then shades the right half with translucent black.
	 */
	public void drawNeedle(Canvas canvas) {
		baseUnit = circleBoundsRect.width()/30;

		if (path == null || setBoundsWasCalled) {
			path.reset();
			path.moveTo(circleCenterX, circleCenterY + baseUnit); // zero-point - bottom of long stroke
			path.lineTo(circleCenterX + baseUnit*6, circleCenterY + baseUnit*8); // bottom-right of short stroke
			path.lineTo(circleCenterX, circleCenterY - baseUnit*12); // top point of needle
			path.lineTo(circleCenterX - baseUnit*6, circleCenterY + baseUnit*8); // bottom-left of short stroke
			path.close();
		}
		
		// draw the needle
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(circleBoundsRect.width() * 0.008f);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeMiter(7);
		canvas.drawPath(path, paint);
		paint.setColor(color1);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		
		if (path2 == null || setBoundsWasCalled) {
			path2.reset();
			path2.moveTo(circleCenterX, circleCenterY + baseUnit); // zero-point - bottom of long stroke
			path2.lineTo(circleCenterX + baseUnit*6, circleCenterY + baseUnit*8); // bottom-right of short stroke
			path2.lineTo(circleCenterX, circleCenterY - baseUnit*12); // top point of needle
			path2.close();
		}
		
		paint.setColor(0x22000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path2, paint);
	}
	
	float cdDistance, cdRad, cdTextX, cdTextY;
	
	/**
	 * Places the rounded difference 0.39 width from center at cDiffDegree-90, so 0 sits straight
	 * up and 30 sits at -60 (upper right).
	 */
	public void drawCalDegreeText(Canvas canvas) {
		if (SharedPref.IS_CALIBRATED && SharedPref.COMPASS_CAL_PORTRAIT >= 0) {			
			cdDistance = circleBoundsRect.width()*0.39f;
			cdRad = (float) ((cDiffDegree - 90f) / 180f * Math.PI);
			
			cdTextX = (float) Math.cos(cdRad) * cdDistance + circleCenterX;
			cdTextY = (float) Math.sin(cdRad) * cdDistance + circleCenterY;
			
			cdRoundedDiffDegree = (int) Stuff.round(cDiffDegree, 0);
			
			paint.setColor(0x99000000);
			paint.setTextSize(circleBoundsRect.width()*0.1f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(1, circleBoundsRect.width()*0.007f));
			paint.setTextAlign(Paint.Align.CENTER);

			canvas.drawText(cdRoundedDiffDegree+"\u00b0", cdTextX, cdTextY, paint);
			
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(cdRoundedDiffDegree+"\u00b0", cdTextX, cdTextY, paint);
		}
	}
	
	/**
	 * Wraps the difference into -180..180: portrait with calibration 10 and degZ 350 gives -340,
	 * which becomes +20. Landscape adds 90 first.
	 */
	public void calcCalDiffDegree() {
		//calculation of difference from my current north and earlier calibrated position
		if (SharedPref.IS_PORTRAIT) {
			cDDegree = SharedPref.COMPASS_CAL_PORTRAIT - Stuff.round(degZ, 0);
		} else {
			cDDegree = SharedPref.COMPASS_CAL_PORTRAIT + 90 - Stuff.round(degZ, 0);
		}
		if (cDDegree < -180) cDDegree += 360;
		else if (cDDegree > 180) cDDegree -= 360;
		cDiffDegree = cDDegree;
	}
	
   /**
    * Alpha and color filter requests are ignored; drawing uses color1, color2 and fixed colors.
    */
   @Override
   public void setAlpha(int alpha){   }

   @Override
   public void setColorFilter(ColorFilter cf){}

   @Override
   public int getOpacity(){ return PixelFormat.UNKNOWN;}
   
}
