/*
 * Abstract base for objects drawn on MyView: it holds the owning view, a bounds rectangle, a click
 * listener and a pressed flag. Subclasses supply setBounds, draw and updateColors. drawBubble
 * paints a ball as a gradient-filled circle and then restores the shared Paint.
 */
package priritix;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import galmelio.cameracompasslib.MainActivity;
import galmelio.cameracompasslib.MyBall;
import galmelio.cameracompasslib.MyView;

/**
 * abstract base of the drawn view objects
 *
 */
public abstract class MyBaseObject {
	
	public MyView myView;
	
	public RectF bounds = new RectF();
	
	private float strokeWidth;
	
	private RadialGradient gradient;
	private int c1 = 0x33FFFFFF;
	
	public MyButton.OnClickListener onClickListener;
	
	public boolean isPressed;
	
	
	public MyBaseObject(MyView myViewTmp) {
		myView = myViewTmp;
	}
	
	
	abstract public void setBounds();
	
	
	abstract public void draw(Canvas canvas);
	
	
	abstract public void updateColors();


	public void drawBubble(Canvas canvas, Paint paint, MyBall myBall, boolean still) {
		// Because x == 0 is the "not set" marker, a ball placed exactly at x 0 is also skipped.
		if (myBall.x == 0) {
			// Ball not initialized
			return;
		}
		// The circle is drawn 3% smaller than the ball. For radius 100, strokeWidth is 3 and the
		// drawn radius is 97. The gradient centre sits up and left of the ball centre (x-20, y-25)
		// with radius 70, and CLAMP fills the rest with color1.
		strokeWidth = myBall.radius * 0.03f;		
		// surfaceColor and gradient with accentColor
		gradient = new RadialGradient(myBall.x - myBall.radius / 5.0f, myBall.y - myBall.radius / 4.0f, myBall.radius * 0.7f, c1, MainActivity.INSTANCE.color1, Shader.TileMode.CLAMP);
			paint.setStyle(Paint.Style.FILL);
		paint.setDither(true);
		paint.setShader(gradient);		
		if (still == true) {
			// The Paint's alpha also dims the shader output, so a still ball is drawn at about
			// 150/255 opacity.
			paint.setAlpha(150);
		}
		canvas.drawCircle(myBall.x, myBall.y, myBall.radius - strokeWidth, paint);
		// Resetting shader and alpha keeps later draws that reuse this Paint from inheriting the
		// gradient or transparency.
		paint.setShader(null);
		paint.setAlpha(255);
	}
}
