/*
 * Places a spirit-level ball from the tilt angles in MainActivity.INSTANCE, either inside a parent
 * circle or along a horizontal or vertical bar. set fixes the position, radius and mode, and
 * moveBall then repositions the ball for that mode. Angles are folded into the range -90 to 90 and
 * scaled so 70 degrees reaches the parent's edge. The result is clamped so the ball stays within
 * the parent.
 */
package galmelio.cameracompasslib;

import android.graphics.RectF;

public class MyBall {

	/**
	 * moveBall chooses a mode from these values, and any other type leaves the ball where it is.
	 */
	public static int IS_BALL = 0;
	public static int IN_HORIZONTAL = 1;
	public static int IN_VERTICAL = 2;
	
	/**
	 * IS_BALL needs parentBall and the bar modes need parentRect, each set before moveBall.
	 */
	public MyBall parentBall;
	public RectF parentRect;
	
	public float x;
	public float y;
	public float radius;
	
	public int type;
	
	float accFactor;
	float accX;
	float accY;
	float dx; 
	float dy;
	float maxDistanceFromCenter;
	float distFromCenter;
	float ratio;
	
	
	//for only horizontal
	private float accFactorHor;
	private float accXHor;
	private float rectCenterHor;
	private float newXHor;

	//for only vertical	
	private float accFactorVert;
	private float accYVert;
	private float rectCenterVert;
	private float newYVert;
	
	

	
	
	public void set(float x, float y, float radius, int type) {
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.type = type;
	}	
	
	
	
	public void moveBall() {
		if (type == IS_BALL) {
			moveBallInParentBall();
		}
		else if (type == IN_HORIZONTAL) {
			moveBallInHorizontal();
		}
		else if (type == IN_VERTICAL) {
			moveBallInVertical();
		}
	}
	
	
	public void moveBallInParentBall() {
		// For example, a parent radius of 140 with xDegree 35 gives an accFactor of 2 and an
		// offset of 70.
		accFactor = parentBall.radius/70;
		accX = calcXdegree();
		x = parentBall.x + (accX*accFactor);
		dx = x - parentBall.x;
		accY = calcYdegree();
		y = parentBall.y + (accY*accFactor);
		dy = y - parentBall.y;
		maxDistanceFromCenter = parentBall.radius - radius;
		distFromCenter = (float) Math.sqrt((float) Math.pow(dx,2) + (float) Math.pow(dy,2));
		// For example, a parent radius of 100 and ball radius of 20 give a maximum of 80. An
		// offset of (60, 80) has distance 100 and ratio 0.8, so the ball lands at (48, 64).
		if (distFromCenter > maxDistanceFromCenter) {		// keep the ball inside the parent ball
			ratio = maxDistanceFromCenter/distFromCenter;
			x = parentBall.x + (ratio*dx);
			y = parentBall.y + (ratio*dy);
		}		
	}
	
	
	
	public void moveBallInHorizontal() {
		accFactorHor = calcAccFactor(parentRect.left, parentRect.right);
		rectCenterHor = (parentRect.right - parentRect.left)/2 + parentRect.left;
		accXHor = calcXdegree();
		newXHor = rectCenterHor + (accXHor*accFactorHor);
		// The ball's radius is kept inside the rect ends.
		if (newXHor < parentRect.left + radius) {
			newXHor = parentRect.left + radius;
		}
		else if (newXHor > parentRect.right - radius) {
			newXHor = parentRect.right - radius;
		}		
		x = newXHor;
	}
	

	
	
	public void moveBallInVertical() {
		accFactorVert = calcAccFactor(parentRect.top, parentRect.bottom);
		rectCenterVert = (parentRect.bottom - parentRect.top)/2 + parentRect.top;
		accYVert = calcYdegree();
		newYVert = rectCenterVert + (accYVert*accFactorVert);
		if (newYVert < parentRect.top + radius) {
			newYVert = parentRect.top + radius;
		}
		else if (newYVert > parentRect.bottom - radius) {
			newYVert = parentRect.bottom - radius;
		}		
		y = newYVert;
	}
	
	
	
	
	public static float calcAccFactor(float min, float max) {
		// For example, a bar from 0 to 280 gives 140/70, which is 2 pixels per degree.
		return ((max - min)/2)/70;
	}	
	
	
	
	private static float xCalc;
	private static float yCalc;
	public static float calcXdegree() {
		xCalc = MainActivity.INSTANCE.xDegree;
		// For example, 120 becomes 60 and -150 becomes -30, so tilting past vertical brings the
		// ball back toward the centre.
		if (xCalc > 90) {
			xCalc = 180 - xCalc;
		}
		else if (xCalc < -90) {
			xCalc = -180 - xCalc;
		}
		return xCalc;
	}


	public static float calcYdegree() {
		// The value is negated before folding, so a positive yDegree moves the ball toward smaller
		// y.
		yCalc = -MainActivity.INSTANCE.yDegree;
		if (yCalc > 90) {
			yCalc = 180 - yCalc;
		}
		else if (yCalc < -90) {
			yCalc = -180 - yCalc;
		}
		return yCalc;
	}	
}
