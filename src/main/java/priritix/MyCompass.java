/*
 * The compass object: a square centred on the view's compass centre, with side equal to the view's
 * compass width. Drawing and recolouring are handed to CompMainDrawable. setBounds reads
 * centerCompassX, centerCompassY and widthCompass from the view, so it must run after the view has
 * set them.
 */
package priritix;

import android.graphics.Canvas;

import galmelio.cameracompasslib.MyView;

import daltatix.CompMainDrawable;

/**
 * The compass
 * 
 *
 */
public class MyCompass extends MyBaseObject {
	
	public CompMainDrawable drawable;
	
	
	public MyCompass(MyView myViewTmp) {
		super(myViewTmp);
		drawable = new CompMainDrawable(this);
	}
	

	@Override
	public void setBounds() {
		// For centre (500, 800) and width 400, bounds become left 300, top 600, right 700, bottom
		// 1000.
		bounds.set(myView.centerCompassX - myView.widthCompass / 2.0f, myView.centerCompassY - myView.widthCompass / 2.0f, myView.centerCompassX + myView.widthCompass / 2.0f, myView.centerCompassY + myView.widthCompass / 2.0f);		
		// The float edges are cut to ints for the drawable, dropping any fraction.
		drawable.setBounds((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		drawable.draw(canvas);
	}
	
	
	@Override
	public void updateColors() {
		if (drawable != null) {
			drawable.updateColors();
		}
	}
	
	
	public void setOnClickListener(MyButton.OnClickListener onclickListener) {
		onClickListener = onclickListener;
	}
}
